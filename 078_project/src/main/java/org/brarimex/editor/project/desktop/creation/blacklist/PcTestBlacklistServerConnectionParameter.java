/*
 * Holds the connection test's inputs: the blacklist URL, its target locale code and the id of the
 * dialog that receives the result. Values are stored as given. The action rejects an empty dialog
 * id or URL, or a locale code failing checkLocale, before any connection is attempted.
 */
package org.brarimex.editor.project.desktop.creation.blacklist;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcTestBlacklistServerConnectionParameter
        extends AbstractProgressActionParameter {

    private String _blacklistTargetLocale;
    private String _dialogId;
    private String _url;

    public String getBlacklistTargetLocale() {
        return _blacklistTargetLocale;
    }

    public String getDialogId() {
        return _dialogId;
    }

    public String getUrl() {
        return _url;
    }

    public void setBlacklistTargetLocale(String blacklistTargetLocale) {
        _blacklistTargetLocale = blacklistTargetLocale;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    public void setUrl(String url) {
        _url = url;
    }
}
