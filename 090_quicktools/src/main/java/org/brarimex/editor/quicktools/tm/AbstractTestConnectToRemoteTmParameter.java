/*
 * A mutable bean carrying the remote TM test request: API key, connection type, dialog id and URL.
 * AbstractTestConnectToRemoteTmAction reads the API key only for type "wfa" and the URL only for
 * the other types.
 */
package org.brarimex.editor.quicktools.tm;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public abstract class AbstractTestConnectToRemoteTmParameter extends AbstractProgressActionParameter {
    private String _apiKey;
    private String _connectionType;
    private String _dialogId;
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

    public void setUrl(String url) {
        _url = url;
    }
}
