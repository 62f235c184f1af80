/*
 * Carries the activation key and the dialog initialization data for a manual license request. The
 * controller needs a non-empty key and non-null init data before it uses either.
 */
package org.brarimex.editor.help.desktop.license;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class GenerateManualLicenseParameter
        extends AbstractWuiControllerParameter
{
    private String _activationKey;

    private InitDialogData _initDialogData;

    public String getActivationKey()
    {
        return _activationKey;
    }

    public InitDialogData getInitDialogData()
    {
        return _initDialogData;
    }

    public void setActivationKey(String activationKey)
    {
        _activationKey = activationKey;
    }

    public void setInitDialogData(InitDialogData initDialogData)
    {
        _initDialogData = initDialogData;
    }
}
