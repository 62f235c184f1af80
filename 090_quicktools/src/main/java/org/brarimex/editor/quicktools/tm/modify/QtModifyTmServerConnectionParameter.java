/*
 * Request bean for editing an HTTP TM connection: the id of the dialog to close, the id of the
 * stored connection, and the new name, URL and cleanup password.
 */
package org.brarimex.editor.quicktools.tm.modify;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class QtModifyTmServerConnectionParameter extends AbstractProgressActionParameter {

    private String _dialogId;
    /**
     * Not validated by the action and may be null; it is compared with the stored password and
     * copied into the new descriptor unchanged.
     */
    private String _cleanupPassword;
    private String _tmId;
    private String _tmName;
    private String _url;

    public String getDialogId() {
        return _dialogId;
    }

    public String getCleanupPassword() {
        return _cleanupPassword;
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

    public void setDialogId(String dialogId) {
        this._dialogId = dialogId;
    }

    public void setCleanupPassword(String cleanupPassword) {
        this._cleanupPassword = cleanupPassword;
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

}
