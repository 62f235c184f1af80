/*
 * Holds the inputs of the connection test: the stored blacklist's id, the locale code and URL to
 * try, and the dialog that receives the result.
 */
package org.brarimex.editor.quicktools.blacklist.modify;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class QtTestModifiedBlacklistServerConnectionParameter extends AbstractProgressActionParameter {

    private String _blacklistId;
    /**
     * Locale code as text; the action validates it with Locale.checkLocale before
     * Locale.makeLocale converts it.
     */
    private String _blacklistTargetLocale;
    /**
     * Tested only when the stored descriptor's URL flag is false; otherwise the stored URL is
     * tried, yet this value must still be non-empty.
     */
    private String _blacklistUrl;
    private String _dialogId;

    public QtTestModifiedBlacklistServerConnectionParameter() {
        super();
    }

    public String getBlacklistId() {
        return _blacklistId;
    }

    public String getBlacklistTargetLocale() {
        return _blacklistTargetLocale;
    }

    public String getBlacklistUrl() {
        return _blacklistUrl;
    }

    public String getDialogId() {
        return _dialogId;
    }

    public void setBlacklistId(String blacklistId) {
        _blacklistId = blacklistId;
    }

    public void setBlacklistTargetLocale(String blacklistTargetLocale) {
        _blacklistTargetLocale = blacklistTargetLocale;
    }

    public void setBlacklistUrl(String blacklistUrl) {
        _blacklistUrl = blacklistUrl;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

}
