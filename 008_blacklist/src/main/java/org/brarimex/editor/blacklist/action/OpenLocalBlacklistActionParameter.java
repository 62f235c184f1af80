/*
 * Holds the folder path of the local blacklist to open; an empty path makes the action ask through
 * a folder dialog.
 */
package org.brarimex.editor.blacklist.action;

public class OpenLocalBlacklistActionParameter extends AbstractBlacklistActionParameter {

    private String _blacklistPath;

    public String getBlacklistPath() {
        return _blacklistPath;
    }

    public void setBlacklistPath(String blacklistPath) {
        _blacklistPath = blacklistPath;
    }
}
