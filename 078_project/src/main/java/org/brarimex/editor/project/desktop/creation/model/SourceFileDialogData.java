package org.brarimex.editor.project.desktop.creation.model;

import org.brarimex.editor.project.desktop.creation.impl.SourceFileDescriptor;

public class SourceFileDialogData {
    private final SourceFileDescriptor _descriptor;
    private final String _id;

    /**
     * Immutable pair of an id and a source file descriptor, fixed at construction and read through
     * getters, with no validity flag.
     */
    public SourceFileDialogData(String id, SourceFileDescriptor descriptor) {
        _id = id;
        _descriptor = descriptor;
    }

    public SourceFileDescriptor getDescriptor() {
        return _descriptor;
    }

    public String getId() {
        return _id;
    }
}
