/*
 * Carries the directory path of the local blacklist to add, which the add action uses only when it
 * is not running in desktop mode.
 */
package org.brarimex.editor.quicktools.blacklist;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class QtAddLocalBlacklistParameter extends AbstractProgressActionParameter {

    private String _blacklistPath;

    public String getBlacklistPath() {
        return _blacklistPath;
    }

    public void setBlacklistPath(String blacklistPath) {
        _blacklistPath = blacklistPath;
    }
}
