/*
 * Immutable holder that pairs an id with a glossary connection descriptor and a validity flag. All
 * three are set once in the constructor and exposed only through getters.
 */
package org.brarimex.editor.project.desktop.creation.model;

import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;

public class GlossaryDialogData {
    private final GlossaryConnectionDescriptor _descriptor;
    private final String _id;
    /**
     * Taken as given by the caller; this class neither derives nor checks it.
     */
    private final boolean _isValid;

    public GlossaryDialogData(String id, GlossaryConnectionDescriptor descriptor, boolean isValid) {
        _id = id;
        _descriptor = descriptor;
        _isValid = isValid;
    }

    public GlossaryConnectionDescriptor getDescriptor() {
        return _descriptor;
    }

    public String getId() {
        return _id;
    }

    public boolean isValid() {
        return _isValid;
    }
}
