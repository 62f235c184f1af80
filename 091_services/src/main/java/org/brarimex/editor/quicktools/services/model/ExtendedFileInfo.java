/*
 * Builds a FileGridEntry for the FileInfo base from the name, path, root id and root directory. It
 * also keeps the root directory and id as plain strings, and new ids come from a shared
 * UniqueIdGenerator.
 */
package org.brarimex.editor.quicktools.services.model;

import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.unique.UniqueIdGenerator;

public class ExtendedFileInfo extends FileInfo {

	private static UniqueIdGenerator idGenerator = new UniqueIdGenerator();

	public static String getNextId() {
		return idGenerator.getNextId();
	}
	
	private final String _rootDir;
	private final String _rootId;

	public ExtendedFileInfo(String name, String size, String displayFileType, String rootDir,
			String path, String rootId) {
		// Path and root directory are wrapped as FileNameString for the grid entry, while _rootDir
		// keeps the raw string.
		super(new FileGridEntry(name, new FileNameString(path), rootId, new FileNameString(rootDir)));
		_rootDir = rootDir;
		_rootId = rootId;
	}

	public String getRootDir() {
		return _rootDir;
	}

	public String getRootId() {
		return _rootId;
	}

}
