/*
 * Reacts to an error reported by the MS Office spellcheck tool. Every request must carry a
 * non-empty error message, and it first closes the progress bar dialog if that dialog is open.
 * When the disable flag is false, the controller registers a pending item that holds this
 * parameter and a preprocessor, then shows an info dialog with the error, a checkbox and OK/Cancel
 * buttons. The preprocessor sets the flag only when OK is pressed with the box ticked. A request
 * carrying the flag turns MS Office spellchecking and spell-as-you-type off in the application
 * configuration and in every editor tab.
 */
package org.brarimex.editor.xliff.mvc.spellcheck;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.spellcheck.services.item.SpellcheckMsOfficeConfigurationItem;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.elements.XliffEditor;

public class MsOfficeToolErrorHandlerController extends AbstractWuiController {

    /**
     * Turns the user's dialog answer into a decision for the pending parameter: either mark it for
     * disabling, or skip further processing.
     */
    private static final class DisableMsOfficeSpellcheckPreprocessor implements ParameterPreprocessor {

        @Override
        public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse)
                throws PendingException {

            // This is the same parameter object that openMsOfficeConnectionErrorDialog stored in
            // the pending item, so setting its flag changes what a later handling of it does.
            MsOfficeToolErrorHandlerParameter param = (MsOfficeToolErrorHandlerParameter) parameter;

            ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();

            // Set before the switch, so the message dialog is closed for both buttons, whatever is
            // decided below.
            preprocessorResponse.setCloseMessageDialog(true);

            // The key indices follow the button array built in openMsOfficeConnectionErrorDialog:
            // OK at index 0, Cancel at index 1.
            switch (dialogResponse.getPressedKey()) {

                // OK button
                case 0:

                    if (dialogResponse.isCheckBoxChecked()) {

                        param.setDisableMsOfficeSpellcheck(true);
                    } else {

                        // OK without ticking the checkbox ends the same way as Cancel: nothing is
                        // disabled.
                        preprocessorResponse.setSkipFuther(true);
                    }

                    break;

                // Cancel button
                case 1:

                    preprocessorResponse.setSkipFuther(true);

                    break;

                default:

                    // Any index other than 0 or 1 fails the pending item with a PendingException
                    // instead of returning a response.
                    throw new PendingException(String.format("unsuported pressed key parameter: %s",
                            dialogResponse.getPressedKey()));
            }

            return preprocessorResponse;
        }
    };

    /**
     * Label text for the dialog's checkbox, read from the resource bundle through Messages.
     */
    public static final String DISABLE_MS_OFFICE_SPELLCHECK_MESSAGE = Messages
            .getString("MsOfficeToolErrorHandlerController.0"); //$NON-NLS-1$

    /**
     * activate rejects a request whose command id does not match this value.
     */
    private static final String COMMAND_ID = "msOfficeToolErrorHandler";

    private static final String EMPTY_ERROR_MESSAGE_PARAMETER = "Error message is empty";

    @Override
    public Class<?> getParameterClass() {

        return MsOfficeToolErrorHandlerParameter.class;
    }

    private void checkParam(MsOfficeToolErrorHandlerParameter param) {

        // Commons Lang isEmpty treats both null and "" as empty, so either one is rejected.
        if (StringUtils.isEmpty(param.getErrorMessage())) {

            // internalHandle declares no throws clause, so this exception must be unchecked; it
            // ends the request before any dialog is touched.
            throw new ControllerServiceException(EMPTY_ERROR_MESSAGE_PARAMETER);
        }
    }

    /**
     * Finds the progress bar's dialog id through the init dialog data collector, and closes and
     * records state only when that dialog is open.
     */
    private void closeProgressBarIfOpened() {

        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

        InitDialogData messageDialogData = getInitDialogDataCollector()
                .getInitDialogData(FrequentDialog.PROGRESSBAR);

        String messageDialogId = messageDialogData.getDialogId();

        if (dialog.isDialogOpened(messageDialogId)) {

            dialog.closeDialog(messageDialogId);
            createState(dialog);
        }
    }

    /**
     * Writes both MS Office flags as false into the current application configuration item and
     * saves it, then mirrors the same two flags on every open sub-editor so open tabs match the
     * saved settings.
     */
    private void disableMsOfficeSpellcheck() {

        ProjectManagerService projectManager = ContextHolder.getContext().getProjectManager();

        UpdatableConfigurationItemHolder currentItemHolder = projectManager
                .getCurrentApplicationConfigurationItemHolder();

        SpellcheckMsOfficeConfigurationItem spellcheckMsOfficeItem = currentItemHolder
                .getProjectConfigurationItem(SpellcheckMsOfficeConfigurationItem.class);

        spellcheckMsOfficeItem.setMsOfficeSpellcheckEnabled(false);
        spellcheckMsOfficeItem.setMsOfficeSpellAsYouType(false);

        currentItemHolder.updateProjectConfigurationItem(spellcheckMsOfficeItem);

        XliffEditor xliffEditor = getWuiElementHolder().getElement(XliffEditor.class);

        xliffEditor.getSubElements().forEach(subXliffEditor -> {

            subXliffEditor.setMsOfficeSpellcheckEnabled(false);
            subXliffEditor.setSpellAsYouType(false);
        });

        createState(xliffEditor);
    }

    private void openMsOfficeConnectionErrorDialog(MsOfficeToolErrorHandlerParameter param) {

        // The returned pending id is passed into the dialog so the user's answer can be routed
        // back to this item, its parameter and its preprocessor.
        String pendingId = getPendingPoolService().addPendingItem(
                new PendingItemHolder(getCommandId(), param, new DisableMsOfficeSpellcheckPreprocessor()));

        // INFO dialog showing the reported error text, with the checkbox labelled by
        // DISABLE_MS_OFFICE_SPELLCHECK_MESSAGE and the OK and Cancel buttons.
        WuiMessageDialogParam dialogParam = new WuiMessageDialogParam(pendingId, ExecutorCallType.CONTROLLER,
                WuiMessageDialogParam.DialogType.INFO,
                WuiMessageDialogParam.INFO_TITLE_VIEWABLE,
                param.getErrorMessage(), true, DISABLE_MS_OFFICE_SPELLCHECK_MESSAGE,
                false, false, 0, 1,
                new String[] { WuiMessageDialogParam.OK_BUTTON_VIEWABLE, WuiMessageDialogParam.CANCEL_BUTTON_VIEWABLE});

        displayMessage(dialogParam);
    }

    @Override
    protected void activate(Map<String, Object> map) {

        validateCommandId(COMMAND_ID, map);
        saveCommandId(map);
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {

        MsOfficeToolErrorHandlerParameter param = (MsOfficeToolErrorHandlerParameter) parameter;

        checkParam(param);

        // Runs before both branches, so the progress bar is closed whether the dialog opens or
        // spellchecking is disabled.
        closeProgressBarIfOpened();

        // Stays false until the preprocessor sets it, so a fresh error report always reaches the
        // dialog branch.
        if (param.isDisableMsOfficeSpellcheck()) {

            disableMsOfficeSpellcheck();
        } else {

            openMsOfficeConnectionErrorDialog(param);
        }

        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
    }
}
