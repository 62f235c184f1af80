/*
 * Immutable pair of an id and a reference file descriptor, set once in the constructor and read
 * through getters, with no validity flag.
 */
package org.brarimex.editor.project.desktop.creation.model;

import org.brarimex.editor.project.desktop.creation.impl.ReferenceFileDescriptor;

public class ReferenceFileDialogData {
    private final ReferenceFileDescriptor _descriptor;
    private final String _id;

    public ReferenceFileDialogData(String id, ReferenceFileDescriptor descriptor) {
        _id = id;
        _descriptor = descriptor;
    }

    public ReferenceFileDescriptor getDescriptor() {
        return _descriptor;
    }

    public String getId() {
        return _id;
    }
}
