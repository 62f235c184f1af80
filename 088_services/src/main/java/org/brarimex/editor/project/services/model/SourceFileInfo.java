/*
 * Resource file tagged ResourceFileType.SOURCE that also carries an id, with access-flag and size
 * constructors handled by AbstractResourceFile.
 */
package org.brarimex.editor.project.services.model;

import org.brarimex.editor.project.services.AbstractResourceFile;
import org.brarimex.editor.project.services.ResourceFileType;

public class SourceFileInfo extends AbstractResourceFile {

	private final String _id;

	public SourceFileInfo(String id, String name, boolean accessibleByUser) {
		super(name, accessibleByUser, ResourceFileType.SOURCE);
		_id = id;
	}

	public SourceFileInfo(String name, long size) {
		super(name, ResourceFileType.SOURCE, size);
		// The size-based constructor receives no id, so it stores an empty string rather than
		// leaving the field null.
		_id = "";
	}

	public String getId() {
		return _id;
	}
}
