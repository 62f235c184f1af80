/*
 * Carries the two inputs of the transcheck project dialog request: the dialog setup data and the
 * id of the project to show. The controller rejects a request when the dialog data is null or when
 * the id matches no project.
 */
package org.brarimex.editor.project.file;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class LoadTranscheckProjectDialogDataControllerParameters extends AbstractWuiControllerParameter {

    private InitDialogData _initDialogData;
    /**
     * Resolved through the project manager and must name an existing project.
     */
    private String _mlProjectId;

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
    public void setInitDialogData(final InitDialogData initDialogData) {
        _initDialogData = initDialogData;
    }

    /**
     * @param mlProjectId
     *            the mlProjectId to set
     */
    public void setMlProjectId(final String mlProjectId) {
        _mlProjectId = mlProjectId;
    }

}
