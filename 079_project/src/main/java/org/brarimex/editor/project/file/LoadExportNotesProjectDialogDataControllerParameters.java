package org.brarimex.editor.project.file;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

/**
 * 
 * Parameters for LoadExportNotesProjectDialogDataController.
 * 
 *
 */
public class LoadExportNotesProjectDialogDataControllerParameters extends
        AbstractWuiControllerParameter {

    /**
     * Must name an existing project; checked against the project manager before the dialog loads.
     */
    private String _mlProjectId;
    /**
     * Required: a null value makes the controller reject the request.
     */
    private InitDialogData _initDialogData;

    /**
     * @return the initDialogData
     */
    public InitDialogData getInitDialogData() {
        return _initDialogData;
    }

    /**
     * @return the mlProjectId
     */
    public String getMlProjectId() {
        return _mlProjectId;
    }

    /**
     * @param initDialogData
     *            the initDialogData to set
     */
    public void setInitDialogData(InitDialogData initDialogData) {
        _initDialogData = initDialogData;
    }

    /**
     * @param mlProjectId
     *            the mlProjectId to set
     */
    public void setMlProjectId(String mlProjectId) {
        _mlProjectId = mlProjectId;
    }

}
