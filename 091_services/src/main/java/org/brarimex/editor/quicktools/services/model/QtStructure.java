/*
 * Tree node for a file hierarchy. A directory node holds child nodes; a file node holds a FileInfo
 * subtype and an empty child list. isDirectory is fixed at construction, and fileInfo stays null
 * for directories unless setFileInfo is called.
 */
package org.brarimex.editor.quicktools.services.model;

import java.util.ArrayList;
import java.util.List;

public class QtStructure<T extends FileInfo> {

	private final List<QtStructure<T>> _children;
	private final String _path;
	private final boolean _directory;

	private T _fileInfo;

	/**
	 * Create directory structure.
	 */
	public QtStructure(String path, List<QtStructure<T>> children) {
		_path = path;
		// Stores the caller's list itself, so later changes to that list show in the tree.
		_children = children;
		_directory = true;
	}

	/**
	 * Create file structure.
	 */
	public QtStructure(String path, T fileInfo) {
		_path = path;
		_children = new ArrayList<>();

		_fileInfo = fileInfo;
		_directory = false;
	}

	public List<QtStructure<T>> getChildren() {
		return _children;
	}

	public T getFileInfo() {
		return _fileInfo;
	}

	public String getPath() {
		return _path;
	}

	public boolean isDirectory() {
		return _directory;
	}

	public void setFileInfo(T fileInfo) {
		_fileInfo = fileInfo;
	}
}
