/*
 * Holds one validation failure as a file name plus a message. Both are fixed at construction
 * through private setters, and toString joins them as "name: message".
 */
package org.brarimex.editor.quicktools.commons;

public class XliffValidationError {

	private String _error;

	private String _fileName;

	public XliffValidationError(String fileName, String error) {
		setError(error);
		setFileName(fileName);
	}

	public String getError() {
		return _error;
	}

	public String getFileName() {
		return _fileName;
	}

	@Override
	public String toString() {
		return getFileName() + ": " + getError(); //$NON-NLS-1$
	}

	private void setError(String error) {
		_error = error;
	}

	private void setFileName(String fileName) {
		_fileName = fileName;
	}
}
