/*
 * Holds the form data for testing a modified blacklist connection; the action's checkParameter
 * requires every field to be set and the locale to pass Locale.checkLocale.
 */
package org.brarimex.editor.project.desktop.creation.blacklist.modify;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcTestModifiedBlacklistServerConnectionParameter extends AbstractProgressActionParameter {

    private String _blacklistTargetLocale;
    /**
     * Id of the blacklist being edited; its stored descriptor supplies the URL flag and, when that
     * flag is set, the URL itself.
     */
    private String _currentBlacklistId;
    private String _dialogId;
    private String _url;

    public String getBlacklistTargetLocale() {
        return _blacklistTargetLocale;
    }

    public String getCurrentBlacklistId() {
        return _currentBlacklistId;
    }

    public String getDialogId() {
        return _dialogId;
    }

    public String getUrl() {
        return _url;
    }

    public void setBlacklistTargetLocale(String blacklistTargetLocale) {
        this._blacklistTargetLocale = blacklistTargetLocale;
    }

    public void setCurrentBlacklistId(String currentBlacklistId) {
        this._currentBlacklistId = currentBlacklistId;
    }

    public void setDialogId(String dialogId) {
        this._dialogId = dialogId;
    }

    public void setUrl(String url) {
        this._url = url;
    }
}
