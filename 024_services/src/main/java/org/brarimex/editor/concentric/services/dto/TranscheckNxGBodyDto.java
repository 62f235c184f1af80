/*
 * Request body for TranscheckNxG, holding an external config id, file ids and optional terminology
 * URLs. The arrays are stored and returned by reference, and toString renders them for logging.
 */
package org.brarimex.editor.concentric.services.dto;

import java.util.Arrays;

/**
 * Request body for TranscheckNxG.
 */
public class TranscheckNxGBodyDto {

	private int externalConfigId;

	private String[] fileIds;

	private String[] terminologyUrls;

	public TranscheckNxGBodyDto() {
	}

	/**
	 * Leaves terminologyUrls null.
	 */
	public TranscheckNxGBodyDto(int externalConfigId, String[] fileIds) {
		this.externalConfigId = externalConfigId;
		this.fileIds = fileIds;
	}

	public TranscheckNxGBodyDto(int externalConfigId, String[] fileIds, String[] terminologyUrls) {
		this.externalConfigId = externalConfigId;
		this.fileIds = fileIds;
		this.terminologyUrls = terminologyUrls;
	}

	public int getExternalConfigId() {
		return externalConfigId;
	}

	public String[] getFileIds() {
		return fileIds;
	}

	public String[] getTerminologyUrls() {
		return terminologyUrls;
	}

	public void setExternalConfigId(int externalConfigId) {
		this.externalConfigId = externalConfigId;
	}

	public void setFileIds(String[] fileIds) {
		this.fileIds = fileIds;
	}

	public void setTerminologyUrls(String[] terminologyUrls) {
		this.terminologyUrls = terminologyUrls;
	}

	@Override
	public String toString() {
		// Arrays.toString prints null arrays as "null", and the int id is wrapped in quotes. For
		// example, id 7, fileIds {"a"} and no URLs give TranscheckNxGBodyDto{externalConfigId='7',
		// fileIds=[a], terminologyUrls=null}.
		return "TranscheckNxGBodyDto{" +
				"externalConfigId='" + externalConfigId + '\'' +
				", fileIds=" + Arrays.toString(fileIds) +
				", terminologyUrls=" + Arrays.toString(terminologyUrls) +
				'}';
	}
}
