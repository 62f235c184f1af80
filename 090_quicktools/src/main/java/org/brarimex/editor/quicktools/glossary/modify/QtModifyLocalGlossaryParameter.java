/*
 * Holds the string inputs of the local glossary rename action: the configuration id of the
 * glossary, the new name, and the id of the dialog to close afterwards; the action's
 * checkParameter rejects any of them being null or empty.
 */
package org.brarimex.editor.quicktools.glossary.modify;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class QtModifyLocalGlossaryParameter extends AbstractProgressActionParameter {

    private String _glossaryId;

    private String _glossaryName;

    private String _dialogId;

    public String getDialogId() {
        return _dialogId;
    }

    public String getGlossaryId() {
        return _glossaryId;
    }

    public String getGlossaryName() {
        return _glossaryName;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    public void setGlossaryId(String glossaryId) {
        _glossaryId = glossaryId;
    }

    public void setGlossaryName(String glossaryName) {
        _glossaryName = glossaryName;
    }

}
