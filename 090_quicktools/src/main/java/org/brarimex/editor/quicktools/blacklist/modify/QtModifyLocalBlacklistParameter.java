/*
 * Carries the inputs of the local blacklist rename: the stored blacklist's id, the new name, and
 * the dialog to close.
 */
package org.brarimex.editor.quicktools.blacklist.modify;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class QtModifyLocalBlacklistParameter extends AbstractProgressActionParameter {

    /**
     * Key for finding the stored descriptor; the action rejects it when null or empty.
     */
    private String _blacklistId;
    /**
     * Compared with the stored symbolic name; only a different value triggers a rebuild.
     */
    private String _blacklistName;
    private String _dialogId;

    public QtModifyLocalBlacklistParameter() {
        super();
    }

    public String getBlacklistId() {
        return _blacklistId;
    }

    public String getBlacklistName() {
        return _blacklistName;
    }

    public String getDialogId() {
        return _dialogId;
    }

    public void setBlacklistId(String blacklistId) {
        _blacklistId = blacklistId;
    }

    public void setBlacklistName(String blacklistName) {
        _blacklistName = blacklistName;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }
}
