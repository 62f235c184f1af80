/*
 * Edits an existing remote translation-memory connection of a multilingual project, or in test
 * mode only checks that the edited connection opens. longProcess checks the remote-TM restrictions
 * first. proceed then resolves the BlProject for the TM's target locale and looks up the old
 * descriptor by id. It builds a replacement of the same kind (HTTP, Gl or Wfa) and opens it
 * through the TM service. Outside test mode, checkAddingAndProcessModify validates the result and
 * either stores it or first asks the user to confirm replacing another primary TM.
 */
package org.brarimex.editor.tm.desktop.actions;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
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
import org.brarimex.editor.tm.services.GlTmConnectionDescriptor;
import org.brarimex.editor.tm.services.HttpTmConnectionDescriptor;
import org.brarimex.editor.tm.services.RemoteTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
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

public class ModifyRemoteTmAction extends AbstractTmOpenAction {

    /**
     * Handles the answer to the primary-TM warning, whose buttons are OK then Close. Key 0 closes
     * the dialog and sets overwritePrimaryTm on the shared parameter, so a later pass through
     * checkAddingAndProcessModify skips the warning. Key 1 closes the dialog and sets
     * setSkipFuther. Any other key is rejected.
     */
    private static class ThereIsAllreadyPrimaryTmPreprocessor implements ParameterPreprocessor {

