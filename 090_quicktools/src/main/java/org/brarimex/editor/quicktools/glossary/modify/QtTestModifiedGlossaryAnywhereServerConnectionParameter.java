/*
 * Holds the request values for the API-key connection test: the dialog to report to, the key, and
 * the two locale codes, as plain getter and setter pairs that do no checking of their own
 */
package org.brarimex.editor.quicktools.glossary.modify;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class QtTestModifiedGlossaryAnywhereServerConnectionParameter extends AbstractProgressActionParameter {

    /**
     * Required: the action's checkParameter rejects the request when this is empty
     */
    private String _dialogId;

    /**
     * Checked first by the action's areFieldsValid. An empty key fails the test without any locale
     * check
     */
    private String _glossaryApiKey;

    private String _glossarySourceLocale;

    private String _glossaryTargetLocale;

    public String getDialogId() {
        return _dialogId;
    }

    public String getGlossaryApiKey() {
        return _glossaryApiKey;
    }

    public String getGlossarySourceLocale() {
        return _glossarySourceLocale;
    }

    public String getGlossaryTargetLocale() {
        return _glossaryTargetLocale;
    }

    public void setDialogId(String dialogId) {
        this._dialogId = dialogId;
    }

    public void setGlossaryApiKey(String glossaryApiKey) {
        this._glossaryApiKey = glossaryApiKey;
    }

    public void setGlossarySourceLocale(String glossarySourceLocale) {
        this._glossarySourceLocale = glossarySourceLocale;
    }

    public void setGlossaryTargetLocale(String glossaryTargetLocale) {
        this._glossaryTargetLocale = glossaryTargetLocale;
    }
}
