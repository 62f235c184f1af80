/*
 * Restores the preferences shown in the preferences dialog from a DEFAULT or FACTORY source, after
 * asking the user to confirm. A request without forceRestore registers a pending item that holds
 * the command id, the parameter object and a preprocessor, and then shows a yes/no warning. The
 * preprocessor turns the answer into forceRestore or a skip. With forceRestore set, the restore
 * source's preferences are loaded and pushed into the preferences dialog with a restore flag.
 */
package org.brarimex.editor.preferences.mvc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.preferences.services.PreferencesType;
import org.brarimex.editor.preferences.services.TransformerGetPreferencesConfiguration;
import org.brarimex.editor.project.services.ConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;

public class RestorePreferencesController extends AbstractPreferencesDialogController {

    /**
     * Maps the pressed button of the confirmation dialog onto the stored parameter object.
     */
    private static final class AreYouSurePreprocessor implements ParameterPreprocessor {

        @Override
        public ParameterPreprocessorResponse processParameter(Object parameter,
                                                              DialogResponse dialogResponse)
                                                                                             throws PendingException {
            RestorePreferencesParameters param = (RestorePreferencesParameters) parameter;
            ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();
            // Set before the switch, so for both known answers the message dialog is closed.
            preprocessorResponse.setCloseMessageDialog(true);

            switch (dialogResponse.getPressedKey()) {
            // Marks the parameter as confirmed so that handling it takes the restore branch of
            // internalHandle.
            case 0: // yes
                param.setForceRestore(true);
                break;
            case 1: // no
                // Asks that the pending command not be carried further, so nothing is restored.
                preprocessorResponse.setSkipFuther(true);
                break;
            // Any key index other than 0 or 1 is an error rather than being treated as a refusal.
            default:
                throw new PendingException(String.format("unsuported pressed key parameter: %s",
                                                         dialogResponse.getPressedKey()));
            }

            return preprocessorResponse;
        }

    }

    private static final String RESTORE = "restore";

    /**
     * Confirmation text read from the message bundle under key RestorePreferencesController.0.
     */
    protected final static String ARE_YOU_SURE_MESSAGE_VIEWABLE = Messages.getString("RestorePreferencesController.0"); //$NON-NLS-1$

    @Override
    public Class<?> getParameterClass() {
        return RestorePreferencesParameters.class;
    }

    /**
     * Both type strings must parse. The target type may be anything but FACTORY, so DUMMY passes
     * here, unlike in the initialize controller. The restore source may be anything but USER.
     * These checks run on every request, confirmed or not.
     */
    private void checkParams(RestorePreferencesParameters param) {
        PreferencesType preferencesType;
        try {
            preferencesType = PreferencesType.parse(param.getPreferencesType());
        } catch (IllegalArgumentException e) {
            throw new ControllerServiceException("No PreferencesType with specified text was found.", e);
        }

        if (preferencesType == PreferencesType.FACTORY) {
            throw new ControllerServiceException("Invalid preferencesType. It should be DEFAULT or USER");
        }

        PreferencesType restoreType;
        try {
            restoreType = PreferencesType.parse(param.getRestoreType());
        } catch (IllegalArgumentException e) {
            throw new ControllerServiceException("No PreferencesType with specified text was found.", e);
        }

        if (restoreType == PreferencesType.USER) {
            throw new ControllerServiceException("Invalid preferencesType. It should be DEFAULT or FACTORY");
        }

    }

    /**
     * The pending id links the warning's Yes and No buttons, at indexes 0 and 1, to the stored
     * item, and CONTROLLER marks the answer as routed back to a controller.
     */
    private void openAreYouSureDialog(RestorePreferencesParameters param) {
        String pendingId = getPendingPoolService().addPendingItem(new PendingItemHolder(getCommandId(),
                                                                                        param,
                                                                                        new AreYouSurePreprocessor()));

        displayMessage(
                       new WuiMessageDialogParam(pendingId, ExecutorCallType.CONTROLLER,
                                                 WuiMessageDialogParam.DialogType.WARNING,
                                                 WuiMessageDialogParam.WARNING_TITLE_VIEWABLE,
                                                 ARE_YOU_SURE_MESSAGE_VIEWABLE,
                                                 new String[] { WuiMessageDialogParam.YES_BUTTON_VIEWABLE,
                                                         WuiMessageDialogParam.NO_BUTTON_VIEWABLE }));
    }

    /**
     * The configuration is built from the restore source and never carries project data, while the
     * list is requested for the dialog's type. For target USER and source DEFAULT, the DEFAULT
     * items are returned as a list for USER.
     */
    private List<Object> providePreferenceList(PreferencesType preferencesType,
                                               PreferencesType contentType, ConfigurationItemHolder itemHolder) {

        TransformerGetPreferencesConfiguration config =

                                                      TransformerGetPreferencesConfiguration
                                                                                            .prepareConfigWithoutOpenedProjectData(contentType,
                                                                                                                                   itemHolder);

        return getPreferencesTransformerService().getPreferences(config, preferencesType);
    }

    private void updatePreferencesDialog(List<Object> preferenceList) {
        // Uses the shared preferences dialog data from the collector, not data from the request.
        InitDialogData initDialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.PREFERENCES);

        Map<String, Object> result = new HashMap<>();
        result.put("status", "ok");
        result.put("result", preferenceList);
        // The restore flag together with status "ok" and the new list lets the dialog tell a
        // restore apart from its initial fill.
        result.put(RESTORE, Boolean.TRUE);

        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        updateDialog(dialog, result, initDialogData);
        createState(dialog);
    }

    @Override
    protected void activate(Map<String, Object> map) {
        validateCommandId("restorePreferences", map);
        saveCommandId(map);
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {
        RestorePreferencesParameters param = (RestorePreferencesParameters) parameter;
        checkParams(param);

        // The first pass only asks for confirmation and returns the empty model at once; the
        // restore itself happens only when forceRestore is true.
        if (!param.isForceRestore()) {
            openAreYouSureDialog(param);
        } else {
            // Both strings were already parsed successfully in checkParams.
            PreferencesType restoreType = PreferencesType.parse(param.getRestoreType());
            PreferencesType preferencesType = PreferencesType.parse(param.getPreferencesType());
            // The item holder is chosen by the restore source, not by the dialog's own type.
            ConfigurationItemHolder itemHolder = provideItemHolder(restoreType);
            List<Object> preferenceList =
                                        providePreferenceList(preferencesType, restoreType, itemHolder);

            updatePreferencesDialog(preferenceList);
        }

        return new ModelAndView(new HashMap<>(0), "simpleWuiView");
    }
}