        @Override
        public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse) throws PendingException {
            ModifyRemoteTmActionParameter param = (ModifyRemoteTmActionParameter) parameter;
            ParameterPreprocessorResponse parameterPreprocessorResponse = new ParameterPreprocessorResponse();
            switch (dialogResponse.getPressedKey()) {
            case 0:
                parameterPreprocessorResponse.setCloseMessageDialog(true);
                param.setOverwritePrimaryTm(true);
                break;
            case 1:
                parameterPreprocessorResponse.setCloseMessageDialog(true);
                parameterPreprocessorResponse.setSkipFuther(true);
                break;
            default:
                throw new ActionServiceException("unsuported pressed key parameter");
            }
            return parameterPreprocessorResponse;
        }
    }

    private static final Log LOG = LogFactory.getLog(ModifyRemoteTmAction.class);

    /**
     * The _VIEWABLE texts are looked up through Messages.getString once, when the class is
     * initialised; the other constants are plain format strings.
     */
    protected static final String API_KEY_SHOULD_BE_SPECIFIED_VIEWABLE = Messages.getString("ModifyRemoteTmAction.2");

    /**
     * Takes one argument, the TM id; UNKNOWN_REMOTE_TM_TYPE takes the old descriptor's simple
     * class name.
     */
    protected static final String CANT_RETRIEVE_REMOTE_DESCRIPTOR = "Unable to find the existing connection descriptor with id %s";

    protected static final String NULL_NAME_PARAMETER_VIEWABLE = Messages.getString("ModifyRemoteTmAction.1");

    protected static final String TM_CONFIGURATION_ITEM_IS_NULL = "TmConfiguration item is null";

    protected static final String UNKNOWN_REMOTE_TM_TYPE = "%s is unknown remote tm type";

    protected static final String URL_SHOULD_BE_SPECIFIED_VIEWABLE = Messages.getString("ModifyRemoteTmAction.0");

    /**
     * Decides whether the edited TM may be added to the configuration item. When none is injected
     * through the protected constructor, a new TmValidator is used.
     */
    private final TmValidator _tmValidator;

    public ModifyRemoteTmAction() {
        this(null);
    }

    protected ModifyRemoteTmAction(TmValidator tmValidator) {
        _tmValidator = tmValidator == null ? new TmValidator() : tmValidator;
    }

    @Override
    public Class<?> getParameterClass() {
        return ModifyRemoteTmActionParameter.class;
    }

    /**
     * The source check compares the project with the descriptor. The target check uses the locale
     * from the parameter, not the descriptor's, against all project target locales.
     */
    private void checkLocales(Locale tmTargetLocale, MlProject mlProject, TmConnectionDescriptor descriptor) {
        checkSourceLocales(mlProject.getSourceLocale(), descriptor.getSourceLocale());
        checkTargetLocales(mlProject.getTargetLocales(), tmTargetLocale);
    }

    /**
     * Returns true only when a non-primary TM is being made primary and the configuration item
     * already reports a primary TM. For example, old primary=false, new primary=true with an
     * existing primary gives true. Re-saving a TM that was already primary gives false, so no
     * warning appears.
     */
    private boolean checkPriority(TmProjectConfigurationItem tmConfigurationItem, TmConnectionDescriptor oldConnectionDescriptor, TmConnectionDescriptor descriptor) {
        boolean thereIsSomeOtherPrimaryTm = false;
        if (!oldConnectionDescriptor.isPrimary() && descriptor.isPrimary()) {
            thereIsSomeOtherPrimaryTm = tmConfigurationItem.isThereAlreadyPrimaryTm();
        }
        return thereIsSomeOtherPrimaryTm;
    }

    /**
     * Builds a descriptor of the same concrete type as the old one. Name, read-only, selected and
     * priority come from the parameter, but both locales are always copied from the old
     * descriptor, so an edit cannot change them. Any other type raises TmServiceException, which
     * proceed converts after deselecting the old descriptor.
     */
    private RemoteTmConnectionDescriptor createRemoteDescriptor(ModifyRemoteTmActionParameter param, String url, TmConnectionDescriptor oldConnectionDescriptor,
            boolean isObfuscatedConnection) {
        String name = param.getName();
        Locale sourceLocale = oldConnectionDescriptor.getSourceLocale();
        Locale targetLocale = oldConnectionDescriptor.getTargetLocale();
        boolean readOnly = param.isReadOnly();
        boolean selected = param.isSelected();
        boolean primary = TmPriorityProvider.convertToBooleanValue(param.getPriority());
        boolean useObfuscatedUrl = isObfuscatedConnection;
        Object result;
        if (oldConnectionDescriptor instanceof HttpTmConnectionDescriptor) {
            String cleanupPassword = param.getCleanupPassword();
            result = getTmService().createHttpTmDescriptor(url, name, sourceLocale, targetLocale, readOnly,
                    selected, primary, cleanupPassword, useObfuscatedUrl);

        } else if (oldConnectionDescriptor instanceof GlTmConnectionDescriptor) {
            boolean useCleanupPassword;
            if (isObfuscatedConnection) {
                useCleanupPassword = ((GlTmConnectionDescriptor) oldConnectionDescriptor).isUseCleanupPassword();
            } else {
                useCleanupPassword = param.isUseCleanupPassword();
            }
            String cleanupPassword = null;
            if (useCleanupPassword) {
                if (isObfuscatedConnection) {
                    cleanupPassword = ((GlTmConnectionDescriptor) oldConnectionDescriptor).getCleanupPassword();
                } else {
                    cleanupPassword = param.getCleanupPassword();
                }
            }
            result = getTmService().createGlTmDescriptor(url, name, sourceLocale, targetLocale, readOnly, selected,
                    primary, cleanupPassword, useObfuscatedUrl);

        } else if (oldConnectionDescriptor instanceof WfaTmConnectionDescriptor) {
            // For Wfa the URL argument is replaced by a connection string built from the API key.
            // The reassignment is local, so proceed still passes the prepareUrl value on to
            // checkAddingAndProcessModify.
            String apiKey = param.getApiKey();
            url = WfaTmUrlHelper.createConnectionString(apiKey);
            result = getTmService().createWfaTmDescriptor(url, name, sourceLocale, targetLocale, readOnly,
                    selected, primary);

        } else {
            throw new TmServiceException(String.format(UNKNOWN_REMOTE_TM_TYPE, oldConnectionDescriptor.getClass().getSimpleName()));
        }
        return (RemoteTmConnectionDescriptor) result;
    }

    /**
     * Maps the TM target locale onto one of the project's supported target locales, then takes
     * that locale's BlProject and passes it through checkBlProject before use.
     */
    private BlProject getBlProject(Locale tmTargetLocale, MlProject mlProject) {
        Locale suggestedProjectLocale = new ProjectLocalesChecker()
                .findMatchingLocaleInSupportedLocales(mlProject.getTargetLocales(), tmTargetLocale);
        BlProject currentBlProject = mlProject.getBlProject(suggestedProjectLocale);
        checkBlProject(currentBlProject);
        return currentBlProject;
    }

    /**
     * Every later step reads or updates this item, so a project without one fails here with
     * TM_CONFIGURATION_ITEM_IS_NULL.
     */
    private TmProjectConfigurationItem getTmProjectConfigurationItem(BlProject currentBlProject) {
        TmProjectConfigurationItem tmConfigurationItem = (TmProjectConfigurationItem) currentBlProject
                .getProjectConfigurationItem(TmProjectConfigurationItem.class);
        if (tmConfigurationItem == null) {
            throw new ActionServiceException(TM_CONFIGURATION_ITEM_IS_NULL);
        }
        return tmConfigurationItem;
    }

    /**
     * Registers the parameter as a pending item under the command id saved by activate, with
     * ThereIsAllreadyPrimaryTmPreprocessor to handle the reply. The warning's pending id ties the
     * dialog to that item, and its OK and Close buttons arrive as pressed keys 0 and 1.
     */
    private void openThereIsAllreadyPrimaryTmWarning(ModifyRemoteTmActionParameter parameter,
            ProgressActionData progressActionData) {
        String pendingId = getPendingPoolService().addPendingItem(new PendingItemHolder(getCommandId(), parameter,
                new ThereIsAllreadyPrimaryTmPreprocessor()));
        displayMessage(progressActionData,
                new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION, WuiMessageDialogParam.DialogType.WARNING,
                        WuiMessageDialogParam.WARNING_TITLE_VIEWABLE, Messages.getString("ModifyRemoteTmAction.4"),
                        new String[]{WuiMessageDialogParam.OK_BUTTON_VIEWABLE, WuiMessageDialogParam.CLOSE_BUTTON_VIEWABLE}));
    }

    private boolean prepareIsObfuscatedConnection(TmConnectionDescriptor oldConnectionDescriptor) {
        boolean isObfuscatedConnection = false;
        if (oldConnectionDescriptor instanceof HttpTmConnectionDescriptor) {
            isObfuscatedConnection = ((HttpTmConnectionDescriptor) oldConnectionDescriptor).isUseObfuscatedUrl();
        } else if (oldConnectionDescriptor instanceof GlTmConnectionDescriptor) {
            isObfuscatedConnection = ((GlTmConnectionDescriptor) oldConnectionDescriptor).isUseObfuscatedUrl();
        }
        return isObfuscatedConnection;
    }

    /**
     * With the flag set, the old descriptor's stored URL is kept and the parameter's URL is
     * ignored.
     */
    private String prepareUrl(ModifyRemoteTmActionParameter param, TmConnectionDescriptor oldConnectionDescriptor,
            boolean obfuscatedConnection) {
        String url;
        if (obfuscatedConnection) {
            url = oldConnectionDescriptor.getUrl();
        } else {
            url = param.getUrl();
        }
        return url;
    }

    /**
     * The old descriptor must exist and be a RemoteTmConnectionDescriptor, otherwise the TM id is
     * reported. Test mode skips URL and API-key validation and never reaches
     * checkAddingAndProcessModify, so a test only builds and opens the descriptor.
     */
    private void proceed(ProgressActionData data, ModifyRemoteTmActionParameter param,
            ProcessMonitor monitor) {
        ProjectManagerService projectManagerService = getProjectManagerService();
        checkMlProject(param, projectManagerService);
        String mlProjectId = param.getMlProjectId();
        Locale tmTargetLocale = Locale.makeLocale(param.getTargetLocale());
        MlProject mlProject = projectManagerService.getMlProject(mlProjectId);
        BlProject currentBlProject = getBlProject(tmTargetLocale, mlProject);
        TmProjectConfigurationItem tmConfigurationItem = getTmProjectConfigurationItem(currentBlProject);
        String tmId = param.getTmId();
        TmConnectionDescriptor oldConnectionDescriptor = tmConfigurationItem.getTmConnectionDescriptorById(tmId);

        if (oldConnectionDescriptor == null || !(oldConnectionDescriptor instanceof RemoteTmConnectionDescriptor)) {
            throw new ActionServiceException(String.format(CANT_RETRIEVE_REMOTE_DESCRIPTOR, tmId));
        }

        if (!param.isTest()) {
            validateConnectionDescriptor(oldConnectionDescriptor, param);
        }

        boolean isObfuscatedConnection = prepareIsObfuscatedConnection(oldConnectionDescriptor);
        String url = prepareUrl(param, oldConnectionDescriptor, isObfuscatedConnection);
        try {
            RemoteTmConnectionDescriptor remoteDescriptor = createRemoteDescriptor(param, url, oldConnectionDescriptor,
                    isObfuscatedConnection);
            // The reconnect decision compares the new descriptor with the old one. It is used both
            // by openDescriptor here and later by connectToTmsIfNeeded.
            boolean tmReconnectNeeded = getTmService().isTmReconnectNeeded(remoteDescriptor, oldConnectionDescriptor);
            RemoteTmConnectionDescriptor descriptor = (RemoteTmConnectionDescriptor) getTmService()
                    .openDescriptor(remoteDescriptor, tmReconnectNeeded, monitor);
            if (!param.isTest()) {
                String descriptiveLocation = oldConnectionDescriptor.getDescriptiveLocation();
                checkAddingAndProcessModify(data, param, monitor, tmTargetLocale, mlProject, currentBlProject,
                        tmConfigurationItem, tmId, oldConnectionDescriptor, url, descriptiveLocation,
                        tmReconnectNeeded, descriptor);
            }

        } catch (TmServiceException e) {
            // A failure inside the try deselects the old descriptor before rethrowing with the
            // original exception as cause. Errors raised before the try, such as a missing
            // descriptor, leave it selected.
            oldConnectionDescriptor.setSelected(false);
            throw new ActionServiceException(e.getLocalizedMessage(), e, true);
        } catch (ActionServiceException e) {
            oldConnectionDescriptor.setSelected(false);
            throw new ActionServiceException(e.getLocalizedMessage(), e, true);
        }
    }

    /**
     * The TM service updates the item first, reconnection follows if needed, and only then is the
     * item written back to the BlProject and the UI refreshed.
     */
    private void processModify(ModifyRemoteTmActionParameter param, ProcessMonitor monitor,
            BlProject currentBlProject, TmProjectConfigurationItem tmConfigurationItem, String tmId,
            boolean tmReconnectNeeded, TmConnectionDescriptor descriptor) {
        getTmService().updateTm(tmConfigurationItem, tmId, descriptor);
        connectToTmsIfNeeded(tmConfigurationItem, tmReconnectNeeded);
        currentBlProject.updateProjectConfigurationItem(tmConfigurationItem);
        monitor.finished();
        wuiProcessing(param);
    }

    private void removeDialog(ModifyRemoteTmActionParameter parameter) {
        WuiDialog dialog = (WuiDialog) getWuiElementHolder().getElement(WuiDialog.class);
        String dialogId = parameter.getDialogId();
        atomicCloseDialog(dialog, dialogId);
    }

    /**
     * Used only in test mode. Puts testMode=true and testSuccess into the dialog, records the
     * dialog state, then flushes the progress data.
     */
    private void updateDialogWithTestResult(ProgressActionData data, ModifyRemoteTmActionParameter param,
            boolean testSuccess) {
        Map<String, Object> updateDialogMap = new HashMap<>();
        updateDialogMap.put("testMode", Boolean.TRUE);
        updateDialogMap.put("testSuccess", testSuccess);
        WuiDialog dialog = (WuiDialog) getWuiElementHolder().getElement(WuiDialog.class);
        String dialogId = param.getDialogId();
        dialog.updateDialog(dialogId, updateDialogMap);
        createState(dialog);
        flush(data);
    }

    /**
     * A URL is required for every non-Wfa TM and an API key only for Wfa. A value that
     * StringUtils.isEmpty treats as empty raises the matching message.
     */
    private void validateConnectionDescriptor(TmConnectionDescriptor oldConnectionDescriptor,
            ModifyRemoteTmActionParameter param) {
        boolean isWfaTm = oldConnectionDescriptor instanceof WfaTmConnectionDescriptor;
        if (!isWfaTm && StringUtils.isEmpty(param.getUrl())) {
            throw new ActionServiceException(URL_SHOULD_BE_SPECIFIED_VIEWABLE, true);
        }
        if (isWfaTm && StringUtils.isEmpty(param.getApiKey())) {
            throw new ActionServiceException(API_KEY_SHOULD_BE_SPECIFIED_VIEWABLE, true);
        }
    }

    /**
     * Called from checkParameter only outside test mode. The name must be non-empty, and the
     * target locale string must parse with Locale.makeLocale.
     */
    private void validateOtherParameters(ModifyRemoteTmActionParameter param) {
        if (StringUtils.isEmpty(param.getName())) {
            throw new ActionServiceException(NULL_NAME_PARAMETER_VIEWABLE, true);
        }

        try {
            Locale.makeLocale(param.getTargetLocale());
        } catch (LocaleException e) {
            // If target locale is invalid then interrupt this process.
            throw new ActionServiceException(e);
        }
    }

    /**
     * Flags the project grid for a TM refresh and records its state, then closes the edit dialog
     * and refreshes the editor.
     */
    private void wuiProcessing(ModifyRemoteTmActionParameter param) {
        ProjectGrid projectGrid = (ProjectGrid) getWuiElementHolder().getElement(ProjectGrid.class);
        projectGrid.setProjectTmRefreshNeeded(true);
        createState(projectGrid);
        removeDialog(param);
        refreshEditor();
    }

    @Override
    protected void activate(Map<String, Object> map) {
        saveCommandId(map);
    }

    /**
     * Reached only outside test mode, after the new descriptor has opened. The validator and
     * locale checks may throw first. If the descriptor is primary, another primary exists and
     * overwriting is not yet confirmed, the warning is shown and nothing is saved; otherwise
     * processModify stores the change.
     */
    protected void checkAddingAndProcessModify(ProgressActionData data, ModifyRemoteTmActionParameter param,
            ProcessMonitor monitor, Locale tmTargetLocale, MlProject mlProject,
            BlProject currentBlProject, TmProjectConfigurationItem tmConfigurationItem,
            String tmId, TmConnectionDescriptor oldConnectionDescriptor,
            String url, String descriptiveLocation, boolean tmReconnectNeeded,
            RemoteTmConnectionDescriptor descriptor) {
        _tmValidator.checkAddingTm(tmConfigurationItem, url, descriptiveLocation, param.getName(), tmId);
        checkLocales(tmTargetLocale, mlProject, descriptor);

        boolean thereIsSomeOtherPrimaryTm = checkPriority(tmConfigurationItem, oldConnectionDescriptor, descriptor);

        boolean processModify = true;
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
        ModifyRemoteTmActionParameter param = (ModifyRemoteTmActionParameter) parameter;
        if (!param.isTest()) {
            validateOtherParameters(param);
        }
    }

    @Override
    protected void longProcess(ProgressActionData data) throws ActionServiceException {

        ModifyRemoteTmActionParameter param = (ModifyRemoteTmActionParameter) data.getActionParam();
        ObjectHolder<String> errorMessage = new ObjectHolder<>();
        boolean testSuccess = false;

        if (!param.isTest() && !getTmRestrictionsService().canWorkWithRemoteTm(errorMessage)) {
            displaySimpleMessage(param.isDesktop(), data, WuiMessageDialogParam.DialogType.ERROR,
                    WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, errorMessage.getObject());
        } else {
            ProcessMonitor monitor = createDefaultProcessMonitor(data);
            notifyStart(data);

            try {
                proceed(data, param, monitor);
                testSuccess = true;
            } catch (ActionServiceException e) {
                if (!param.isTest()) {
                    throw e;
                }
                LOG.error(e, e);
            } finally {
                monitor.finished();
                if (param.isTest()) {
                    updateDialogWithTestResult(data, param, testSuccess);
                }
            }
        }
    }
}
