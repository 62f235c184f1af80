/*
 * Immutable event parameter carrying a create-local-glossary flag, a remote glossary id and dialog
 * data; all three fields are final and set once by the constructor, with no setters.
 */
package org.brarimex.editor.xliff.services;

import org.brarimex.editor.actions.services.sequence.EventParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class NoWritableGlossaryEventParam implements EventParameter {

    private final boolean       _createNewLocalGlossary;
    private final InitDialogData _loadRemoteGlossDialogData;
    private final String        _remoteGlossaryId;

    /**
     * Arguments come in the order flag, id, dialog data, which differs from the field order; none
     * is checked for null.
     */
    public NoWritableGlossaryEventParam(boolean createNewLocalGlossary, String remoteGlossaryId, InitDialogData loadRemoteGlossDialogData) {
        this._createNewLocalGlossary = createNewLocalGlossary;
        this._remoteGlossaryId = remoteGlossaryId;
        this._loadRemoteGlossDialogData = loadRemoteGlossDialogData;
    }

    public InitDialogData getLoadRemoteGlossDialogData() {
        return _loadRemoteGlossDialogData;
    }

    public String getRemoteGlossaryId() {
        return _remoteGlossaryId;
    }

    public boolean isCreateNewLocalGlossary() {
        return _createNewLocalGlossary;
    }

}
