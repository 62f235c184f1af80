/*
 * Pairs a file name with an error string; the constructor sets both, setters can replace either,
 * and either may be null.
 */
package org.brarimex.editor.project.analyzer.services;

public class FileReport {

	private String _error;

	private String _fileName;

	public FileReport(String fileName, String error) {
		_fileName = fileName;
		_error = error;
	}

	public String getError() {
		return _error;
	}

	public String getFileName() {
		return _fileName;
	}

	public void setError(String error) {
		_error = error;
	}

	public void setFileName(String fileName) {
		_fileName = fileName;
	}

}
