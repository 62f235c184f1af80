/*
 * Adds a size and a display file type to FileInfo, both kept as strings exactly as passed, with no
 * parsing or formatting.
 */
package org.brarimex.editor.quicktools.services.model;

public class SourceFileInfo extends FileInfo {

	private final String _displayFileType;
	private final String _size;

	public SourceFileInfo(FileGridEntry fileGridEntry, String size, String displayFileType) {
		super(fileGridEntry);

		_size = size;
		_displayFileType = displayFileType;
	}

	public String getDisplayFileType() {
		return _displayFileType;
	}

	public String getSize() {
		return _size;
	}
}
