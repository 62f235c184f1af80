/*
 * Request bean for the test action. It carries the dialog id, which checkParameter requires and
 * which receives the result, and the optional id of a stored blacklist whose URL may be reused. It
 * also holds the target locale string and the entered URL.
 */
package org.brarimex.editor.blacklist.action.remote;

import org.brarimex.editor.blacklist.action.AbstractBlacklistActionParameter;

public class TestConnectionToRemoteBlacklistParameter
        extends AbstractBlacklistActionParameter {

    /**
     * It may match no stored descriptor; the entered URL is then used.
     */
    private String _blacklistId;
    private String _dialogId;
    private String _targetLocale;
    private String _url;

    public String getBlacklistId() {
        return _blacklistId;
    }

    public String getDialogId() {
        return _dialogId;
    }

    public String getTargetLocale() {
        return _targetLocale;
    }

    public String getUrl() {
        return _url;
    }

    public void setBlacklistId(final String blacklistId) {
        _blacklistId = blacklistId;
    }

    public void setDialogId(final String dialogId) {
        _dialogId = dialogId;
    }

    public void setTargetLocale(final String targetLocale) {
        _targetLocale = targetLocale;
    }

    public void setUrl(final String url) {
        _url = url;
    }
}
