/*
 * Collects, for each export target path, the original, temporary and display paths of a file, and
 * keeps the entries in the order they were first added. Each list getter walks the entries in that
 * order and flattens one field into a new list. It skips null or empty values, except for the
 * export paths themselves. The export path is the key, so a second add for the same path is
 * refused and the first entry's data stays as recorded.
 */
package org.brarimex.editor.xliff.project.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.utils.StringUtils;

public class ExportTxlfParameter {

	/**
	 * One entry per export path; its fields are set once when the entry is created and never
	 * changed afterwards.
	 */
	private static class ExportSingleTxlfData {

		private String originalTxlfFilePath;
		private String tempTxlfFilePath;
		private String txlfFilePathToExport;
		private String txlfFilePathToShow;
	}

	/**
	 * LinkedHashMap keeps insertion order, which fixes the order of every list returned below.
	 */
	private final Map<String, ExportSingleTxlfData> _exportTxlfFilesData = new LinkedHashMap<String, ExportSingleTxlfData>();

	public boolean addTxlfFilePathToExport(String txlfFilePathToExport, String originalTxlfFilePath, String tempTxlfFilePath,
			String txlfFilePathToShow) {
		boolean added = false;

		// Returns false for a path that is already present, leaving its data as first recorded.
		if (!getExportTxlfFilesData().containsKey(txlfFilePathToExport)) {
			ExportSingleTxlfData exportSingleTxlfData = new ExportSingleTxlfData();
			exportSingleTxlfData.txlfFilePathToExport = txlfFilePathToExport;
			exportSingleTxlfData.originalTxlfFilePath = originalTxlfFilePath;
			exportSingleTxlfData.tempTxlfFilePath = tempTxlfFilePath;
			exportSingleTxlfData.txlfFilePathToShow = txlfFilePathToShow;

			getExportTxlfFilesData().put(txlfFilePathToExport, exportSingleTxlfData);

			added = true;
		}

		return added;
	}

	public List<String> getOriginalTxlfFilePaths() {
		List<String> result = new ArrayList<String>();

		for (ExportSingleTxlfData data : getExportTxlfFilesData().values()) {
			if (StringUtils.isNotEmpty(data.originalTxlfFilePath))
				result.add(data.originalTxlfFilePath);
		}

		return result;
	}

	public List<String> getTempTxlfFilePaths() {
		List<String> result = new ArrayList<String>();

		for (ExportSingleTxlfData data : getExportTxlfFilesData().values()) {
			if (StringUtils.isNotEmpty(data.tempTxlfFilePath))
				result.add(data.tempTxlfFilePath);
		}

		return result;
	}

	public List<String> getTxlfFilePathsToExport() {
		List<String> result = new ArrayList<String>();

		// Export paths are the keys, so none are skipped; the list has exactly one element per
		// accepted add.
		for (ExportSingleTxlfData data : getExportTxlfFilesData().values()) {
			result.add(data.txlfFilePathToExport);
		}

		return result;
	}

	public List<String> getTxlfFilePathsToShow() {
		List<String> result = new ArrayList<String>();

		for (ExportSingleTxlfData data : getExportTxlfFilesData().values()) {
			if (StringUtils.isNotEmpty(data.txlfFilePathToShow))
				result.add(data.txlfFilePathToShow);
		}

		return result;
	}

	public String getTxlfFilePathToShow(String txlfFilePathToExport) {
		String result = "";

		// An unknown path gives an empty string; a known path whose display path was stored as
		// null returns null.
		if (getExportTxlfFilesData().containsKey(txlfFilePathToExport)) {
			result = getExportTxlfFilesData().get(txlfFilePathToExport).txlfFilePathToShow;
		}

		return result;
	}

	private Map<String, ExportSingleTxlfData> getExportTxlfFilesData() {
		return _exportTxlfFilesData;
	}
}
