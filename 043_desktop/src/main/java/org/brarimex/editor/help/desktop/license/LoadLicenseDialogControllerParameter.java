/*
 * Carries the InitDialogData that LoadLicenseDialogController needs to open its dialog; the
 * controller throws ControllerServiceException when this value is null.
 */
package org.brarimex.editor.help.desktop.license;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class LoadLicenseDialogControllerParameter extends AbstractWuiControllerParameter {

    private InitDialogData _initDialogData;

    public InitDialogData getInitDialogData() {
        return _initDialogData;
    }

    public void setInitDialogData(InitDialogData initDialogData) {
        _initDialogData = initDialogData;
    }

}
