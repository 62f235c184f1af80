/*
 * Base for file records: wraps a FileGridEntry for the name and paths and carries a separately
 * assigned id.
 */
package org.brarimex.editor.quicktools.services.model;

import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.unique.UniqueIdGenerator;

public class FileInfo {

	/**
	 * This is static, so one generator serves every FileInfo. getNextId sets no instance's id;
	 * callers pass its value to setId.
	 */
	private static UniqueIdGenerator idGenerator = new UniqueIdGenerator();

	private final FileGridEntry _fileGridEntry;

	private String _id;

	public static String getNextId() {
		return idGenerator.getNextId();
	}

	protected FileInfo(FileGridEntry fileGridEntry) {
		_fileGridEntry = fileGridEntry;
	}

	/**
	 * Returns null until setId is called.
	 */
	public String getId() {
		return _id;
	}

	public String getName() {
		return _fileGridEntry.getName();
	}

	public FileNameString getPath() {
		return _fileGridEntry.getPath();
	}

	public String getRootId() {
		return _fileGridEntry.getRootId();
	}

	public FileNameString getRootPath() {
		return _fileGridEntry.getRootPath();
	}

	public void setId(String id) {
		_id = id;
	}
}
