/*
 * Holds the connection test request read by PcTestModifiedTmWfaServerConnectionAction: the API key
 * and URL that are joined into one connection string, and the id of the dialog that receives the
 * result.
 */
package org.brarimex.editor.project.desktop.creation.tm.modify;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcTestModifiedTmWfaServerConnectionParameter extends AbstractProgressActionParameter {

    /**
     * Must be non-empty; otherwise the test reports failure without connecting.
     */
    private String _apiKey;

    private String _dialogId;

    private String _url;


    public String getApiKey() {
        return _apiKey;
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


    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }


    public void setUrl(String url) {
        _url = url;
    }
}
