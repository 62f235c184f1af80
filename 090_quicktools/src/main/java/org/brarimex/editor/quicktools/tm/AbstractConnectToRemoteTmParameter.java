/*
 * A mutable bean holding the string settings for connecting to a remote TM: API key, cleanup
 * password, connection type, dialog id, TM name and URL. Extending AbstractProgressActionParameter
 * lets it be handed to a progress action as that action's parameter. Nothing here validates or
 * trims the values, so any of them may be null or empty.
 */
package org.brarimex.editor.quicktools.tm;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

/**
 * Abstract, so a concrete subclass is required for each action that uses these settings.
 */
public abstract class AbstractConnectToRemoteTmParameter extends AbstractProgressActionParameter {
    private String _apiKey;
    private String _cleanupPassword;
    private String _connectionType;
    private String _dialogId;
    private String _tmName;
    private String _url;

    public String getApiKey() {
        return _apiKey;
    }

    public String getCleanupPassword() {
        return _cleanupPassword;
    }

    public String getConnectionType() {
        return _connectionType;
    }

    public String getDialogId() {
        return _dialogId;
    }

    public String getTmName() {
        return _tmName;
    }

    public String getUrl() {
        return _url;
    }

    public void setApiKey(String apiKey) {
        _apiKey = apiKey;
    }

    public void setCleanupPassword(String cleanupPassword) {
        _cleanupPassword = cleanupPassword;
    }

    public void setConnectionType(String connectionType) {
        _connectionType = connectionType;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    public void setTmName(String tmName) {
        _tmName = tmName;
    }

    public void setUrl(String url) {
        _url = url;
    }
}
