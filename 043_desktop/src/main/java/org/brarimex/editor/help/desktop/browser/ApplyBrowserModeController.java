/*
 * Saves the browser mode chosen by the user into the application preferences store and tells the
 * user a restart is needed. internalHandle first checks that the mode is one of two accepted
 * strings. It then replaces the browserConfiguration subtree with a fresh one holding only
 * browserMode, saves, and shows an info message. The configuration store creator is bound through
 * synchronized accessors and must be present before a request is handled.
 */
package org.brarimex.editor.help.desktop.browser;

import java.util.HashMap;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.configuration.services.AppConfigurationStoreCreatorService;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ApplyBrowserModeController controller.
 */
public class ApplyBrowserModeController extends AbstractWuiController
{
    private static final Logger LOG = LoggerFactory
            .getLogger(ApplyBrowserModeController.class);

    private AppConfigurationStoreCreatorService _appConfigurationStoreCreatorService;

    /*
     * (non-Javadoc)
     * 
     * @see org.brarimex.editor.actions.commons.AbstractWuiController#getParameterClass()
     */
    @Override
    public Class<?> getParameterClass()
    {
        return ApplyBrowserModeParameter.class;
    }

    /**
     * Two checks in order: an empty mode fails with its own message, then any value other than the
     * two exact, case-sensitive strings fails, so "BrowserLightweightMode" is rejected.
     */
    private void checkParameter(ApplyBrowserModeParameter param)
            throws ControllerServiceException
    {
        String browserMode = param.getBrowserMode();
        if (StringUtils.isEmpty(browserMode))
        {
            throw new ControllerServiceException(
                    "Browser mode must be specified"); //$NON-NLS-1$
        }

        if (!"browserLightweightMode".equals(browserMode) //$NON-NLS-1$
                && !"browserHeavyweightMode".equals(browserMode)) //$NON-NLS-1$
        {
            throw new ControllerServiceException(
                    "Unknown browser mode specified."); //$NON-NLS-1$
        }
    }

    private synchronized AppConfigurationStoreCreatorService getAppConfigurationStoreCreatorService()
    {
        return _appConfigurationStoreCreatorService;
    }

    private synchronized void setAppConfigurationStoreCreatorService(
            AppConfigurationStoreCreatorService appConfigurationStoreCreatorService)
    {
        _appConfigurationStoreCreatorService = appConfigurationStoreCreatorService;
    }

    protected void addAppConfigurationStoreCreatorService(
            AppConfigurationStoreCreatorService appConfigurationStoreCreatorService)
    {
        setAppConfigurationStoreCreatorService(
                appConfigurationStoreCreatorService);
    }

    /**
     * Looked up through Messages once, when the class is initialized, not on each request.
     */
    private static final String RESTART_MESSAGE = Messages
            .getString("ApplyBrowserModeAction.0"); //$NON-NLS-1$

    /*
     * (non-Javadoc)
     * 
     * @see org.brarimex.editor.actions.commons.AbstractWuiController#internalHandle(java.lang.Object)
     */
    @Override
    protected ModelAndView internalHandle(Object parameter)
    {
        ApplyBrowserModeParameter param = (ApplyBrowserModeParameter) parameter;
        checkParameter(param);

        ConfigurationStoreService configurationStoreService = getAppConfigurationStoreCreatorService()
                .getAppConfigurationStore("appPrefStore"); //$NON-NLS-1$
        try
        {
            // Removing the old subtree first means children written by earlier runs do not remain
            // beside the new browserMode.
            if (configurationStoreService.containsElement(null,
                    "browserConfiguration")) //$NON-NLS-1$
            {
                configurationStoreService.removeTree(null,
                        "browserConfiguration"); //$NON-NLS-1$
            }

            // The element is added under the same null parent used in the check above, and its
            // returned reference becomes the parent of browserMode.
            ElementReference browserConfigurationElement = configurationStoreService
                    .addProperty(null, "browserConfiguration", //$NON-NLS-1$
                            null);
            configurationStoreService.addProperty(browserConfigurationElement,
                    "browserMode", param.getBrowserMode()); //$NON-NLS-1$
            // Nothing is persisted until save; the restart message is shown only if save returns
            // without throwing.
            configurationStoreService.save();

            displaySimpleMessage(WuiMessageDialogParam.DialogType.INFO,
                    WuiMessageDialogParam.INFO_TITLE_VIEWABLE,
                    RESTART_MESSAGE);
        }
        catch (ConfigurationStoreException e)
        {
            // A ConfigurationStoreException from any step is logged and swallowed, so the user
            // sees no message and the handler still returns the normal view.
            LOG.error(e.getMessage(), e);
        }

        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView"); //$NON-NLS-1$
    }

    protected void removeAppConfigurationStoreCreatorService(
            AppConfigurationStoreCreatorService appConfigurationStoreCreatorService)
    {
        // Clears the reference only if the withdrawn service equals the bound one; the argument
        // must be non-null because equals is called on it.
        if (appConfigurationStoreCreatorService
                .equals(getAppConfigurationStoreCreatorService()))
        {
            setAppConfigurationStoreCreatorService(null);
        }
    }
}
