/*
 * Plain request parameter holding the init data for the create-filter dialog. The controller
 * rejects a request whose init data was never set or was set to null.
 */
package org.brarimex.editor.project.desktop.creation.filter;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class PcLoadCreateFilterDialogParameter extends AbstractWuiControllerParameter {

    private InitDialogData _initDialogData;

    public InitDialogData getInitDialogData() {
        return _initDialogData;
    }

    public void setInitDialogData(InitDialogData initDialogData) {
        _initDialogData = initDialogData;
    }

}
