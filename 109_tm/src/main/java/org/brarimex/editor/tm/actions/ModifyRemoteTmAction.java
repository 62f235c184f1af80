/*
 * Edits an existing remote translation-memory connection of a multilingual project, or only tests
 * that it can be opened. longProcess checks remote-TM permission outside test mode. proceed then
 * resolves the project, the BlProject for the TM's target locale and its TM configuration item,
 * looks up the old descriptor by id, builds a new descriptor of the same kind (HTTP, Gl or Wfa)
 * and opens it through the TM service. Outside test mode, checkAddingAndProcessModify validates
 * the result and may stop to show a primary-TM warning; otherwise it updates and saves the
 * configuration and refreshes the UI. In test mode only the dialog receives the success flag.
 */
package org.brarimex.editor.tm.actions;

import java.util.HashMap;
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
import org.brarimex.editor.tm.services.GlTmConnectionDescriptor;
import org.brarimex.editor.tm.services.HttpTmConnectionDescriptor;
import org.brarimex.editor.tm.services.RemoteTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmPriorityProvider;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.tm.services.WfaTmConnectionDescriptor;
import org.brarimex.editor.tm.services.WfaTmUrlHelper;
import org.brarimex.editor.tm.validation.TmValidator;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation.locale.LocaleException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModifyRemoteTmAction extends AbstractTmOpenAction {

    /**
     * Handles the answer to the primary-TM warning opened by openThereIsAllreadyPrimaryTmWarning,
     * where the button array order fixes the key indexes: 0 is OK and 1 is Close. OK closes the
     * dialog and sets overwritePrimaryTm on the stored parameter, so the next
     * checkAddingAndProcessModify pass no longer stops on the warning. Close closes the dialog and
     * marks further processing as skipped. Any other key throws PendingException.
     */
    private static final class ThereIsAllreadyPrimaryTmPreprocessor implements ParameterPreprocessor {

        @Override
        public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse response)
                throws PendingException {
            // The cast holds because the pending item is registered with the action's own
            // ModifyRemoteTmActionParameter, and this same instance is the one mutated below.
            ModifyRemoteTmActionParameter param = (ModifyRemoteTmActionParameter) parameter;
            ParameterPreprocessorResponse result = new ParameterPreprocessorResponse();

            switch (response.getPressedKey()) {
                case 0:
                    result.setCloseMessageDialog(Boolean.TRUE);
                    param.setOverwritePrimaryTm(Boolean.TRUE);
                    break;
                case 1:
                    result.setCloseMessageDialog(Boolean.TRUE);
                    result.setSkipFuther(Boolean.TRUE);
                    break;
                default:
                    throw new PendingException(
                            String.format("unsuported pressed key parameter: %s", response.getPressedKey())); //$NON-NLS-1$
            }

            return result;
        }

    }

    private static final Logger LOG = LoggerFactory.getLogger(ModifyRemoteTmAction.class);

    /**
     * Constants ending in VIEWABLE are localized texts shown to the user; the others are plain
     * format strings for internal errors.
     */
    protected static final String API_KEY_SHOULD_BE_SPECIFIED_VIEWABLE = Messages
            .getString("ModifyRemoteTmAction.2"); //$NON-NLS-1$

    /**
     * The %s placeholder receives the TM id taken from the parameter.
     */
    protected static final String CANT_RETRIEVE_REMOTE_DESCRIPTOR = "Unable to find the existing connection descriptor with id %s"; //$NON-NLS-1$

    protected static final String NULL_NAME_PARAMETER_VIEWABLE = Messages.getString("ModifyRemoteTmAction.1"); //$NON-NLS-1$

    protected static final String TM_CONFIGURATION_ITEM_IS_NULL = "TmConfiguration item is null"; //$NON-NLS-1$

    protected static final String UNKNOWN_REMOTE_TM_TYPE = "%s is unknown remote tm type"; //$NON-NLS-1$

    protected static final String URL_SHOULD_BE_SPECIFIED_VIEWABLE = Messages.getString("ModifyRemoteTmAction.0"); //$NON-NLS-1$

    /**
     * Used only by checkAddingAndProcessModify, i.e. outside test mode, before any change is
     * applied to the configuration.
     */
    private final TmValidator _tmValidator;

    public ModifyRemoteTmAction() {
        // Passing null makes the protected constructor create a default TmValidator.
        this(null);
    }

    /**
     * Lets subclasses inject their own validator; null falls back to a new default one.
     */
    protected ModifyRemoteTmAction(TmValidator tmValidator) {
        _tmValidator = tmValidator != null ? tmValidator : new TmValidator();
    }

    @Override
    public Class<?> getParameterClass() {
        return ModifyRemoteTmActionParameter.class;
    }

    /**
     * The source locale is compared with the descriptor's own source locale, which
     * createRemoteDescriptor copied from the old descriptor. The TM target locale is checked
     * against the project's target locale list.
     */
    private void checkLocales(Locale tmTargetLocale, MlProject mlProject, TmConnectionDescriptor descriptor) {
        checkSourceLocales(mlProject.getSourceLocale(), descriptor.getSourceLocale());
        checkTargetLocales(mlProject.getTargetLocales(), tmTargetLocale);
    }

    /**
     * Returns true only when the edit promotes a non-primary TM to primary and the configuration
     * already reports a primary TM. Example: old primary=false, new primary=true and an existing
     * primary gives true. If the old descriptor was already primary, the result is false and no
     * warning is raised.
     */
    private boolean checkPriority(TmProjectConfigurationItem tmConfigurationItem,
            TmConnectionDescriptor oldConnectionDescriptor, TmConnectionDescriptor descriptor) {

        boolean thereIsSomeOtherPrimaryTm = false;

        if (!oldConnectionDescriptor.isPrimary() && descriptor.isPrimary()) {
            thereIsSomeOtherPrimaryTm = tmConfigurationItem.isThereAlreadyPrimaryTm();
        }
        return thereIsSomeOtherPrimaryTm;
    }

    /**
     * Rebuilds a descriptor of the same concrete type as the old one. Name, read-only, selected
     * and priority come from the parameter, while source and target locales are always copied from
     * the old descriptor, so an edit cannot change the TM's languages. The priority string is
     * turned into the primary flag by TmPriorityProvider.
     */
    private RemoteTmConnectionDescriptor createRemoteDescriptor(ModifyRemoteTmActionParameter param, String url,
            TmConnectionDescriptor oldConnectionDescriptor, boolean isObfuscatedConnection) {

        String name = param.getName();
        Locale sourceLocale = oldConnectionDescriptor.getSourceLocale();
        Locale targetLocale = oldConnectionDescriptor.getTargetLocale();
        boolean readOnly = param.isReadOnly();
        boolean selected = param.isSelected();
        boolean primary = TmPriorityProvider.convertToBooleanValue(param.getPriority());

        boolean useObfuscatedUrl = isObfuscatedConnection;
        TmConnectionDescriptor descriptor;
        if (oldConnectionDescriptor instanceof HttpTmConnectionDescriptor) {

            // For HTTP TMs the cleanup password is always taken from the parameter, even when the
            // url is kept from the old descriptor.
            String cleanupPassword = param.getCleanupPassword();
            descriptor = getTmService().createHttpTmDescriptor(url, name, sourceLocale, targetLocale, readOnly, selected,
                    primary, cleanupPassword, useObfuscatedUrl);

        } else if (oldConnectionDescriptor instanceof GlTmConnectionDescriptor) {

            GlTmConnectionDescriptor glTmDesc = (GlTmConnectionDescriptor) oldConnectionDescriptor;

            boolean useCleanupPassword = isObfuscatedConnection ? glTmDesc.isUseCleanupPassword()
                    : param.isUseCleanupPassword();

            String cleanupPassword = null;
            if (useCleanupPassword) {
                cleanupPassword = isObfuscatedConnection ? glTmDesc.getCleanupPassword() : param.getCleanupPassword();
            }
            boolean encryptConnection = param.isEncryptConnection();
            descriptor = getTmService().createGlTmDescriptor(url, name, sourceLocale, targetLocale, readOnly, selected,
                    primary, encryptConnection, cleanupPassword, useObfuscatedUrl);
        } else if (oldConnectionDescriptor instanceof WfaTmConnectionDescriptor) {

            String wfaUrl = param.getUrl();
            String apiKey = param.getApiKey();

            url = WfaTmUrlHelper.createConnectionString(wfaUrl, apiKey);

            descriptor = getTmService().createWfaTmDescriptor(url, name, sourceLocale, targetLocale, readOnly, selected,
                    primary);
        } else {
            // Any other remote descriptor type is rejected; proceed catches this
            // TmServiceException and rethrows it as an ActionServiceException.
            throw new TmServiceException(
                    String.format(UNKNOWN_REMOTE_TM_TYPE, oldConnectionDescriptor.getClass().getSimpleName()));
        }
        return (RemoteTmConnectionDescriptor) descriptor;
    }

    /**
     * Maps the TM target locale onto the matching entry of the project's supported target locales,
     * then takes the BlProject for that locale. checkBlProject validates it before use.
     */
    private BlProject getBlProject(Locale tmTargetLocale, MlProject mlProject) {
        Locale suggestedProjectLocale = new ProjectLocalesChecker()
                .findMatchingLocaleInSupportedLocales(mlProject.getTargetLocales(), tmTargetLocale);
        BlProject currentBlProject = mlProject.getBlProject(suggestedProjectLocale);

        checkBlProject(currentBlProject);

        return currentBlProject;
    }

    /**
     * Each BlProject is expected to carry a TM configuration item; a missing one aborts the action
     * with an ActionServiceException.
     */
    private TmProjectConfigurationItem getTmProjectConfigurationItem(BlProject currentBlProject) {
        TmProjectConfigurationItem tmConfigurationItem = currentBlProject
                .getProjectConfigurationItem(TmProjectConfigurationItem.class);

        if (tmConfigurationItem == null) {
            throw new ActionServiceException(TM_CONFIGURATION_ITEM_IS_NULL);
        }
        return tmConfigurationItem;
    }

    /**
     * Registers a pending item holding the command id, this same parameter object and the warning
     * preprocessor. The warning dialog then refers to it by pendingId, and its two buttons map to
     * keys 0 and 1 in the preprocessor.
     */
    private void openThereIsAllreadyPrimaryTmWarning(ModifyRemoteTmActionParameter parameter,
            ProgressActionData progressActionData) {
        String pendingId = getPendingPoolService().addPendingItem(
                new PendingItemHolder(getCommandId(), parameter, new ThereIsAllreadyPrimaryTmPreprocessor()));

        displayMessage(progressActionData, new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION,
                WuiMessageDialogParam.DialogType.WARNING, WuiMessageDialogParam.WARNING_TITLE_VIEWABLE,
                Messages.getString("ModifyRemoteTmAction.4"), new String[] { //$NON-NLS-1$
                        WuiMessageDialogParam.OK_BUTTON_VIEWABLE, WuiMessageDialogParam.CLOSE_BUTTON_VIEWABLE }));
    }

    private boolean prepareIsObfuscatedConnection(TmConnectionDescriptor oldConnectionDescriptor) {
        boolean isObfuscatedConnection = false;
        if (oldConnectionDescriptor instanceof HttpTmConnectionDescriptor) {
            HttpTmConnectionDescriptor httpTmConnectionDescriptor = (HttpTmConnectionDescriptor) oldConnectionDescriptor;
            isObfuscatedConnection = httpTmConnectionDescriptor.isUseObfuscatedUrl();
        } else if (oldConnectionDescriptor instanceof GlTmConnectionDescriptor) {
            GlTmConnectionDescriptor glTmConnectionDescriptor = (GlTmConnectionDescriptor) oldConnectionDescriptor;
            isObfuscatedConnection = glTmConnectionDescriptor.isUseObfuscatedUrl();
        }
        return isObfuscatedConnection;
    }

    /**
     * When the flag is set, the stored url of the old descriptor is kept and the url typed in the
     * dialog is ignored.
     */
    private String prepareUrl(ModifyRemoteTmActionParameter param, TmConnectionDescriptor oldConnectionDescriptor,
                              boolean obfuscatedConnection) {

        return obfuscatedConnection ? oldConnectionDescriptor.getUrl() : param.getUrl();
    }

    private void proceed(ProgressActionData data, ModifyRemoteTmActionParameter param, ProcessMonitor monitor) {
        ProjectManagerService projectManagerService = getProjectManagerService();
        // Validates the project id in the parameter before the project is fetched by that id.
        checkMlProject(param, projectManagerService);

        String mlProjectId = param.getMlProjectId();

        Locale tmTargetLocale = Locale.makeLocale(param.getTargetLocale());

        MlProject mlProject = projectManagerService.getMlProject(mlProjectId);

        BlProject currentBlProject = getBlProject(tmTargetLocale, mlProject);

        TmProjectConfigurationItem tmConfigurationItem = getTmProjectConfigurationItem(currentBlProject);

        String tmId = param.getTmId();
        TmConnectionDescriptor oldConnectionDescriptor = tmConfigurationItem.getTmConnectionDescriptorById(tmId);

        // The instanceof test also rejects null, which covers a TM id that is not present in the
        // configuration.
        if (!(oldConnectionDescriptor instanceof RemoteTmConnectionDescriptor)) {
            throw new ActionServiceException(String.format(CANT_RETRIEVE_REMOTE_DESCRIPTOR, tmId));
        }

        // In test mode the url and API-key presence checks are skipped, just as checkParameter
        // skips the name and locale checks.
        if (!param.isTest()) {
            validateConnectionDescriptor(oldConnectionDescriptor, param);
        }

        boolean isObfuscatedConnection = prepareIsObfuscatedConnection(oldConnectionDescriptor);
        String url = prepareUrl(param, oldConnectionDescriptor, isObfuscatedConnection);

        try {
            RemoteTmConnectionDescriptor remoteDescriptor = createRemoteDescriptor(param, url, oldConnectionDescriptor, isObfuscatedConnection);

            // The reconnect decision compares the new and old descriptors. It is used both when
            // opening the descriptor and later by connectToTmsIfNeeded.
            boolean tmReconnectNeeded = getTmService().isTmReconnectNeeded(remoteDescriptor, oldConnectionDescriptor);
            TmOptionsConfigurationItem tmOptionsItem = mlProject
                    .getProjectConfigurationItem(TmOptionsConfigurationItem.class);
            RemoteTmConnectionDescriptor descriptor = (RemoteTmConnectionDescriptor) getTmService()
                    .openDescriptor(remoteDescriptor, tmReconnectNeeded, monitor, tmOptionsItem);

            // Test mode stops here once the descriptor has opened, so the configuration, the
            // project and the UI stay unchanged.
            if (!param.isTest()) {
                String descriptiveLocation = oldConnectionDescriptor.getDescriptiveLocation();
                checkAddingAndProcessModify(data, param, monitor, tmTargetLocale, mlProject, currentBlProject,
                        tmConfigurationItem, tmId, oldConnectionDescriptor, url, descriptiveLocation, tmReconnectNeeded,
                        descriptor);
            }

        } catch (TmServiceException | ActionServiceException e) {
            // Failures from opening, validation or the update itself deselect the old descriptor
            // before being rethrown as one ActionServiceException that carries the original as its
            // cause.
            oldConnectionDescriptor.setSelected(false);

            throw new ActionServiceException(e.getLocalizedMessage(), e, true);
        }

    }

    /**
     * Order matters here: the TM is replaced in the configuration item, TMs are reconnected if
     * needed, and only then is the item written back to the BlProject. After that the monitor is
     * finished and the UI is refreshed. longProcess calls monitor.finished() again in its finally
     * block.
     */
    private void processModify(ModifyRemoteTmActionParameter param, ProcessMonitor monitor,
            BlProject currentBlProject, TmProjectConfigurationItem tmConfigurationItem, String tmId,
            boolean tmReconnectNeeded, TmConnectionDescriptor descriptor) {
        TmOptionsConfigurationItem tmOptionsItem = currentBlProject.getMlProject()
                .getProjectConfigurationItem(TmOptionsConfigurationItem.class);
        getTmService().updateTm(tmConfigurationItem, tmId, descriptor, tmOptionsItem);

        connectToTmsIfNeeded(tmConfigurationItem, tmReconnectNeeded, tmOptionsItem);

        currentBlProject.updateProjectConfigurationItem(tmConfigurationItem);
        monitor.finished();
        wuiProcessing(param);
    }

    private void removeDialog(ModifyRemoteTmActionParameter parameter) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        String dialogId = parameter.getDialogId();
        atomicCloseDialog(dialog, dialogId);
    }

    private void updateDialogWithTestResult(ProgressActionData data, ModifyRemoteTmActionParameter param,
            boolean testSuccess) {
        // The dialog receives testMode=true and the boolean outcome under the keys testMode and
        // testSuccess. The state is then recorded and flushed to the client.
        Map<String, Object> updateDialogMap = new HashMap<>();
        updateDialogMap.put("testMode", Boolean.TRUE); //$NON-NLS-1$
        updateDialogMap.put("testSuccess", testSuccess); //$NON-NLS-1$

        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        String dialogId = param.getDialogId();
        dialog.updateDialog(dialogId, updateDialogMap);
        createState(dialog);
        flush(data);
    }

    private void validateConnectionDescriptor(TmConnectionDescriptor oldConnectionDescriptor,
            ModifyRemoteTmActionParameter param) {
        // Non-Wfa TMs need a url and Wfa TMs need an API key. The Wfa url is not checked here,
        // though createRemoteDescriptor still uses it.
        boolean isWfaTm = oldConnectionDescriptor instanceof WfaTmConnectionDescriptor;

        if (!isWfaTm && StringUtils.isEmpty(param.getUrl())) {
            throw new ActionServiceException(URL_SHOULD_BE_SPECIFIED_VIEWABLE, true);
        }

        if (isWfaTm && StringUtils.isEmpty(param.getApiKey())) {
            throw new ActionServiceException(API_KEY_SHOULD_BE_SPECIFIED_VIEWABLE, true);
        }
    }

    /**
     * The name must be non-empty. The target locale is parsed only to validate it, and a
     * LocaleException is wrapped in an ActionServiceException.
     */
    private void validateOtherParameters(ModifyRemoteTmActionParameter param) {
        if (StringUtils.isEmpty(param.getName())) {
            throw new ActionServiceException(NULL_NAME_PARAMETER_VIEWABLE, true);
        }

        try {
            Locale.makeLocale(param.getTargetLocale());
        } catch (LocaleException e) {
            throw new ActionServiceException(e);
        }
    }

    /**
     * Marks the project grid for a TM refresh and records its state, then closes the edit dialog
     * and refreshes the editor.
     */
    private void wuiProcessing(ModifyRemoteTmActionParameter param) {
        ProjectGrid projectGrid = getWuiElementHolder().getElement(ProjectGrid.class);

        projectGrid.setProjectTmRefreshNeeded(true);

        createState(projectGrid);

        // Closes the edit dialog identified by the dialog id in the parameter.
        removeDialog(param);

        refreshEditor();
    }

    @Override
    protected void activate(Map<String, Object> map) {
        saveCommandId(map);
    }

    /**
     * Protected step run only outside test mode, after the new descriptor has opened. The
     * validator, the locale checks and the priority check run in that order, and any of them can
     * throw before the configuration is touched.
     */
    protected void checkAddingAndProcessModify(ProgressActionData data, ModifyRemoteTmActionParameter param,
            ProcessMonitor monitor, Locale tmTargetLocale, MlProject mlProject, BlProject currentBlProject,
            TmProjectConfigurationItem tmConfigurationItem, String tmId,
            TmConnectionDescriptor oldConnectionDescriptor, String url, String descriptiveLocation,
            boolean tmReconnectNeeded, RemoteTmConnectionDescriptor descriptor) {
        _tmValidator.checkAddingTm(tmConfigurationItem, url, descriptiveLocation, param.getName(), tmId);

        checkLocales(tmTargetLocale, mlProject, descriptor);

        boolean thereIsSomeOtherPrimaryTm = checkPriority(tmConfigurationItem, oldConnectionDescriptor, descriptor);

        boolean processModify = true;
        // Example: new descriptor primary, another primary already present and overwrite not yet
        // confirmed leads to the warning and no update. After OK in the warning,
        // overwritePrimaryTm is true and the update goes ahead.
        if (descriptor.isPrimary() && thereIsSomeOtherPrimaryTm && !param.isOverwritePrimaryTm()) {
            openThereIsAllreadyPrimaryTmWarning(param, data);
            processModify = false;
        }

        if (processModify) {
            processModify(param, monitor, currentBlProject, tmConfigurationItem, tmId, tmReconnectNeeded, descriptor);
        }
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        // Name and target-locale validation runs only outside test mode, so a test can be run on a
        // partly filled dialog.
        ModifyRemoteTmActionParameter param = (ModifyRemoteTmActionParameter) parameter;
        if (!param.isTest()) {
            validateOtherParameters(param);
        }
    }

    @Override
    protected void longProcess(ProgressActionData data) throws ActionServiceException {
        // Outside test mode, a failed remote-TM restriction check shows an error dialog instead of
        // throwing. In test mode the check is bypassed. An ActionServiceException from proceed is
        // rethrown in real mode but only logged in test mode, where testSuccess stays false.
        ModifyRemoteTmActionParameter param = (ModifyRemoteTmActionParameter) data.getActionParam();

        // Handed to canWorkWithRemoteTm; its content is shown in the error dialog when that check
        // fails.
        ObjectHolder<String> errorMessage = new ObjectHolder<>();
        boolean testSuccess = false;

        if (!param.isTest() && !getTmRestrictionsService().canWorkWithRemoteTm(errorMessage)) {
            displaySimpleMessage(data, WuiMessageDialogParam.DialogType.ERROR,
                    WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, errorMessage.getObject());
        } else {
            ProcessMonitor monitor = createDefaultProcessMonitor(data);
            notifyStart(data);
            try {
                proceed(data, param, monitor);
                // Reached only when proceed returns without throwing, which in test mode means the
                // descriptor opened successfully.
                testSuccess = true;
            } catch (ActionServiceException e) {
                if (param.isTest()) {
                    LOG.error(e.getMessage(), e);
                } else {
                    throw e;
                }
            } finally {
                // Runs on success and on any failure. In test mode the dialog therefore always
                // gets a result, false when any exception left proceed.
                monitor.finished();
                if (param.isTest()) {
                    updateDialogWithTestResult(data, param, testSuccess);
                }
            }
        }
    }

}
