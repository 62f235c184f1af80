/*
 * Adds the blacklist id and modify flag to the shared dialog parameters; with modify set, the
 * controller requires both the id and a target locale.
 */
package org.brarimex.editor.blacklist.mvc;

public class LoadBlacklistDialogDataParameters extends AbstractLoadBlacklistDialogParameters {

    private String _blacklistId;

    private boolean _modify;

    public String getBlacklistId() {
        return _blacklistId;
    }

    public boolean isModify() {
        return _modify;
    }

    public void setBlacklistId(String blacklistId) {
        _blacklistId = blacklistId;
    }

    public void setModify(boolean modify) {
        _modify = modify;
    }
}
