/*
 * Carries the InitDialogData that OpenGeneralActivitiesController passes to its dialog; the
 * controller rejects a request where this value is null.
 */
package org.brarimex.editor.help.desktop.open;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class OpenGeneralActivitiesControllerParameter extends AbstractWuiControllerParameter {

    private InitDialogData _initDialogData;

    public InitDialogData getInitDialogData() {
        return _initDialogData;
    }

    public void setInitDialogData(InitDialogData initDialogData) {
        _initDialogData = initDialogData;
    }
}
