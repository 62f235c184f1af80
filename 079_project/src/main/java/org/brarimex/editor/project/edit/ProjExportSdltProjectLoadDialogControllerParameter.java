/*
 * Holds the project id, whose SDL configuration supplies the package path, and the InitDialogData
 * used to open the SDLT export dialog in ProjExportSdltProjectLoadDialogController.
 */
package org.brarimex.editor.project.edit;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class ProjExportSdltProjectLoadDialogControllerParameter extends
        AbstractWuiControllerParameter {

    private InitDialogData _initDialogData;
    private String _mlProjectId;

    public InitDialogData getInitDialogData() {
        return _initDialogData;
    }

    public String getMlProjectId() {
        return _mlProjectId;
    }

    public void setInitDialogData(InitDialogData initDialogData) {
        this._initDialogData = initDialogData;
    }

    public void setMlProjectId(String mlProjectId) {
        this._mlProjectId = mlProjectId;
    }
}
