/*
 * Immutable pairing of a file name with an error text, returned per file by checkXliffFiles.
 */
package org.brarimex.editor.xliff.services.validation;

public class XliffValidationError {

	private final String _error;

	private final String _fileName;

	public XliffValidationError(String fileName, String error) {
		_fileName = fileName;
		_error = error;
	}

	public String getError() {
		return _error;
	}

	public String getFileName() {
		return _fileName;
	}

	@Override
	public String toString() {
		// Renders as name, colon, space, error, e.g. a.xlf: bad tag.
		return getFileName() + ": " + getError();
	}
}
