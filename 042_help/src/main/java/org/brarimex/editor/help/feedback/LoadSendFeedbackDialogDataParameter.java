/*
 * Carries the init dialog data that LoadSendFeedbackDialogDataController requires to be non-null
 * and places unchanged into its view model.
 */
package org.brarimex.editor.help.feedback;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class LoadSendFeedbackDialogDataParameter
        extends AbstractWuiControllerParameter {

    private InitDialogData _initDialogData;

    public InitDialogData getInitDialogData() {
        return _initDialogData;
    }

    public void setInitDialogData(InitDialogData initDialogData) {
        _initDialogData = initDialogData;
    }
}
