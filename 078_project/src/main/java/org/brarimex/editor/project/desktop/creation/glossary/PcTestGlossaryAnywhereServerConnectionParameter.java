/*
 * Holds the inputs of the Glossary Anywhere connection test: the dialog ID, server URL, API key,
 * and source and target locale codes. The setters do not validate anything; checkParameter and
 * areFieldsValid in PcTestGlossaryAnywhereServerConnectionAction check the values before they are
 * used.
 */
package org.brarimex.editor.project.desktop.creation.glossary;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

/**
 * Needed data for connecting.
 * 
 */
public class PcTestGlossaryAnywhereServerConnectionParameter extends AbstractProgressActionParameter {

    /**
     * This key is combined with the URL into one connection string before the descriptor is
     * created, and an empty value fails validation.
     */
    private String _apiKey;

    private String _dialogId;

    private String _glossarySourceLocale;

    private String _glossaryTargetLocale;

    private String _url;

    public String getApiKey() {

        return _apiKey;
    }

    public String getDialogId() {

        return _dialogId;
    }

    public String getGlossarySourceLocale() {

        return _glossarySourceLocale;
    }

    public String getGlossaryTargetLocale() {

        return _glossaryTargetLocale;
    }

    public String getUrl() {

        return _url;
    }

    public void setApiKey(final String apiKey) {

        _apiKey = apiKey;
    }

    public void setDialogId(final String dialogId) {

        _dialogId = dialogId;
    }

    public void setGlossarySourceLocale(final String glossarySourceLocale) {

        _glossarySourceLocale = glossarySourceLocale;
    }

    public void setGlossaryTargetLocale(final String glossaryTargetLocale) {

        _glossaryTargetLocale = glossaryTargetLocale;
    }

    public void setUrl(final String url) {

        _url = url;
    }
}
