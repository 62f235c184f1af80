/*
 * Immutable holder that pairs an id with a blacklist connection descriptor and a validity flag.
 * All three are set once in the constructor and read back through getters.
 */
package org.brarimex.editor.project.desktop.creation.model;

import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;

public class BlacklistDialogData {
    private final BlacklistConnectionDescriptor _descriptor;
    private final String _id;
    /**
     * Stored exactly as passed in; nothing in this class computes or checks it.
     */
    private final boolean _isValid;

    public BlacklistDialogData(String id, BlacklistConnectionDescriptor descriptor, boolean isValid) {
        _id = id;
        _descriptor = descriptor;
        _isValid = isValid;
    }

    public BlacklistConnectionDescriptor getDescriptor() {
        return _descriptor;
    }

    public String getId() {
        return _id;
    }

    public boolean isValid() {
        return _isValid;
    }
}
