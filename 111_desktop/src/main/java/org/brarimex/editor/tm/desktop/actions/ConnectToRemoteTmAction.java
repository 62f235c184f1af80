/*
 * Connects a remote translation memory of type "http", "gltm" or "wfa" to a project, driven by a
 * ConnectToRemoteTmActionParameter. checkParameter validates the fields each type needs before
 * longProcess runs. longProcess asks the restrictions service whether remote TMs are allowed, then
 * either shows the returned error or calls proceedConnect. proceedConnect builds and opens a
 * descriptor, checks its locales against the multilingual project, picks the matching bilingual
 * project and adds the TM to its configuration item, then closes the dialog and refreshes the
 * views. If a primary TM already exists, it parks the parameter in the pending pool and shows a
 * warning instead, and ThereIsAllreadyPrimaryTmPreprocessor handles the answer.
 */
package org.brarimex.editor.tm.desktop.actions;

import java.util.Map;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.tm.actions.AbstractTmOpenAction;
import org.brarimex.editor.tm.services.RemoteTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmPriorityProvider;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.tm.services.WfaTmUrlHelper;
import org.brarimex.editor.tm.validation.TmValidator;
import org.brarimex.editor.tm.validation.TmValidatorException;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam.DialogType;
import org.brarimex.foundation.locale.Locale;

public class ConnectToRemoteTmAction extends AbstractTmOpenAction {

    /**
     * Turns the answer to the primary-TM warning into an outcome; the button indexes follow the
     * order of the button array built in openThereIsAllreadyPrimaryTmWarning.
     */
    private static class ThereIsAllreadyPrimaryTmPreprocessor implements ParameterPreprocessor {

