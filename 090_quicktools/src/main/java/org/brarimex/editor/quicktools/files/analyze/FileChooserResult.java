/*
 * Pairs a list of file paths with an optional root path. The one-argument constructor leaves the
 * root null, and the list is stored as passed.
 */
package org.brarimex.editor.quicktools.files.analyze;

import java.util.List;

public class FileChooserResult {

	private final String _rootPath;

	private final List<String> _filePaths;

	public FileChooserResult(List<String> filePaths) {
		this(null, filePaths);
	}

	public FileChooserResult(String rootPath, List<String> filePaths) {
		_rootPath = rootPath;
		_filePaths = filePaths;
	}

	public List<String> getFilePaths() {
		return _filePaths;
	}

	public String getRootPath() {
		return _rootPath;
	}

}
