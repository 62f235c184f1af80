/*
 * Carries the dialog's init data to GetInstructionsController, which reads it through
 * getInitDialogData and passes it to both openDialog and updateDialog.
 */
package org.brarimex.editor.project.instructions;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class GetInstructionsParameter extends AbstractWuiControllerParameter {

    private InitDialogData _initDialogData;

    public InitDialogData getInitDialogData() {
        return _initDialogData;
    }

    public void setInitDialogData(InitDialogData initDialogData) {
        _initDialogData = initDialogData;
    }

}
