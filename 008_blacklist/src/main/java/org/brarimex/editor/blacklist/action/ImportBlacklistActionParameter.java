/*
 * Mutable bean carrying one import request from the client to ImportBlacklistAction, which reads
 * it through getters after checkParameter has validated it. The blacklist id, blProjectId and
 * import policy matter only when importToNewBlacklist is false. The three deprecated fields
 * (description, name, path) are not read by ImportBlacklistAction.
 */
package org.brarimex.editor.blacklist.action;

public class ImportBlacklistActionParameter extends AbstractBlacklistActionParameter {

    /**
     * When true, a read-only target blacklist is unlocked for the import and locked again
     * afterwards.
     */
    private boolean _allowImportToReadonlyBlacklist;

    /**
     * Parsed with ResourceAncestorsEnum.parse. Only PROJECT and QUICKTOOLS are resolved by the
     * action.
     */
    private String _blacklistAncestorType;

    @Deprecated
    private String _blacklistDescription;

    private String _blacklistId;

    @Deprecated
    private String _blacklistName;

    @Deprecated
    private String _blacklistPath;

    /**
     * Locale string selecting the bilingual project. It must pass Locale.checkLocale unless
     * importing into a new blacklist.
     */
    private String _blProjectId;

    private boolean _clearBeforeImport;

    /**
     * Identifies the import dialog that is closed after a successful import, if it is still open.
     */
    private String _dialogId;

    /**
     * Must name an existing file in an existing parent directory, with the import type's first
     * supported extension.
     */
    private String _importPath;

    /**
     * Converted with BlacklistTermImportPolicy.getType. It must be non-empty unless importing into
     * a new blacklist.
     */
    private String _importPolicy;

    private boolean _importToNewBlacklist;

    /**
     * Must map to a non-null BlacklistImportType, which also decides the required file extension.
     */
    private String _importType;

    public String getBlacklistAncestorType() {
        return _blacklistAncestorType;
    }

    public String getBlacklistDescription() {
        return _blacklistDescription;
    }

    public String getBlacklistId() {
        return _blacklistId;
    }

    public String getBlacklistName() {
        return _blacklistName;
    }

    public String getBlacklistPath() {
        return _blacklistPath;
    }

    public String getBlProjectId() {
        return _blProjectId;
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

    public boolean isImportToNewBlacklist() {
        return _importToNewBlacklist;
    }

    public void setAllowImportToReadonlyBlacklist(boolean allowImportToReadonlyBlacklist) {
        _allowImportToReadonlyBlacklist = allowImportToReadonlyBlacklist;
    }

    public void setBlacklistAncestorType(String blacklistAncestorType) {
        _blacklistAncestorType = blacklistAncestorType;
    }

    public void setBlacklistDescription(String blacklistDescription) {
        _blacklistDescription = blacklistDescription;
    }

    public void setBlacklistId(String blacklistId) {
        _blacklistId = blacklistId;
    }

    public void setBlacklistName(String blacklistName) {
        _blacklistName = blacklistName;
    }

    public void setBlacklistPath(String blacklistPath) {
        _blacklistPath = blacklistPath;
    }

    public void setBlProjectId(String blProjectId) {
        _blProjectId = blProjectId;
    }

    public void setClearBeforeImport(boolean clearBeforeImport) {
        _clearBeforeImport = clearBeforeImport;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    public void setImportPath(String importPath) {
        _importPath = importPath;
    }

    public void setImportPolicy(String importPolicy) {
        _importPolicy = importPolicy;
    }

    public void setImportToNewBlacklist(boolean importToNewBlacklist) {
        _importToNewBlacklist = importToNewBlacklist;
    }

    public void setImportType(String importType) {
        _importType = importType;
    }

}
