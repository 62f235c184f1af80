/*
 * Carries the string inputs of the blacklist export action: ancestor type, blacklist id, project
 * id, dialog id, export path and export type. The fields are plain values with no checks of their
 * own, and ExportBlacklistAction.checkParameter validates them.
 */
package org.brarimex.editor.blacklist.action;

public class ExportBlacklistActionParameter extends AbstractBlacklistActionParameter {

    /**
     * Parsed by ResourceAncestorsEnum.parse to choose between project and quick-tools lookup.
     */
    private String _blacklistAncestorType;

    private String _blacklistId;

    /**
     * Must pass Locale.checkLocale. It becomes the Locale key of the BlProject.
     */
    private String _blProjectId;

    /**
     * Identifies the dialog that is closed after a successful export.
     */
    private String _dialogId;

    /**
     * Must be non-empty and have an existing parent directory.
     */
    private String _exportPath;

    /**
     * Converted with BlacklistExportType.getType when the export runs.
     */
    private String _exportType;

    public String getBlacklistAncestorType() {
        return _blacklistAncestorType;
    }

    public String getBlacklistId() {
        return _blacklistId;
    }

    public String getBlProjectId() {
        return _blProjectId;
    }

    public String getDialogId() {
        return _dialogId;
    }

    public String getExportPath() {
        return _exportPath;
    }

    public String getExportType() {
        return _exportType;
    }

    public void setBlacklistAncestorType(String blacklistAncestorType) {
        _blacklistAncestorType = blacklistAncestorType;
    }

    public void setBlacklistId(String blacklistId) {
        _blacklistId = blacklistId;
    }

    public void setBlProjectId(String blProjectId) {
        _blProjectId = blProjectId;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    public void setExportPath(String exportPath) {
        _exportPath = exportPath;
    }

    public void setExportType(String exportType) {
        _exportType = exportType;
    }
}
