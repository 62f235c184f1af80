/*
 * Carries the id of the blacklist whose admin session is to be closed, as the parameter for a
 * progress action.
 */
package org.brarimex.editor.blacklistadmin.actions;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class CloseBlacklistAdminParameter extends AbstractProgressActionParameter {
    private String _blacklistId;

    public String getBlacklistId() {
        return _blacklistId;
    }

    public void setBlacklistId(String blacklistId) {
        _blacklistId = blacklistId;
    }
}
