/*
 * Carries the request data for the remote glossary connection test as plain string properties, set
 * through setters and read by QtTestConnectToRemoteGlossaryAction.
 */
package org.brarimex.editor.quicktools.glossary;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class QtTestConnectToRemoteGlossaryParameter extends AbstractProgressActionParameter {

    /**
     * Read only when connectionType is "wfa", and then it must be non-empty.
     */
    private String _apiKey;

    private String _connectionType;

    private String _dialogId;

    /**
     * Source and target must be non-empty, valid locale codes, except when connectionType is "gl",
     * where both are ignored.
     */
    private String _sourceLocale;

    private String _targetLocale;

    /**
     * Must be non-empty for "http" and "gl"; for "wfa" it is combined with the api key without
     * being checked.
     */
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
        _apiKey = apiKey;
    }

    public void setConnectionType(String connectionType) {
        _connectionType = connectionType;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    public void setSourceLocale(String sourceLocale) {
        _sourceLocale = sourceLocale;
    }

    public void setTargetLocale(String targetLocale) {
        _targetLocale = targetLocale;
    }

    public void setUrl(String url) {
        _url = url;
    }
}
