/*
 * Request bean for editing a GL-type TM connection. It carries the dialog and stored-connection
 * ids, the new name and URL, the encryption setting, and a cleanup password that counts only while
 * its checkbox flag is set.
 */
package org.brarimex.editor.quicktools.tm.modify;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class QtModifyTmWfServerConnectionParameter extends AbstractProgressActionParameter {

    /**
     * Ignored by the action when _useCleanupPassword is false; required to be non-null when it is
     * true.
     */
    private String _cleanupPassword;
    private String _dialogId;
    /**
     * Compared against the stored descriptor's setting, so flipping it alone triggers a rebuild;
     * defaults to false when never set.
     */
    private boolean _encryptConnection;
    private String _tmId;
    private String _tmName;
    private String _url;
    /**
     * Decides whether _cleanupPassword is used or replaced by null during comparison and when
     * building the new descriptor.
     */
    private boolean _useCleanupPassword;

    public String getCleanupPassword() {
        return _cleanupPassword;
    }

    public String getDialogId() {
        return _dialogId;
    }

    public String getTmId() {
        return _tmId;
    }

    public String getTmName() {
        return _tmName;
    }

    public String getUrl() {
        return _url;
    }

    public boolean isEncryptConnection() {
        return _encryptConnection;
    }

    public boolean isUseCleanupPassword() {
        return _useCleanupPassword;
    }

    public void setCleanupPassword(String cleanupPassword) {
        this._cleanupPassword = cleanupPassword;
    }

    public void setDialogId(String dialogId) {
        this._dialogId = dialogId;
    }

    public void setEncryptConnection(boolean encryptConnection) {
        this._encryptConnection = encryptConnection;
    }

    public void setTmId(String tmId) {
        this._tmId = tmId;
    }

    public void setTmName(String tmName) {
        this._tmName = tmName;
    }

    public void setUrl(String url) {
        this._url = url;
    }

    public void setUseCleanupPassword(boolean useCleanupPassword) {
        this._useCleanupPassword = useCleanupPassword;
    }

}
