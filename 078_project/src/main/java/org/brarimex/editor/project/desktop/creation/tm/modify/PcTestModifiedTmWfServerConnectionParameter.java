/*
 * Carries a connection test request to PcTestModifiedTmWfServerConnectionAction. It holds the
 * stored TM being changed, the dialog to update with the result, the URL to test and whether to
 * encrypt the connection.
 */
package org.brarimex.editor.project.desktop.creation.tm.modify;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcTestModifiedTmWfServerConnectionParameter extends AbstractProgressActionParameter {

    /**
     * Used to look up the stored descriptor; if it is empty, the test fails without connecting.
     */
    private String _currentTmId;

    private String _dialogId;

    /**
     * Ignored when the stored descriptor's URL flag is set.
     */
    private String _url;

    private boolean _encryptConnection;


    public String getCurrentTmId() {
        return _currentTmId;
    }


    public String getDialogId() {
        return _dialogId;
    }


    public String getUrl() {
        return _url;
    }


    public boolean isEncryptConnection() {
        return _encryptConnection;
    }


    public void setCurrentTmId(String currentTmId) {
        _currentTmId = currentTmId;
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
