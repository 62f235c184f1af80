/*
 * Carries the input for modifying a local blacklist: the blacklist's id and name, the id of the
 * dialog to update, the ids already added, the project's target locales and a read-only flag. Each
 * setter stores the given reference as is, with no checks on null or empty input, so the lists are
 * shared with the caller, not copied.
 */
package org.brarimex.editor.project.desktop.creation.blacklist.modify;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcModifyLocalBlacklistParameter extends AbstractProgressActionParameter {
    private List<String> _alreadyAddedBlacklistIds;
    private String _blacklistId;
    private String _blacklistName;
    private String _dialogId;
    private List<String> _projectTargetLocales;
    /**
     * Defaults to false until setReadOnly is called; the other fields stay null until they are
     * set.
     */
    private boolean _readOnly;

    public List<String> getAlreadyAddedBlacklistIds() {
        return _alreadyAddedBlacklistIds;
    }

    public String getBlacklistId() {
        return _blacklistId;
    }

    public String getBlacklistName() {
        return _blacklistName;
    }

    public String getDialogId() {
        return _dialogId;
    }

    public List<String> getProjectTargetLocales() {
        return _projectTargetLocales;
    }

    public boolean isReadOnly() {
        return _readOnly;
    }

    public void setAlreadyAddedBlacklistIds(List<String> alreadyAddedBlacklistIds) {
        this._alreadyAddedBlacklistIds = alreadyAddedBlacklistIds;
    }

    public void setBlacklistId(String blacklistId) {
        this._blacklistId = blacklistId;
    }

    public void setBlacklistName(String blacklistName) {
        this._blacklistName = blacklistName;
    }

    public void setDialogId(String dialogId) {
        this._dialogId = dialogId;
    }

    public void setProjectTargetLocales(List<String> projectTargetLocales) {
        this._projectTargetLocales = projectTargetLocales;
    }

    public void setReadOnly(boolean readOnly) {
        this._readOnly = readOnly;
    }
}