        @Override
        public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse)
            throws PendingException {

            ConnectToRemoteTmActionParameter param = (ConnectToRemoteTmActionParameter) parameter;

            ParameterPreprocessorResponse parameterPreprocessorResponse = new ParameterPreprocessorResponse();
            // The message dialog is closed for both handled buttons.
            parameterPreprocessorResponse.setCloseMessageDialog(true);

            switch (dialogResponse.getPressedKey()) {
            // Index 0 is the OK button: setting the flag on the stored parameter lets the primary
            // check in proceedConnect fall through to adding the TM.
            case 0:
                param.setOverwritePrimaryTm(true);
                break;
            case 1:
                // Index 1 is the Close button: nothing is changed and further processing is
                // skipped.
                parameterPreprocessorResponse.setSkipFuther(true);
                break;

            // Any other index is rejected with an exception.
            default:
                throw new ActionServiceException("unsuported pressed key parameter");
            }
            return parameterPreprocessorResponse;
        }

    }

    private static final String CHANGE_PRIMARY_WARNING_VIEWABLE = Messages
        .getString("ConnectToRemoteTmAction.4"); //$NON-NLS-1$;

    protected static final String BAD_CONNECTION_TYPE_PARAMETER = "bad connectionType parameter: %s"; //$NON-NLS-1$

    protected static final String MISSING_API_KEY_VIEWABLE = Messages.getString("ConnectToRemoteTmAction.3"); //$NON-NLS-1$;

    protected static final String MISSING_CONNECTION_TYPE_VIEWABLE = Messages
        .getString("ConnectToRemoteTmAction.1"); //$NON-NLS-1$;

    protected static final String MISSING_NAME_VIEWABLE = Messages.getString("ConnectToRemoteTmAction.2"); //$NON-NLS-1$;

    protected static final String MISSING_URL_VIEWABLE = Messages.getString("ConnectToRemoteTmAction.0"); //$NON-NLS-1$;

    protected static final String TM_CONFIGURATION_ITEM_IS_NULL = "TmConfiguration item is null"; //$NON-NLS-1$

    protected static final String UNKNOWN_REMOTE_TM_TYPE = "%s is unknown remote tm type"; //$NON-NLS-1$

    /**
     * Used by proceedConnect to check that the TM can be added to the configuration item.
     */
    private final TmValidator _tmValidator;

    public ConnectToRemoteTmAction() {
        this(null);
    }

    /**
     * A null argument, as passed by the public constructor, falls back to a new TmValidator.
     */
    protected ConnectToRemoteTmAction(TmValidator tmValidator) {
        _tmValidator = tmValidator == null ? new TmValidator() : tmValidator;
    }

    @Override
    public Class<?> getParameterClass() {
        return ConnectToRemoteTmActionParameter.class;
    }

    /**
     * Looks up the dialog element and closes the dialog whose id the parameter carries.
     */
    private void closeConnectDialog(ConnectToRemoteTmActionParameter param) {
        WuiDialog dialog = (WuiDialog) getWuiElementHolder().getElement(WuiDialog.class);

        String dialogId = param.getDialogId();
        atomicCloseDialog(dialog, dialogId);
    }

    private void closeDialogAndRefreshWindow(ConnectToRemoteTmActionParameter param) {
        closeConnectDialog(param);
        refreshProjectTmPerspective();
        refreshEditor();
    }

    /**
     * Stores the parameter with this command id and the preprocessor in the pending pool, then
     * shows a warning whose OK/Close buttons map to preprocessor keys 0 and 1.
     */
    private void openThereIsAllreadyPrimaryTmWarning(ConnectToRemoteTmActionParameter parameter,
        ProgressActionData progressActionData) {

        String pendingId = getPendingPoolService()
            .addPendingItem(new PendingItemHolder(getCommandId(), parameter, new ThereIsAllreadyPrimaryTmPreprocessor()));

        displayMessage(
            progressActionData,
            new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION, DialogType.WARNING, WuiMessageDialogParam
                .WARNING_TITLE_VIEWABLE, CHANGE_PRIMARY_WARNING_VIEWABLE, new String[] { WuiMessageDialogParam.OK_BUTTON_VIEWABLE,
                                                                                WuiMessageDialogParam.CLOSE_BUTTON_VIEWABLE }));
    }

    /**
     * Runs the whole connect sequence. TmServiceException from any step is rethrown as
     * ActionServiceException carrying its localized message.
     */
    private void proceedConnect(ProgressActionData progressActionData, ConnectToRemoteTmActionParameter param) {

        try {

            ProjectManagerService projectManagerService = getProjectManagerService();
            checkMlProject(param, projectManagerService);

            String mlProjectId = param.getMlProjectId();

            ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
            notifyStart(progressActionData);

            String url = param.getUrl();
            String name = param.getName();

            // Both locales stay null here and are read afterwards from the opened descriptor.
            Locale sourceLocale = null;
            Locale targetLocale = null;

            boolean readOnly = param.isReadOnly();
            boolean selected = param.isSelected();

            // The priority string from the dialog becomes the boolean primary flag of the
            // descriptor.
            boolean primary = TmPriorityProvider.convertToBooleanValue(param.getPriority());

            TmConnectionDescriptor tmDescriptor = null;

            boolean useObfuscatedUrl = false;

            String connectionType = param.getConnectionType();
            // For "http" the cleanup password is always passed; for "gltm" only when
            // isUseCleanupPassword is true, otherwise null.
            if ("http".equals(connectionType)) {
                String cleanupPassword = param.getCleanupPassword();
                tmDescriptor = getTmService().createHttpTmDescriptor(url, name, sourceLocale, targetLocale, readOnly,
                    selected, primary, cleanupPassword, useObfuscatedUrl);
            } else if ("gltm".equals(connectionType)) {
                String cleanupPassword = param.isUseCleanupPassword() ? param.getCleanupPassword() : null;
                tmDescriptor = getTmService().createGlTmDescriptor(url, name, sourceLocale, targetLocale, readOnly,
                    selected, primary, cleanupPassword, useObfuscatedUrl);
            } else if ("wfa".equals(connectionType)) {
                String apiKey = param.getApiKey();
                // For "wfa" the URL in the parameter is ignored and replaced by a connection
                // string built from the API key; checkParameter requires the key and not the URL
                // for this type.
                url = WfaTmUrlHelper.createConnectionString(apiKey);
                tmDescriptor = getTmService().createWfaTmDescriptor(url, name, sourceLocale, targetLocale, readOnly,
                    selected, primary);
            } else {
                // An unrecognised type is thrown as TmServiceException, which the outer catch
                // turns into ActionServiceException.
                throw new TmServiceException(String.format(UNKNOWN_REMOTE_TM_TYPE, connectionType));
            }

            // The result is cast to RemoteTmConnectionDescriptor, so every descriptor created
            // above must open as that type.
            RemoteTmConnectionDescriptor descriptor = (RemoteTmConnectionDescriptor) getTmService().openDescriptor(
                tmDescriptor, true, monitor);

            MlProject mlProject = projectManagerService.getMlProject(mlProjectId);
            // The locale checks run before any configuration item is read or changed.
            checkSourceLocales(mlProject.getSourceLocale(), descriptor.getSourceLocale());

            Locale tmTargetLocale = descriptor.getTargetLocale();
            checkTargetLocales(mlProject.getTargetLocales(), tmTargetLocale);

            // Maps the TM's target locale onto one of the project's target locales; that locale
            // selects the bilingual project that receives the TM.
            Locale suggestedProjectLocale = new ProjectLocalesChecker().findMatchingLocaleInSupportedLocales(
                mlProject.getTargetLocales(), tmTargetLocale);

            BlProject currentBlProject = mlProject.getBlProject(suggestedProjectLocale);

            TmProjectConfigurationItem tmConfigurationItem = (TmProjectConfigurationItem) currentBlProject
                .getProjectConfigurationItem(TmProjectConfigurationItem.class);

            // Without a TM configuration item the TM cannot be added, so the action stops here.
            if (tmConfigurationItem == null) {
                throw new ActionServiceException(TM_CONFIGURATION_ITEM_IS_NULL);
            }

            try {
                // Validation failures are rethrown as ActionServiceException with the validator's
                // localized message.
                _tmValidator.checkAddingTm(tmConfigurationItem, descriptor.getUrl(), descriptor
                    .getDescriptiveLocation(), name);
            } catch (TmValidatorException e) {
                throw new ActionServiceException(e.getLocalizedMessage(), e, true);
            }

            boolean thereIsAlreadyPrimaryTm = tmConfigurationItem.isThereAlreadyPrimaryTm();

            // Example: primary TM, project already has one, overwrite flag false, so the warning
            // is shown and nothing changes; once OK has set the flag, the else branch adds the TM.
            if (descriptor.isPrimary() && thereIsAlreadyPrimaryTm && !param.isOverwritePrimaryTm()) {
                openThereIsAllreadyPrimaryTmWarning(param, progressActionData);
            } else {
                // The TM is added to the item first, then the item is written back to the
                // bilingual project, then the monitor is finished and the UI is updated.
                getTmService().addTm(tmConfigurationItem, descriptor);

                currentBlProject.updateProjectConfigurationItem(tmConfigurationItem);

                monitor.finished();

                closeDialogAndRefreshWindow(param);
            }

        } catch (TmServiceException e) {
            throw new ActionServiceException(e.getLocalizedMessage(), e, true);
        }
    }

    /**
     * Flags the project grid so its TM view is refreshed, then records the grid's new state.
     */
    private void refreshProjectTmPerspective() {
        ProjectGrid projectGrid = (ProjectGrid) getWuiElementHolder().getElement(ProjectGrid.class);
        projectGrid.setProjectTmRefreshNeeded(true);

        createState(projectGrid);
    }

    @Override
    protected void activate(Map<String, Object> map) {
        // Saves the command id from the activation map, which later becomes the pending item's
        // command id.
        saveCommandId(map);
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {

        ConnectToRemoteTmActionParameter param = (ConnectToRemoteTmActionParameter) parameter;
        String connectionType = param.getConnectionType();
        if (StringUtils.isEmpty(connectionType)) {
            throw new ActionServiceException(MISSING_CONNECTION_TYPE_VIEWABLE, true);
        }
        if (!new TmValidator().isValidRemote(connectionType)) {
            throw new ActionServiceException(String.format(BAD_CONNECTION_TYPE_PARAMETER, connectionType));
        }

        // Example: type "wfa" with an empty URL but an API key passes; type "http" with an empty
        // URL fails with the missing-URL message.
        boolean isWfaTm = "wfa".equals(connectionType);

        if (!isWfaTm && StringUtils.isEmpty(param.getUrl())) {
            throw new ActionServiceException(MISSING_URL_VIEWABLE, true);
        }

        if (isWfaTm && StringUtils.isEmpty(param.getApiKey())) {
            throw new ActionServiceException(MISSING_API_KEY_VIEWABLE, true);
        }

        if (StringUtils.isEmpty(param.getName())) {
            throw new ActionServiceException(MISSING_NAME_VIEWABLE, true);
        }

    }

    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        // The parameter comes from the progress data, not from a field, so each run uses the
        // object it was started with.
        ConnectToRemoteTmActionParameter param = (ConnectToRemoteTmActionParameter) progressActionData.getActionParam();

        ObjectHolder<String> errorMessage = new ObjectHolder<String>();
        // When the call returns false, the holder carries the message shown in the error dialog.
        boolean actionAllowed = getTmRestrictionsService().canWorkWithRemoteTm(errorMessage);

        if (actionAllowed) {
            proceedConnect(progressActionData, param);
        } else {
            displaySimpleMessage(param.isDesktop(), progressActionData, DialogType.ERROR, WuiMessageDialogParam
                .ERROR_TITLE_VIEWABLE, errorMessage.getObject());
        }
    }

}
