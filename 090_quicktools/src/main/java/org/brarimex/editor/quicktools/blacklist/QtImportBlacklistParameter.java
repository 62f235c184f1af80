/*
 * Carries the request data for the blacklist import, filled through setters and read by
 * QtImportBlacklistAction and QtImportIntoNewBlacklistSequencer. The sequencer rewrites several
 * fields of this same instance before it queues the import again.
 */
package org.brarimex.editor.quicktools.blacklist;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class QtImportBlacklistParameter extends AbstractProgressActionParameter {

    /**
     * When true, the action may lift the target blacklist's read-only flag for the length of the
     * import.
     */
    private boolean _allowImportToReadonlyBlacklist;

    private String _blacklistId;

    private boolean _clearBeforeImport;

    private String _dialogId;

    /**
     * Selects the sequencer path in longProcess and waives the blacklist id and import policy
     * checks.
     */
    private boolean _importIntoNewBlacklist;

    private String _importPath;

    /**
     * Parsed with BlacklistTermImportPolicy.getType; the sequencer stores the string form of
     * UpdateOption.APPEND here.
     */
    private String _importPolicy;

    /**
     * Parsed with BlacklistImportType.getType; the import file must have one of the supported
     * extensions of the resulting type.
     */
    private String _importType;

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

    public boolean isAllowImportToReadonlyBlacklist() {
        return _allowImportToReadonlyBlacklist;
    }

    public boolean isClearBeforeImport() {
        return _clearBeforeImport;
    }

    public boolean isImportIntoNewBlacklist() {
        return _importIntoNewBlacklist;
    }

    public void setAllowImportToReadonlyBlacklist(boolean allowImportToReadonlyBlacklist) {
        _allowImportToReadonlyBlacklist = allowImportToReadonlyBlacklist;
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
}
