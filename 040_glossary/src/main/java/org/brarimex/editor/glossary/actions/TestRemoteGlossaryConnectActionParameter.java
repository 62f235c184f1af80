/*
 * Holds the plain string values of the remote glossary test dialog. Locales stay as text until the
 * action validates and parses them. The API key is required only for the "wfa" type, and the URL
 * is required for the other types.
 */
package org.brarimex.editor.glossary.actions;

public class TestRemoteGlossaryConnectActionParameter extends AbstractGlossaryActionParameter {

    private String _apiKey;
    private String _connectionType;
    private String _dialogId;
    /**
     * Locale codes are stored as raw strings, checked with Locale.checkLocale and converted with
     * Locale.makeLocale by the action.
     */
    private String _sourceLocale;
    private String _targetLocale;
    private String _url;

    public String getApiKey() {
        return _apiKey;
    }

    public String getConnectionType() {
        return _connectionType;
    }

    public String getDialogId() {
        return _dialogId;
    }

    public String getSourceLocale() {
        return _sourceLocale;
    }

    public String getTargetLocale() {
        return _targetLocale;
    }

    public String getUrl() {
        return _url;
    }

    public void setApiKey(String apiKey) {
        this._apiKey = apiKey;
    }

    public void setConnectionType(String connectionType) {
        this._connectionType = connectionType;
    }

    public void setDialogId(String dialogId) {
        this._dialogId = dialogId;
    }

    public void setSourceLocale(String sourceLocale) {
        this._sourceLocale = sourceLocale;
    }

    public void setTargetLocale(String targetLocale) {
        this._targetLocale = targetLocale;
    }

    public void setUrl(String url) {
        this._url = url;
    }
}
