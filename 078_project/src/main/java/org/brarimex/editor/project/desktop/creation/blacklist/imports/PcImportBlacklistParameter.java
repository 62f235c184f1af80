/*
 * Carries the request of the blacklist import action: the target (an existing blacklist id or the
 * new-blacklist flag), file path, import type and policy as strings, dialog id and flags. The
 * action resolves the strings and validates the fields. The new-blacklist sequencer rewrites
 * fields of this same instance to turn the request into an import into the blacklist it created.
 * The two lists are only passed on to the creation dialog.
 */
package org.brarimex.editor.project.desktop.creation.blacklist.imports;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcImportBlacklistParameter
        extends AbstractProgressActionParameter {
    /**
     * When true, the import may clear the target's read-only flag for its duration and restore it
     * afterwards.
     */
    private boolean _allowImportToReadonlyBlacklist;

    private List<String> _alreadyAddedBlacklistIds;

    /**
     * Required only when importIntoNewBlacklist is false; the sequencer fills it with the id of
     * the blacklist it created.
     */
    private String _blacklistId;

    private boolean _clearBeforeImport;

    private String _dialogId;

    private boolean _importIntoNewBlacklist;

    private String _importPath;

    /**
     * Required only for an existing target; the sequencer sets it to the APPEND value.
     */
    private String _importPolicy;

    /**
     * Resolved with BlacklistImportType.getType; it must resolve, and its first supported
     * extension must match the import path.
     */
    private String _importType;

    private List<String> _projectTargetLocales;

    /**
     * Returns the stored list itself, and the setter stores the given list directly, so later
     * changes to it are visible here.
     */
    public List<String> getAlreadyAddedBlacklistIds() {
        return _alreadyAddedBlacklistIds;
    }

    public String getBlacklistId() {
        return _blacklistId;
    }

    public String getDialogId() {
        return _dialogId;
    }

    public String getImportPath() {
        return _importPath;
    }

    public String getImportPolicy() {
        return _importPolicy;
    }

    public String getImportType() {
        return _importType;
    }

    public List<String> getProjectTargetLocales() {
        return _projectTargetLocales;
    }

    public boolean isAllowImportToReadonlyBlacklist() {
        return _allowImportToReadonlyBlacklist;
    }

    public boolean isClearBeforeImport() {
        return _clearBeforeImport;
    }

    public boolean isImportIntoNewBlacklist() {
        return _importIntoNewBlacklist;
    }

    public void setAllowImportToReadonlyBlacklist(
            boolean allowImportToReadonlyBlacklist) {
        _allowImportToReadonlyBlacklist = allowImportToReadonlyBlacklist;
    }

    public void setAlreadyAddedBlacklistIds(
            List<String> alreadyAddedBlacklistIds) {
        _alreadyAddedBlacklistIds = alreadyAddedBlacklistIds;
    }

    public void setBlacklistId(String blacklistId) {
        _blacklistId = blacklistId;
    }

    public void setClearBeforeImport(boolean clearBeforeImport) {
        _clearBeforeImport = clearBeforeImport;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    public void setImportIntoNewBlacklist(boolean importIntoNewBlacklist) {
        _importIntoNewBlacklist = importIntoNewBlacklist;
    }

    public void setImportPath(String importPath) {
        _importPath = importPath;
    }

    public void setImportPolicy(String importPolicy) {
        _importPolicy = importPolicy;
    }

    public void setImportType(String importType) {
        _importType = importType;
    }

    public void setProjectTargetLocales(List<String> targetLocales) {
        _projectTargetLocales = targetLocales;
    }

}
