/*
 * Holds the dialog id and glossary URL for the URL-based connection test. The action requires the
 * dialog id in checkParameter and turns an empty URL into a failed test
 */
package org.brarimex.editor.quicktools.glossary.modify;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class QtTestModifiedGlossaryWfServerConnectionParameter extends AbstractProgressActionParameter {

    private String _dialogId;

    private String _glossaryUrl;

    public String getDialogId() {
        return _dialogId;
    }

    public String getGlossaryUrl() {
        return _glossaryUrl;
    }

    public void setDialogId(String dialogId) {
        this._dialogId = dialogId;
    }

    public void setGlossaryUrl(String glossaryUrl) {
        this._glossaryUrl = glossaryUrl;
    }
}
