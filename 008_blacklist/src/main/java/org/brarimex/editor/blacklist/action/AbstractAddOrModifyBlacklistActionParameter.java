/*
 * Parameter base for add-or-modify blacklist actions. It adds the blacklist name to the inherited
 * ML project id; checkAbstractParameter requires that name to be non-empty.
 */
package org.brarimex.editor.blacklist.action;

public abstract class AbstractAddOrModifyBlacklistActionParameter extends
        AbstractBlacklistActionParameter {

    private String _blacklistName;

    public String getBlacklistName() {
        return _blacklistName;
    }

    public void setBlacklistName(String blacklistName) {
        _blacklistName = blacklistName;
    }

}
