/*
 * Final pair of a file name and a boxed Long size, which may be null.
 */
package org.brarimex.editor.project.services.model;

public class GlpFileInfo {

	private final String _name;

	private final Long _size;

	public GlpFileInfo(String name, Long size) {
		_name = name;
		_size = size;
	}

	public String getName() {
		return _name;
	}

	public Long getSize() {
		return _size;
	}
}
