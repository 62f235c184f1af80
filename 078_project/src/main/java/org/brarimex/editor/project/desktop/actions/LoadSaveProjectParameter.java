/*
 * Carries the two request values that LoadSaveProjectController reads: the Ml project id, which it
 * validates and looks up, and the InitDialogData, which it passes on when opening the dialog.
 */
package org.brarimex.editor.project.desktop.actions;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class LoadSaveProjectParameter extends AbstractWuiControllerParameter {

    private String _mlProjectId;

    private InitDialogData _initDialogData;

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
