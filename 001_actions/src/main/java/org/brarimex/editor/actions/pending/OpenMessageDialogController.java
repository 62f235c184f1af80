/*
 * Shows a message dialog with server-described buttons and turns a button press into a UI
 * follow-up. A request is first validated, and the duplicate-shortcut warning setting may then
 * mark it as already answered. An unanswered request is stored in the pending pool with a
 * WarningPreprocessor and shown as a dialog. The preprocessor writes the pressed button into that
 * same stored parameter object, so later handling takes the answered branch. There, if the chosen
 * button names a uiMethodAfter, the shared WuiMessageResponse is filled with that method and a
 * perspective or opened-dialog target, and recorded as a state.
 */
package org.brarimex.editor.actions.pending;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.elements.WuiMessageResponse;
import org.brarimex.editor.wui.elements.perspective.WuiPerspective;
import org.brarimex.editor.wui.elements.perspective.WuiPerspectiveCollector;

public class OpenMessageDialogController extends AbstractWuiController {

    /**
     * The only non-empty doNotWarnMeAgainType that checkParameters accepts and the only one
     * prepareDoNotWarnMeAgain acts on.
     */
    private static final String SHOW_DUPLICATE_SHORTCUT_WARN = "showDuplicateShortcutWarn";

    /**
     * Converts a dialog response into the chosen button on the stored OpenMessageDialogParameters;
     * the cast assumes the pending item was built by openWarningDialog.
     */
    private static final class WarningPreprocessor implements
            ParameterPreprocessor {

        @Override
        public ParameterPreprocessorResponse processParameter(
                Object parameter, DialogResponse dialogResponse)
                throws PendingException {
            OpenMessageDialogParameters param = (OpenMessageDialogParameters) parameter;
            // Copied before the key check, so the checkbox state is stored even when the key is
            // then rejected; prepareDoNotWarnMeAgain reads it to turn the warning off.
            param.setDoNotWarnAgain(dialogResponse.isCheckBoxChecked());
            int pressedKey = dialogResponse.getPressedKey();
            // The pressed key is an index into the button array, in the same order as the names
            // shown. With three buttons, keys 0, 1 and 2 pass, while -1 or 3 throw
            // PendingException.
            if ((pressedKey < 0) || (pressedKey >= param
                    .getButtonDescriptions().length)) {

                throw new PendingException(
                        String.format("unsuported pressed key parameter: %s",
                                new Object[] { Integer.valueOf(pressedKey) }));
            }

            // The response asks for the message dialog to close, and the parameter is marked
            // answered with the chosen description as its server button.
            ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();
            preprocessorResponse.setCloseMessageDialog(true);
            param.setMessageButtonClicked(true);
            param.setServerButtonDescription(param.getButtonDescriptions()[pressedKey]);

            return preprocessorResponse;
        }
    }

    @Override
    public Class<?> getParameterClass() {
        return OpenMessageDialogParameters.class;
    }

    /**
     * Each failure throws ControllerServiceException, and the first failing check wins. Buttons
     * must form a non-empty array with no null entry, each must be named, and none may name both
     * targets. Dialog type, title and message are required, and the warn type must be empty or the
     * duplicate-shortcut value.
     */
    private void checkParameters(OpenMessageDialogParameters param) {
        if ((param.getButtonDescriptions() == null)
                || (param.getButtonDescriptions().length == 0)) {
            throw new ControllerServiceException("bad buttonDescriptions parameter");
        }

        for (ButtonDescription bd : param.getButtonDescriptions()) {
            if (bd == null) {
                throw new ControllerServiceException("bad buttonDescriptions parameter");
            }

            if (StringUtils.isEmpty(bd.getButtonName())) {
                throw new ControllerServiceException("bad buttonName parameter",
                        false);
            }

            if ((StringUtils.isNotEmpty(bd.getAffectedPerspective()))
                    && (StringUtils.isNotEmpty(bd
                            .getAffectedDialogId()))) {

                throw new ControllerServiceException(
                        "you can't set both affectedPerspective and affectedDialogId",
                        false);
            }

        }

        if (param.getDialogType() == null) {
            throw new ControllerServiceException("bad dialogType parameter",
                    false);
        }

        if (StringUtils.isEmpty(param.getTitle())) {
            throw new ControllerServiceException("bad title parameter");
        }

        if (StringUtils.isEmpty(param.getMessage())) {
            throw new ControllerServiceException("bad message parameter",
                    false);
        }

        String doNotWarnMeAgainType = param.getDoNotWarnMeAgainType();
        if ((StringUtils.isNotEmpty(doNotWarnMeAgainType))
                && (!doNotWarnMeAgainType.equals(SHOW_DUPLICATE_SHORTCUT_WARN))) {

            throw new ControllerServiceException(
                    "bad doNotWarnMeAgainType parameter");
        }

        // Only an answered request needs a server button, and that button is rejected when
        // perspective, dialog id and uiMethodAfter are all set.
        if (param.isMessageButtonClicked()) {
            if (param.getServerButtonDescription() == null) {
                throw new ControllerServiceException(
                        "bad serverButtonDescription parameter");
            }

            ButtonDescription serverButtonDescription = param.getServerButtonDescription();

            if ((StringUtils.isNotEmpty(serverButtonDescription
                    .getAffectedPerspective()))
                    && (StringUtils.isNotEmpty(serverButtonDescription
                            .getAffectedDialogId()))
                    && (StringUtils.isNotEmpty(serverButtonDescription
                            .getUiMethodAfter()))) {

                throw new ControllerServiceException(
                        "both affectedPerspective and affectedDialogId are set");
            }
        }
    }

