/*
 * Carries the request for modifying a local project blacklist, adding to the shared add-or-modify
 * fields the blacklist id, the dialog id, the target locale code and the read-only and selected
 * flags.
 */
package org.brarimex.editor.blacklist.action;

/**
 * Holds a set of parameters which is necessary to modify a local project
 * blacklist.
 */
public class ModifyLocalBlacklistActionParameter
        extends
        AbstractAddOrModifyBlacklistActionParameter {

    private String _blacklistId;
    /**
     * ModifyLocalBlacklistAction does not read this; it takes the blacklist URL from the existing
     * descriptor.
     */
    private String _blacklistPath;
    private String _dialogId;
    private boolean _readOnly;
    private boolean _selected;
    /**
     * Locale code as text; ModifyLocalBlacklistAction rejects it when it is empty or when
     * Locale.checkLocale fails.
     */
    private String _targetLocale;

    public String getBlacklistId() {
        return _blacklistId;
    }

    public String getBlacklistPath() {
        return _blacklistPath;
    }

    public String getDialogId() {
        return _dialogId;
    }

    public String getTargetLocale() {
        return _targetLocale;
    }

    public boolean isReadOnly() {
        return _readOnly;
    }

    public boolean isSelected() {
        return _selected;
    }

    public void setBlacklistId(String blacklistId) {
        _blacklistId = blacklistId;
    }

    public void setBlacklistPath(String blacklistPath) {
        _blacklistPath = blacklistPath;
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
}
