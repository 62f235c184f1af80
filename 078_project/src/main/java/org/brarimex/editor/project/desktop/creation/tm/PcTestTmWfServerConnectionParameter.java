/*
 * Holds the dialog id that receives the test result, the server URL and whether the tested
 * connection should be encrypted.
 */
package org.brarimex.editor.project.desktop.creation.tm;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcTestTmWfServerConnectionParameter extends AbstractProgressActionParameter {
    private String _dialogId;

    private String _url;

    /**
     * Defaults to false when never set and is passed straight into the descriptor.
     */
    private boolean _encryptConnection;

    public String getDialogId() {
        return _dialogId;
    }

    public String getUrl() {
        return _url;
    }

    public boolean isEncryptConnection() {
        return _encryptConnection;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    public void setEncryptConnection(boolean encryptConnection) {
        _encryptConnection = encryptConnection;
    }

    public void setUrl(String url) {
        _url = url;
    }
}
