/*
 * Carries the remote-blacklist dialog input. The URL and target locale code must be non-empty for
 * the action to run. The read-only and selected flags are copied into the new descriptor, and the
 * dialog with the given id is closed once connecting succeeds.
 */
package org.brarimex.editor.blacklist.action.remote;

import org.brarimex.editor.blacklist.action.AbstractAddOrModifyBlacklistActionParameter;

public class ConnectToRemoteBlacklistParameter extends AbstractAddOrModifyBlacklistActionParameter {

    private String _dialogId;

    private boolean _readOnly;

    private boolean _selected;

    /**
     * A locale code string that Locale.makeLocale turns into a Locale when the descriptor is
     * built.
     */
    private String _targetLocale;

    private String _url;

    public String getDialogId() {
        return _dialogId;
    }

    public String getTargetLocale() {
        return _targetLocale;
    }

    public String getUrl() {
        return _url;
    }

    public boolean isReadOnly() {
        return _readOnly;
    }

    public boolean isSelected() {
        return _selected;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    public void setReadOnly(boolean readOnly) {
        _readOnly = readOnly;
    }

    public void setSelected(boolean selected) {
        _selected = selected;
    }

    public void setTargetLocale(String targetLocale) {
        _targetLocale = targetLocale;
    }

    public void setUrl(String url) {
        _url = url;
    }
}
