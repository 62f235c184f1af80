/*
 * Plain holder for the reference file path that OpenReferenceFileController validates and opens.
 */
package org.brarimex.editor.project.referencefiles;

public class OpenReferenceFileParameter {

	private String _referenceFilePath;

	public String getReferenceFilePath() {
		return _referenceFilePath;
	}

	public void setReferenceFilePath(String referenceFilePath) {
		_referenceFilePath = referenceFilePath;
	}
}
