/*
 * Bean carrying the request data for the load-modify dialog: the project id, which the controller
 * requires to be non-empty and to name an existing project, and the init data it hands to
 * openDialog.
 */
package org.brarimex.editor.project.edit;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class ProjLoadModifyDialogParameter extends AbstractWuiControllerParameter {

    private InitDialogData _initDialogData;
    private String _mlProjectId;

    public InitDialogData getInitDialogData() {
        return _initDialogData;
    }

    public String getMlProjectId() {
        return _mlProjectId;
    }

    public void setInitDialogData(InitDialogData initDialogData) {
        _initDialogData = initDialogData;
    }

    public void setMlProjectId(String mlProjectId) {
        _mlProjectId = mlProjectId;
    }

}
