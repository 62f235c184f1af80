/*
 * Carries the dialog initialization data for the About request; the controller rejects the request
 * when getInitDialogData returns null.
 */
package org.brarimex.editor.help.desktop.about;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class AboutDialogDesktopParameters
        extends AbstractWuiControllerParameter
{
    private InitDialogData _initDialogData;

    public InitDialogData getInitDialogData()
    {
        return _initDialogData;
    }

    public void setInitDialogData(InitDialogData initDialogData)
    {
        _initDialogData = initDialogData;
    }
}
