/*
 * Action registered as "createLocalBlacklist" that creates a local blacklist for a target locale.
 * It adds the blacklist to the BL project for that locale, copies it into the quick-tools
 * blacklist list and refreshes the UI. longProcess first decides whether to warn. If the chosen
 * directory is not the default blocklist directory, the warning is enabled and the user has not
 * confirmed, it parks the parameter in the pending pool and shows a yes/no dialog instead of
 * creating anything. AreYouSurePreprocessor records the answer in the parameter's proceed flag.
 * Otherwise the action saves the directory, resolves the projects, builds and checks a descriptor,
 * adds the blacklist and hands the descriptor to the sequencer.
 */
package org.brarimex.editor.blacklist.action;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.blacklist.descriptors.LocalBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.blacklist.services.BlacklistServiceException;
import org.brarimex.editor.blacklist.services.LocalBlacklistPathPreparator;
import org.brarimex.editor.blacklist.validation.BlacklistValidator;
import org.brarimex.editor.blacklist.validation.BlacklistValidatorException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtBlacklistConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.QtBlacklistElement;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation.locale.LocaleException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateLocalBlacklistAction extends AbstractAddOrModifyBlacklistAction {

    /**
     * Handles the reply to the warning dialog raised by showWarning. The response it returns
     * always asks for the message dialog to be closed.
     */
    private static final class AreYouSurePreprocessor implements ParameterPreprocessor {

        @Override
        public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse)
                throws PendingException {
            // This is the same parameter object that showWarning stored in the pending item.
            CreateLocalBlacklistActionParameter param = (CreateLocalBlacklistActionParameter) parameter;
            ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();
            preprocessorResponse.setCloseMessageDialog(true);
            ProjectManagerService projectManagerService = ContextHolder.getContext().getProjectManager();
            UpdatableConfigurationItemHolder currentApplicationItemHolder = projectManagerService.getCurrentApplicationConfigurationItemHolder();
            WarningsConfigurationItem warningsItem = currentApplicationItemHolder
                    .getProjectConfigurationItem(WarningsConfigurationItem.class);

            // The checkbox is saved before the button is examined. Ticking it therefore turns the
            // warning off even when the user presses "no" or an unknown key leads to an exception.
            if (dialogResponse.isCheckBoxChecked()) {
                warningsItem.setShowChangeDefaultLocationTmGlossaryBlocklistWarn(false);
                currentApplicationItemHolder.updateProjectConfigurationItem(warningsItem);
            }

            // 0 is the "yes" button, 1 is the "no" button
            switch (dialogResponse.getPressedKey()) {
            // The key order matches the button array built in showWarning, where YES is index 0
            // and NO is index 1.
            case 0:
                // Setting proceed lets longProcess get past the warning check on its next run with
                // this parameter.
                param.setProceed(true);
                break;
            case 1:
                preprocessorResponse.setSkipFuther(true);
                break;
            // Any key other than 0 or 1 raises PendingException with the key value in its message.
            default:
                throw new PendingException(String.format("unsuported pressed key parameter: %s", //$NON-NLS-1$
                        dialogResponse.getPressedKey()));
            }

            return preprocessorResponse;
        }

    }

    private static final Logger LOG = LoggerFactory.getLogger(CreateLocalBlacklistAction.class);

    /**
     * The user-visible texts below are loaded from Messages in the static block. The plain string
     * constants are not localized.
     */
    protected static final String BLACKLIST_PATH_SHOULD_BE_SPECIFIED_VIEWABLE;
    protected static final String BLOCKLIST_DEFAULT_DIR_CHANGE_VIEWABLE;
    protected static final String EMPTY_DIALOG_ID = "Empty dialog id"; //$NON-NLS-1$
    protected static final String INVALID_LOCALE_CODE = "Invalid locale code."; //$NON-NLS-1$
    protected static final String TARGET_LOCALE_MUST_BE_SPECIFIED_VIEWABLE;

    static {
        // Keys are this prefix plus an index: 0 is the missing-path text, 1 the
        // missing-target-locale text and 2 the default-directory warning text.
        final String propertyPreffix = "CreateLocalBlacklistAction."; //$NON-NLS-1$

        BLACKLIST_PATH_SHOULD_BE_SPECIFIED_VIEWABLE = Messages
                .getString(propertyPreffix + 0);
        TARGET_LOCALE_MUST_BE_SPECIFIED_VIEWABLE = Messages
                .getString(propertyPreffix + 1);
        BLOCKLIST_DEFAULT_DIR_CHANGE_VIEWABLE = Messages
                .getString(propertyPreffix + 2);

    }

    private AppResourcesService _appResourcesService;

    /**
     * Never null: the protected constructor replaces a null argument with a new
     * BlacklistValidator, and the public constructor always passes null.
     */
    private final BlacklistValidator _blacklistValidator;

    public CreateLocalBlacklistAction() {
        this(null);
    }

    protected CreateLocalBlacklistAction(BlacklistValidator blacklistValidator) {
        _blacklistValidator = blacklistValidator == null ? new BlacklistValidator()
                : blacklistValidator;
    }

    @Override
    public Class<?> getParameterClass() {
        return CreateLocalBlacklistActionParameter.class;
    }

    /**
     * Creates the blacklist through the service, adds the returned descriptor to the configuration
     * item, and only then stores the item back in the BL project. If the service throws, the
     * exception becomes a user-visible ActionServiceException and the project item is left
     * unchanged. The method returns the service's descriptor, not the local one passed in.
     */
    private BlacklistConnectionDescriptor addBlacklistInProject(LocalBlacklistConnectionDescriptor localDescriptor,
            BlProject currentBlProject, BlacklistProjectConfigurationItem blacklistConfigurationItem) {
        BlacklistConnectionDescriptor descriptor;
        try {
            descriptor = getBlacklistService()
                    .createLocalBlacklist(localDescriptor);
            getBlacklistService().addBlacklist(blacklistConfigurationItem, descriptor);
        } catch (BlacklistServiceException e) {
            throw new ActionServiceException(e.getMessage(), e, true);
        }

        currentBlProject
                .updateProjectConfigurationItem(blacklistConfigurationItem);
        return descriptor;
    }

    /**
     * Adds a replicated descriptor to the application-level quick-tools blacklist item. Only when
     * addBlacklistConnectionDescriptor returns non-null does the QtBlacklistElement get the
     * replica as its single added blacklist and have its state pushed with createState. A null
     * return leaves the UI untouched.
     */
    private void addBlacklistToQtBlacklist(BlacklistConnectionDescriptor blacklist) {
        QtBlacklistConfigurationItem qtBlacklistItem = getProjectManagerService()
                .getCurrentApplicationConfigurationItemHolder().getProjectConfigurationItem(QtBlacklistConfigurationItem.class);

        BlacklistConnectionDescriptor qtBlacklist = getBlacklistService().replicateDescriptor(blacklist);
        String addedBlacklist = qtBlacklistItem
                .addBlacklistConnectionDescriptor(qtBlacklist);
        if (addedBlacklist != null) {
            QtBlacklistElement qtBlacklistElement = getWuiElementHolder()
                    .getElement(QtBlacklistElement.class);

            qtBlacklistElement.setAddedBlacklists(Arrays.asList(qtBlacklist));
            createState(qtBlacklistElement);
        }
    }

    /**
     * Closes the dialog whose id came in the parameter; checkParameter has already required that
     * id to be non-empty.
     */
    private void closeCreateBlacklistDialog(CreateLocalBlacklistActionParameter parameter) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        atomicCloseDialog(dialog, parameter.getDialogId());
    }

    private synchronized AppResourcesService getAppResourcesService() {
        return _appResourcesService;
    }

    private BlacklistValidator getBlacklistValidator() {
        return _blacklistValidator;
    }

    /**
     * LocalBlacklistPathPreparator checks the user's directory and builds the new blacklist's path
     * from it and the blacklist name. Its failures are rethrown as user-visible errors.
     */
    private String prepareBlacklistPath(CreateLocalBlacklistActionParameter param) {

        try {
            return new LocalBlacklistPathPreparator()
                    .checkAndPrepareNewLocalBlacklistPath(param.getBlacklistPath(),
                            param.getBlacklistName());
        } catch (BlacklistServiceException e) {
            throw new ActionServiceException(e.getMessage(), e, true);
        }
    }

    /**
     * checkParameter has already rejected an empty code. A code that Locale.makeLocale cannot
     * parse becomes INVALID_LOCALE_CODE with the LocaleException as cause.
     */
    private Locale provideTargetLocale(CreateLocalBlacklistActionParameter param) throws ActionServiceException {
        Locale targetLocale = null;
        try {
            targetLocale = Locale.makeLocale(param.getTargetLocale());
        } catch (LocaleException e) {
            throw new ActionServiceException(INVALID_LOCALE_CODE, e);
        }

        return targetLocale;
    }

    /**
     * Marks the glossary part of the project grid for reload and pushes the grid's new state to
     * the UI.
     */
    private void refreshProjectGlossaryGrid() {
        ProjectGrid projectGrid = getWuiElementHolder()
                .getElement(ProjectGrid.class);

        projectGrid.setProjectGlossaryRefreshNeeded(true);
        createState(projectGrid);
    }

    private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
        _appResourcesService = appResourcesService;
    }

    /**
     * Registers a pending item with the saved command id, this parameter and an
     * AreYouSurePreprocessor. The returned pending id is tied to the warning dialog, so the user's
     * answer is routed to that preprocessor. The button array order fixes the key numbers: YES is
     * 0 and NO is 1.
     */
    private void showWarning(ProgressActionData progressActionData, CreateLocalBlacklistActionParameter param) {
        String pendingId = getPendingPoolService()
                .addPendingItem(new PendingItemHolder(getCommandId(), param, new AreYouSurePreprocessor()));
        displayMessage(progressActionData,
                new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION,
                        WuiMessageDialogParam.DialogType.WARNING, WuiMessageDialogParam.WARNING_TITLE_VIEWABLE,
                        BLOCKLIST_DEFAULT_DIR_CHANGE_VIEWABLE,
                        true, false, new String[] {
                                WuiMessageDialogParam.YES_BUTTON_VIEWABLE,
                                WuiMessageDialogParam.NO_BUTTON_VIEWABLE }));
    }

    /**
     * The validator receives both the prepared path and the descriptor's descriptive location. A
     * BlacklistValidatorException becomes a user-visible error, and the blacklist is then not
     * added.
     */
    private void validateBlacklist(BlacklistProjectConfigurationItem blacklistConfigurationItem, String blacklistPath,
            BlacklistConnectionDescriptor descriptor, String blacklistName) {
        try {
            getBlacklistValidator()
                    .checkAddingBlacklist(blacklistConfigurationItem, blacklistPath,
                            descriptor.getDescriptiveLocation(),
                            blacklistName);
        } catch (BlacklistValidatorException e) {
            throw new ActionServiceException(e.getMessage(), e, true);
        }
    }

    @Override
    protected void activate(Map<String, Object> map) {
        // The command id must be "createLocalBlacklist". Saving it lets showWarning register its
        // pending item under that id.
        validateCommandId("createLocalBlacklist", map); //$NON-NLS-1$
        saveCommandId(map);
    }

    protected void addAppResourcesService(AppResourcesService service) {
        setAppResourcesService(service);
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        CreateLocalBlacklistActionParameter param = (CreateLocalBlacklistActionParameter) parameter;
        checkAbstractParameter(param);

        if (StringUtils.isEmpty(param.getBlacklistPath()))
            throw new ActionServiceException(
                    BLACKLIST_PATH_SHOULD_BE_SPECIFIED_VIEWABLE, true);

        if (StringUtils.isEmpty(param.getTargetLocale()))
            throw new ActionServiceException(
                    TARGET_LOCALE_MUST_BE_SPECIFIED_VIEWABLE, true);

        if (StringUtils.isEmpty(param.getDialogId()))
            throw new ActionServiceException(EMPTY_DIALOG_ID, false);

    }

    @Override
    protected void longProcess(ProgressActionData data) throws ActionServiceException {

        CreateLocalBlacklistActionParameter param = (CreateLocalBlacklistActionParameter) data.getActionParam();

        // If the blocklist directory cannot be resolved, the error is logged and this stays null.
        // The equals test below then never matches, and only the proceed flag or a disabled
        // warning lets creation go ahead.
        String defaultBlocklistLocationPath = null;
        try {
            defaultBlocklistLocationPath = getAppResourcesService().getBlocklistDir().getAbsolutePath();
        } catch (IOException e) {
            LOG.error(e.getMessage());
        }

        ProjectManagerService projectManagerService = getProjectManagerService();
        UpdatableConfigurationItemHolder currentApplicationItemHolder = projectManagerService
                .getCurrentApplicationConfigurationItemHolder();
        WarningsConfigurationItem warningsItem = currentApplicationItemHolder
                .getProjectConfigurationItem(WarningsConfigurationItem.class);

        // Any one of three conditions skips the warning: the user already answered yes, the
        // warning is switched off, or the path equals the default directory's absolute path. The
        // comparison is an exact string match. For example, "/data/blocklists" matches only if
        // getAbsolutePath returns exactly that text, so a trailing slash would still trigger the
        // warning.
        if (param.isProceed() || !warningsItem.isShowChangeDefaultLocationTmGlossaryBlocklistWarn()
                || param.getBlacklistPath().equals(defaultBlocklistLocationPath)) {

            ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder
                    .getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
            // The chosen directory is saved as the application's blacklist path before any project
            // check. It is therefore kept even when a later step throws.
            projectPathsConfigurationItem.setBlacklistPath(param.getBlacklistPath());
            currentApplicationItemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);

            // checkMlProject may copy the opened project's id into the parameter, so the id is
            // read back from the parameter afterwards.
            checkMlProject(param, projectManagerService);

            MlProject mlProject = projectManagerService
                    .getMlProject(param.getMlProjectId());

            Locale targetLocale = provideTargetLocale(param);
            // Looks up the BL project for the parsed target locale; checkBlProject rejects a null
            // result.
            BlProject currentBlProject = mlProject
                    .getBlProject(targetLocale);

            checkBlProject(currentBlProject);

            // The progress monitor is created and the start is reported only after the project
            // checks pass. Errors raised earlier never produce a start notification.
            ProcessMonitor monitor = createDefaultProcessMonitor(data);
            notifyStart(data);

            // canSelectBlacklist fills this holder with its reason when selection is refused; the
            // error branch below displays it.
            ObjectHolder<String> blacklistRestrictionErrorMessage = new ObjectHolder<String>();

            BlacklistProjectConfigurationItem blacklistConfigurationItem = currentBlProject
                    .getProjectConfigurationItem(BlacklistProjectConfigurationItem.class);

            String blacklistPath = prepareBlacklistPath(param);

            // Create Local blacklist descriptor.
            LocalBlacklistConnectionDescriptor localDescriptor = getBlacklistService()
                    .createLocalBlacklistDescriptor(blacklistPath,
                            param.getBlacklistName(),
                            targetLocale, param.isReadOnly(),
                            param.isSelected());

            // The comparison uses the target locale on the descriptor built by the service,
            // checked against the ML project's target locales.
            checkLocalesMatch(mlProject.getTargetLocales(), localDescriptor.getTargetLocale());

            // Check localDescriptor restrictions
            boolean canSelectBlacklist = getBlacklistRestrictionsService()
                    .canSelectBlacklist(localDescriptor,
                            blacklistConfigurationItem,
                            blacklistRestrictionErrorMessage);
            BlacklistConnectionDescriptor descriptorFromProject = localDescriptor;
            // A blacklist that is not marked selected is always validated and added; a selected
            // one is added only if the restrictions service allows the selection. For example,
            // selected=true with canSelectBlacklist=false shows the error dialog and adds nothing,
            // and descriptorFromProject keeps the local descriptor.
            if (!localDescriptor.isSelected() || canSelectBlacklist) {
                // check blacklist
                validateBlacklist(blacklistConfigurationItem, blacklistPath,
                        localDescriptor, param.getBlacklistName());

                // add blacklist
                descriptorFromProject = addBlacklistInProject(localDescriptor, currentBlProject,
                        blacklistConfigurationItem);

                addBlacklistToQtBlacklist(descriptorFromProject);

                // in case of successful addition
                monitor.finished();
                closeCreateBlacklistDialog(param);
                refreshProjectGlossaryGrid();
            } else {
                // cannot select this blacklist
                displaySimpleMessage(data, WuiMessageDialogParam.DialogType.ERROR,
                        WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
                        blacklistRestrictionErrorMessage.getObject());
            }

            // The event parameter is set in both branches. In the refused case it carries the
            // local descriptor that was never added.
            data.getSequencerData()
                    .setEventParam(new ImportIntoNewBlacklistEventParam(
                            descriptorFromProject));
        } else {
            // In this branch nothing is saved or created; work continues only once the dialog
            // answer comes back through the pending item.
            showWarning(data, param);
        }
    }

    /**
     * Clears the service only when it equals the one held, matching the rule in the base class.
     */
    protected void removeAppResourcesService(AppResourcesService service) {
        if (getAppResourcesService().equals(service)) {
            setAppResourcesService(null);
        }
    }

}
