/*
 * Immutable holder that pairs an id with a translation-memory connection descriptor and a validity
 * flag. All three are set once in the constructor.
 */
package org.brarimex.editor.project.desktop.creation.model;

import org.brarimex.editor.tm.services.TmConnectionDescriptor;

public class TmDialogData {
    private final TmConnectionDescriptor _descriptor;
    private final String _id;
    /**
     * Stored as passed in; the class does no checking of its own.
     */
    private final boolean _isValid;

    public TmDialogData(String id, TmConnectionDescriptor descriptor, boolean isValid) {
        _id = id;
        _descriptor = descriptor;
        _isValid = isValid;
    }

    public TmConnectionDescriptor getDescriptor() {
        return _descriptor;
    }

    public String getId() {
        return _id;
    }

    public boolean isValid() {
        return _isValid;
    }
}
