/*
 * Carries the InitDialogData that LoadAnalyzeProjectDialogDataController requires to be non-null
 * before it builds and opens the analyze dialog.
 */
package org.brarimex.editor.project.file;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

/**
 * 
 * Parameters for LoadAnalyzeProjectDialogDataController.
 * 
 *
 */
public class LoadAnalyzeProjectDialogDataControllerParameters extends
        AbstractWuiControllerParameter {

    private InitDialogData _initDialogData;

    public InitDialogData getInitDialogData() {
        return _initDialogData;
    }

    public void setInitDialogData(InitDialogData initDialogData) {
        _initDialogData = initDialogData;
    }

}
