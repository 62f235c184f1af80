/*
 * Carries what the modify dialog sends for an API-key glossary connection. That is the dialog and
 * stored glossary the request targets, plus the new name, API key, URL and source and target
 * locale codes. It is a plain holder of strings with no checks; the action's checkParameter
 * enforces the required values.
 */
package org.brarimex.editor.quicktools.glossary.modify;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class QtModifyGlossaryAnywhereServerConnectionParameter extends
        AbstractProgressActionParameter {

    private String _dialogId;

    /**
     * Required by checkParameter; it is also used to build both the compared connection string and
     * the new descriptor's URL.
     */
    private String _glossaryApiKey;

    private String _glossaryId;

    private String _glossaryName;

    private String _glossarySourceLocale;

    private String _glossaryTargetLocale;

    /**
     * Never checked by the action; it is only combined with the API key into the new descriptor's
     * connection string, so null or empty reaches that helper unchanged.
     */
    private String _glossaryUrl;

    public String getDialogId() {
        return _dialogId;
    }

    public String getGlossaryApiKey() {
        return _glossaryApiKey;
    }

    public String getGlossaryId() {
        return _glossaryId;
    }

    public String getGlossaryName() {
        return _glossaryName;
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
        _dialogId = dialogId;
    }

    public void setGlossaryApiKey(String glossaryApiKey) {
        _glossaryApiKey = glossaryApiKey;
    }

    public void setGlossaryId(String glossaryId) {
        _glossaryId = glossaryId;
    }

    public void setGlossaryName(String glossaryName) {
        _glossaryName = glossaryName;
    }

    public void setGlossarySourceLocale(String glossarySourceLocale) {
        _glossarySourceLocale = glossarySourceLocale;
    }

    public void setGlossaryTargetLocale(String glossaryTargetLocale) {
        _glossaryTargetLocale = glossaryTargetLocale;
    }

    public void setGlossaryUrl(String glossaryUrl) {
        _glossaryUrl = glossaryUrl;
    }
}
