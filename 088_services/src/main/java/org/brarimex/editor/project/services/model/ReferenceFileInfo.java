/*
 * Resource file tagged ResourceFileType.REFERENCE. One constructor takes a user-access flag and
 * the other a size, and both pass the work to AbstractResourceFile.
 */
package org.brarimex.editor.project.services.model;

import org.brarimex.editor.project.services.AbstractResourceFile;
import org.brarimex.editor.project.services.ResourceFileType;

public class ReferenceFileInfo extends AbstractResourceFile {
    
    public ReferenceFileInfo(String name, boolean accessibleByUser) {
	super(name, accessibleByUser, ResourceFileType.REFERENCE);
    }

    public ReferenceFileInfo(String name, long size) {
        super(name, ResourceFileType.REFERENCE, size);
    }
}
