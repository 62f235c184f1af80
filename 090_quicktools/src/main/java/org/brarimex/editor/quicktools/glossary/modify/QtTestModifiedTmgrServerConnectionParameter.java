/*
 * Holds the request values for testing an edited stored glossary connection: the dialog id, the id
 * of the stored connection, the edited URL and the two locale codes. It only holds values, and the
 * action does all the checking
 */
package org.brarimex.editor.quicktools.glossary.modify;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class QtTestModifiedTmgrServerConnectionParameter extends AbstractProgressActionParameter {

    private String _dialogId;

    /**
     * Used to look up the stored connection descriptor. An empty id makes the test fail without
     * any lookup
     */
    private String _glossaryId;

    private String _glossarySourceLocale;

    private String _glossaryTargetLocale;

    /**
     * Must be non-empty even when the action tests the stored descriptor's URL instead of this one
     */
    private String _glossaryUrl;

    public String getDialogId() {
        return _dialogId;
    }

    public String getGlossaryId() {
        return _glossaryId;
    }

    public String getGlossarySourceLocale() {
        return _glossarySourceLocale;
    }

    public String getGlossaryTargetLocale() {
        return _glossaryTargetLocale;
    }

    public String getGlossaryUrl() {
        return _glossaryUrl;
    }

    public void setDialogId(String dialogId) {
        this._dialogId = dialogId;
    }

    public void setGlossaryId(String glossaryId) {
        this._glossaryId = glossaryId;
    }

    public void setGlossarySourceLocale(String glossarySourceLocale) {
        this._glossarySourceLocale = glossarySourceLocale;
    }

    public void setGlossaryTargetLocale(String glossaryTargetLocale) {
        this._glossaryTargetLocale = glossaryTargetLocale;
    }

    public void setGlossaryUrl(String glossaryUrl) {
        this._glossaryUrl = glossaryUrl;
    }
}