    /**
     * The pending item is registered before the dialog is displayed, so the returned pendingId can
     * travel with the dialog. A button press can then be matched back to this parameter, the
     * command id and the preprocessor.
     */
    private void openWarningDialog(OpenMessageDialogParameters parameter) {
        String pendingId = getPendingPoolService()
                .addPendingItem(
                        new PendingItemHolder(getCommandId(), parameter,
                                new WarningPreprocessor()));

        // Names are copied in array order, so each name's index equals the pressed key that
        // WarningPreprocessor later receives.
        String[] buttonNames = new String[(parameter.getButtonDescriptions()).length];
        int currentIndex = 0;
        for (ButtonDescription buttonDescription : parameter
                .getButtonDescriptions()) {
            buttonNames[(currentIndex++)] = buttonDescription.getButtonName();
        }

        Integer closeMessageButtonId = parameter.getCloseMessageButtonId();

        // Without an explicit close button the last button closes the dialog.
        if (closeMessageButtonId == null) {
            // checkParameters guarantees at least one button, so this default is never negative:
            // with three buttons it is 2, and with one it is 0.
            closeMessageButtonId = (buttonNames.length - 1);
        }

        // The checkbox appears only when a warn type is set. It always starts unchecked, and focus
        // is enabled using the focus id taken from the parameter.
        boolean showcheckbox = StringUtils.isNotEmpty(parameter
                .getDoNotWarnMeAgainType());

        boolean checkboxchecked = false;
        boolean enableFocus = true;

        displayMessage(new WuiMessageDialogParam(pendingId,
                ExecutorCallType.CONTROLLER, parameter.getDialogType(),
                parameter.getTitle(), parameter.getMessage(), showcheckbox,
                checkboxchecked, enableFocus, parameter.getFocusId(),
                closeMessageButtonId.intValue(), buttonNames));
    }

    /**
     * Reads the warnings item of the current application's configuration only when a warn type is
     * set. If the duplicate-shortcut warning is already off, the branch below answers the request
     * without any dialog.
     */
    private void prepareDoNotWarnMeAgain(OpenMessageDialogParameters param) {
        String doNotWarnMeAgainType = param.getDoNotWarnMeAgainType();

        if (StringUtils.isNotEmpty(doNotWarnMeAgainType)) {
            ProjectManagerService projectManager = ContextHolder.getContext().getProjectManager();
            UpdatableConfigurationItemHolder currentApplicationItemHolder = projectManager
                    .getCurrentApplicationConfigurationItemHolder();
            WarningsConfigurationItem warningsItem = currentApplicationItemHolder
                    .getProjectConfigurationItem(WarningsConfigurationItem.class);
            if (doNotWarnMeAgainType.equals(SHOW_DUPLICATE_SHORTCUT_WARN)) {
                // Warning disabled: act as if the first button was pressed.
                if (!warningsItem.isShowDuplicateShortcutWarn()) {
                    param.setMessageButtonClicked(true);
                    param.setServerButtonDescription(param
                            .getButtonDescriptions()[0]);
                } else if (param.isDoNotWarnAgain()) {
                    warningsItem.setShowDuplicateShortcutWarn(false);
                    currentApplicationItemHolder
                            .updateProjectConfigurationItem(warningsItem);
                }
            }
        }
    }

    /**
     * Saves the command id from the activation map; openWarningDialog later attaches getCommandId
     * to each pending item.
     */
    protected void activate(Map<String, Object> map) {
        saveCommandId(map);
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {
        OpenMessageDialogParameters param = (OpenMessageDialogParameters) parameter;
        // Validation runs before prepareDoNotWarnMeAgain, so a disabled warning cannot mark a
        // malformed request as answered, and the button array is known to be non-empty when index
        // 0 is read there.
        checkParameters(param);
        prepareDoNotWarnMeAgain(param);

        // An unanswered request only opens the dialog. An answered one whose button has no
        // uiMethodAfter produces no state at all, just the empty view.
        if (!param.isMessageButtonClicked()) {
            openWarningDialog(param);
        } else {
            ButtonDescription serverButtonDescription = param
                    .getServerButtonDescription();
            String uiMethodAfter = serverButtonDescription.getUiMethodAfter();

            if (StringUtils.isNotEmpty(uiMethodAfter)) {
                WuiMessageResponse messageResponse = getWuiElementHolder()
                        .getElement(WuiMessageResponse.class);

                messageResponse.setUiMethodAfter(uiMethodAfter);

                String affectedPerspective = serverButtonDescription
                        .getAffectedPerspective();
                String affectedDialogId = serverButtonDescription
                        .getAffectedDialogId();
                // A perspective target takes precedence. A dialog target must name a dialog
                // currently open on the shared WuiDialog, or handling fails. A button with a
                // uiMethodAfter but neither target throws a ControllerServiceException without a
                // message.
                if (StringUtils.isNotEmpty(affectedPerspective)) {
                    WuiPerspectiveCollector collector = getWuiElementHolder()
                            .getElement(WuiPerspectiveCollector.class);
                    WuiPerspective perspective = collector
                            .getPerspective(affectedPerspective);
                    messageResponse
                            .setAffectedPerspective(perspective);
                } else if (StringUtils
                        .isNotEmpty(affectedDialogId)) {
                    WuiDialog dialog = getWuiElementHolder()
                            .getElement(WuiDialog.class);
                    InitDialogData initDialogData = dialog
                            .getOpenedDialogProperties(affectedDialogId);
                    if (initDialogData == null) {
                        throw new ControllerServiceException(
                                "not opened dialog with dialogId:"
                                        + affectedDialogId);
                    }
                    messageResponse.setAffectedDialog(initDialogData);
                } else {
                    throw new ControllerServiceException();
                }
                createState(messageResponse);
            }
        }
        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
    }
}
