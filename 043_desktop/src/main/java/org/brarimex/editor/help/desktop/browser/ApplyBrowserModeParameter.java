package org.brarimex.editor.help.desktop.browser;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

/**
 * Class for storing parameters related to apply browser mode.
 */
public class ApplyBrowserModeParameter extends AbstractWuiControllerParameter
{
    /**
     * Must be "browserLightweightMode" or "browserHeavyweightMode" for the controller to accept
     * it.
     */
    private String _browserMode;

    public String getBrowserMode()
    {
        return _browserMode;
    }

    public void setBrowserMode(String browserMode)
    {
        _browserMode = browserMode;
    }
}
