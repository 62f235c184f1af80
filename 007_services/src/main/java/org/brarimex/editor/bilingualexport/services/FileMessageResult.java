/*
 * Pairs a file with the error messages gathered for it during export or import; both are stored as
 * given, without copying.
 */
package org.brarimex.editor.bilingualexport.services;

import java.io.File;
import java.util.List;

public class FileMessageResult {

	private final List<String> _errorMessages;
	private final File _file;

	public FileMessageResult(File file, List<String> errorMessages) {
		_file = file;
		_errorMessages = errorMessages;
	}

	public List<String> getErrorMessages() {
		return _errorMessages;
	}

	public File getFile() {
		return _file;
	}
}
