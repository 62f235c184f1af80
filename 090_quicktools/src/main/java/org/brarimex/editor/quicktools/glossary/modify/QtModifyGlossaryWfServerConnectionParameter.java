/*
 * Carries what the modify dialog sends for a URL-addressed glossary connection: the dialog and
 * stored glossary ids, plus the new name and URL. It is a plain holder of strings with no checks
 * of its own; the action's checkParameter requires all four to be non-empty.
 */
package org.brarimex.editor.quicktools.glossary.modify;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class QtModifyGlossaryWfServerConnectionParameter extends
        AbstractProgressActionParameter {

    private String _dialogId;

    private String _glossaryId;

    private String _glossaryName;

    /**
     * Compared unchanged against the stored URL and passed as-is to the new descriptor.
     */
    private String _glossaryUrl;

    public String getDialogId() {
        return _dialogId;
    }

    public String getGlossaryId() {
        return _glossaryId;
    }

    public String getGlossaryName() {
        return _glossaryName;
    }

    public String getGlossaryUrl() {
        return _glossaryUrl;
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

    public void setGlossaryUrl(String glossaryUrl) {
        _glossaryUrl = glossaryUrl;
    }
}
