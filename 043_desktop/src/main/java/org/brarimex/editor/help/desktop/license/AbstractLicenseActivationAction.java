/*
 * Base for license activation actions that end by offering to restart the application.
 * showRestartConfirmationDialog registers the action's parameter as a pending item together with
 * RestartConfirmationPreprocessor, then shows a Yes/No info dialog. When the user answers, the
 * preprocessor either marks that parameter as confirmed or stops further processing. A subclass
 * checks isRestartConfirmed and calls restartApp, which needs the window manager to be bound
 * through the synchronized accessors.
 */
package org.brarimex.editor.help.desktop.license;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.browserwindow.services.WindowManager;
import org.brarimex.editor.commons.utils.SystemUtils;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.services.WuiException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractLicenseActivationAction
        extends AbstractWuiAction
{
    /**
     * Turns the pressed button into a change on the parameter: 0 sets restartConfirmed, 1 skips
     * further processing, and any other index throws PendingException. In both accepted cases the
     * message dialog is closed.
     */
    protected static final class RestartConfirmationPreprocessor
            implements ParameterPreprocessor
    {

        @Override
        public ParameterPreprocessorResponse processParameter(Object parameter,
                DialogResponse dialogResponse) throws PendingException
        {
            // The parameter must be an AbstractHelpActionParameter, the same object given to the
            // PendingItemHolder.
            AbstractHelpActionParameter helpActionParameter = (AbstractHelpActionParameter) parameter;
            ParameterPreprocessorResponse prepocessorParam = new ParameterPreprocessorResponse();
            prepocessorParam.setCloseMessageDialog(true);
            switch (dialogResponse.getPressedKey())
            {
            // "Yes" button
            case 0:
                helpActionParameter.setRestartConfirmed(true);
                break;
            // "No" button
            case 1:
                prepocessorParam.setSkipFuther(true);
                break;
            default:
                throw new PendingException(String.format(
                        "unsuported pressed key parameter: %s", //$NON-NLS-1$
                        dialogResponse.getPressedKey()));
            }
            return prepocessorParam;
        }
    }

    private static final Logger LOG = LoggerFactory
            .getLogger(AbstractLicenseActivationAction.class);

    protected static final String RESTART_APPLICATION_MESSAGE_VIEWABLE = Messages
            .getString("AbstractLicenseActivationAction.1"); //$NON-NLS-1$

    private WindowManager _windowManager;

    /**
     * Constructor for AbstractLicenseActivationAction.
     */
    protected AbstractLicenseActivationAction()
    {
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.brarimex.editor.actions.commons.AbstractWuiAction#getParameterClass()
     */
    @Override
    public Class<?> getParameterClass()
    {
        // LicenseManualActivationAction overrides this with its own parameter class.
        return Object.class;
    }

    private synchronized WindowManager getWindowManager()
    {
        return _windowManager;
    }

    private synchronized void setWindowManager(WindowManager windowManager)
    {
        _windowManager = windowManager;
    }

    protected void addWindowManager(WindowManager service)
    {
        setWindowManager(service);
    }

    protected void removeWindowManager(WindowManager service)
    {
        if (service.equals(getWindowManager()))
        {
            setWindowManager(null);
        }
    }

    /**
     * Requests the restart before closing the windows, then blocks the calling thread for ten
     * seconds while the restart takes place. An interruption ends the wait early and is only
     * logged.
     */
    protected void restartApp()
    {
        SystemUtils.requestApplicationRestart(true);
        getWindowManager().closeAllWindows();

        // Wait while the requested restart takes place
        try
        {
            Thread.sleep(10000);
        }
        catch (InterruptedException e)
        {
            LOG.error(e.getMessage(), e);
        }
    }

    protected void showRestartConfirmationDialog(
            AbstractHelpActionParameter param, ProgressActionData data)
            throws WuiException
    {
        flush(data);
        PendingItemHolder pendingItemHolder = new PendingItemHolder(
                getCommandId(), param, new RestartConfirmationPreprocessor());
        // The pending id is passed to the message dialog, so its answer is routed to the pending
        // item that holds this command id, parameter and preprocessor.
        String pendingId = getPendingPoolService()
                .addPendingItem(pendingItemHolder);
        String title = WuiMessageDialogParam.INFO_TITLE_VIEWABLE;
        String message = RESTART_APPLICATION_MESSAGE_VIEWABLE;
        WuiMessageDialogParam.DialogType dialogType = WuiMessageDialogParam.DialogType.INFO;
        ExecutorCallType callbackType = ExecutorCallType.ACTION;
        // The order of the buttons fixes the pressed-key indices: Yes is 0 and No is 1, matching
        // the switch in RestartConfirmationPreprocessor.
        String[] messageButtons = {
                WuiMessageDialogParam.YES_BUTTON_VIEWABLE,
                WuiMessageDialogParam.NO_BUTTON_VIEWABLE };
        WuiMessageDialogParam messageParam = new WuiMessageDialogParam(
                pendingId, callbackType, dialogType, title, message,
                messageButtons);
        displayMessage(data, messageParam);
    }
}
