/*
 * Carries the export dialog's inputs. ExportTmAdminSearchAction requires a non-empty path and type
 * name, resolves the type name to an ETmExportType, and closes the dialog with this id after a
 * successful export.
 */
package org.brarimex.editor.tmadmin.action;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class ExportTmAdminSearchParameter extends AbstractProgressActionParameter {

    private String _dialogId;

    private String _exportPath;

    /**
     * Name of an ETmExportType; its resolved value also becomes the extension appended to the
     * export path.
     */
    private String _exportType;

    public String getDialogId() {
        return _dialogId;
    }

    public String getExportPath() {
        return _exportPath;
    }

    public String getExportType() {
        return _exportType;
    }

    public void setDialogId(final String dialogId) {
        this._dialogId = dialogId;
    }

    public void setExportPath(final String exportPath) {
        this._exportPath = exportPath;
    }

    public void setExportType(final String exportType) {
        this._exportType = exportType;
    }
}
