/*
 * Holds the request for the notes export, as a bean of plain getters and setters with no checks of
 * its own. It carries the id of the dialog to close afterwards, the export type name that
 * ExportNotesParser reads ("html" or "word"), one grid item per target language, the data used to
 * open the result dialog, and the report folder path. ExportNotesProjectAction.checkParameter does
 * all the validation.
 */
package org.brarimex.editor.project.actions.files;

import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;
import org.brarimex.editor.project.services.model.GridItem;

public class ExportNotesProjectActionParameter extends AbstractProjectActionParameter {

    private String _dialogId;
    private String _exportType;
    /**
     * The array reference is stored and returned as is, so changes made by the caller after the
     * set are seen by the action.
     */
    private GridItem[] _files;
    private InitDialogData _initDialogData;
    private String _reportLocation;

    public String getDialogId() {
        return _dialogId;
    }

    public String getExportType() {
        return _exportType;
    }

    public GridItem[] getFiles() {
        return _files;
    }

    public InitDialogData getInitDialogData() {
        return _initDialogData;
    }

    public String getReportLocation() {
        return _reportLocation;
    }

    public void setDialogId(String dialogId) {
        this._dialogId = dialogId;
    }

    public void setExportType(String exportType) {
        this._exportType = exportType;
    }

    public void setFiles(GridItem[] files) {
        this._files = files;
    }

    public void setInitDialogData(InitDialogData initDialogData) {
        this._initDialogData = initDialogData;
    }

    public void setReportLocation(String reportLocation) {
        this._reportLocation = reportLocation;
    }

}
