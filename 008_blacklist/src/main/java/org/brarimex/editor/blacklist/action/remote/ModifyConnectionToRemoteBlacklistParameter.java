/*
 * Request bean for the modify action. It names the stored blacklist to replace and the dialog to
 * close on success. It also carries the locale string that picks the BlProject, the URL, and the
 * read-only and selected values that go into the new descriptor.
 */
package org.brarimex.editor.blacklist.action.remote;

import org.brarimex.editor.blacklist.action.AbstractAddOrModifyBlacklistActionParameter;

public class ModifyConnectionToRemoteBlacklistParameter
        extends AbstractAddOrModifyBlacklistActionParameter {

    /**
     * Looked up in the BlProject's configuration item to find the descriptor being replaced.
     */
    private String _blacklistId;
    private String _dialogId;
    private boolean _readOnly;
    private boolean _selected;
    /**
     * Parsed with Locale.makeLocale; checkParameter rejects it when empty.
     */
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

    public boolean isReadOnly() {
        return _readOnly;
    }

    public boolean isSelected() {
        return _selected;
    }

    public void setBlacklistId(final String blacklistId) {
        _blacklistId = blacklistId;
    }

    public void setDialogId(final String dialogId) {
        _dialogId = dialogId;
    }

    public void setReadOnly(final boolean readOnly) {
        _readOnly = readOnly;
    }

    public void setSelected(final boolean selected) {
        _selected = selected;
    }

    public void setTargetLocale(final String targetLocale) {
        _targetLocale = targetLocale;
    }

    public void setUrl(final String url) {
        _url = url;
    }
}
