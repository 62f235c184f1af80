/*
 * Runs the start-up sequence that fills the home view: it validates and loads the projects, seeds
 * the quick-tools TM, glossary and blacklist settings from them, then optionally checks for
 * application updates, warns about licence expiry and queues a welcome dialog. longProcess drives
 * the steps in a fixed order, and the update and licence steps can stop the later ones by opening
 * a dialog. Each dialog is tied to a pending item under this action's own command id, with a
 * preprocessor that rewrites the shared parameter from the pressed button. Answering the dialog
 * therefore starts the kickoff again with flags that skip the steps already handled. Injected
 * services are bound and unbound through the add/remove methods and read under the instance lock.
 */
package org.brarimex.editor.project.actions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.blacklist.descriptors.HttpBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.descriptors.LocalBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.browserwindow.services.WindowManagerServicesHolder;
import org.brarimex.editor.browserwindow.services.WindowTitle;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.process.ProcessStatusNotifier;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.TemporaryContext;
import org.brarimex.editor.glossary.descriptors.GlGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.HttpGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.LocalGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.WfaGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.preferences.services.items.UpdateApplicationItem;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.manager.services.MlProjectsValidity;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.project.services.validation.ProjectResourceValidator;
import org.brarimex.editor.project.services.validation.ProjectResourceValidatorConfiguration;
import org.brarimex.editor.quicktools.services.items.QtBlacklistConfigurationItem;
import org.brarimex.editor.quicktools.services.items.QtGlossaryConfigurationItem;
import org.brarimex.editor.quicktools.services.items.QtTmConfigurationItem;
import org.brarimex.editor.thread.ExecutorId;
import org.brarimex.editor.thread.Executors;
import org.brarimex.editor.tm.services.GlTmConnectionDescriptor;
import org.brarimex.editor.tm.services.HttpTmConnectionDescriptor;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.WfaTmConnectionDescriptor;
import org.brarimex.editor.update.services.DeliveryUnit;
import org.brarimex.editor.update.services.UpdateApplicationService;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.workbench.mlr.LicenseType;
import org.brarimex.editor.workbench.mlr.MlrFactory;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.HomeGrid;
import org.brarimex.editor.wui.elements.NotificationType;
import org.brarimex.editor.wui.elements.Notifier;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.elements.perspective.HomePerspective;
import org.brarimex.editor.wui.elements.perspective.QtPerspective;
import org.brarimex.editor.wui.elements.perspective.WuiPerspectiveCollector;

/**
 * Action registered under the command id "startLoadingProjectData", which activate checks; it
 * works on a KickoffApplicationActionParameter, whose flags carry decisions from one run to the
 * next.
 */
public class KickoffApplicationAction extends AbstractWuiAction {

    /**
     * Turns the answer to the update dialog into parameter flags for the next kickoff run; the
     * button order matches the Yes/No array built in openDoYouWontToUpdateAppDialog.
     */
    private static final class ApplicationUpdatePreprocessor implements ParameterPreprocessor {

        @Override
        public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse)
            throws PendingException {
            // The cast holds because the pending item for this preprocessor is always created with
            // a KickoffApplicationActionParameter.
            KickoffApplicationActionParameter param = (KickoffApplicationActionParameter) parameter;

            ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();
            // The dialog is closed whichever valid button was pressed; for an unknown key, the
            // exception below is thrown before this response is returned.
            preprocessorResponse.setCloseMessageDialog(true);

            switch (dialogResponse.getPressedKey()) {
                // Index 0 is Yes: the next run goes straight to the update action, and the licence
                // and welcome checks are marked skipped so no other dialog competes with it.
                case 0:
                    param.setApplicationUpdateRequested(true);
                    param.setSkipLicenceCheckJob(true);
                    param.setSkipProjectCheckJob(true);
                    break;
                // Index 1 is No: the next run records the skip in the update item (see
                // requestApplicationUpdate), which can make the update mandatory on a later start.
                case 1:
                    param.setSkipApplicationUpdate(true);
                    break;
                default:
                    // Any index other than 0 or 1 has no meaning for the two-button dialog, so it
                    // fails the pending item instead of guessing.
                    throw new PendingException(String.format("unsuported pressed key parameter: %s",
                                                             dialogResponse.getPressedKey()));
            }

            return preprocessorResponse;
        }

    }

    /**
     * Handles the OK of the licence expiry warning: it stores the "don't show again" checkbox and
     * marks the licence step done for the rerun that follows.
     */
    private static final class LicenceExparationWarningPreprocessor implements ParameterPreprocessor {

        @Override
        public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse)
            throws PendingException {

            KickoffApplicationActionParameter param = (KickoffApplicationActionParameter) parameter;

            // Reads the same application-level configuration holder that longProcess uses, so the
            // changed warning flag is what later runs see in requestLicenseCheck.
            ProjectManagerService projectMangerService =
                ContextHolder.getContext().getProjectManager();
            UpdatableConfigurationItemHolder currentApplicationItemHolder =
                projectMangerService.getCurrentApplicationConfigurationItemHolder();
            WarningsConfigurationItem warningsItem = currentApplicationItemHolder.getProjectConfigurationItem(
                                                                                                             WarningsConfigurationItem.class);

            // The flag is inverted: a checked box means the user opted out, so expiry warnings are
            // turned off; an unchecked box leaves them on.
            warningsItem.setShowLicenceExpiration(!dialogResponse.isCheckBoxChecked());

            // Writing the item back is needed for the change to persist; changing the object alone
            // is not enough.
            currentApplicationItemHolder.updateProjectConfigurationItem(warningsItem);

            ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();
            preprocessorResponse.setCloseMessageDialog(true);
            // Set after saving so the rerun goes on to the welcome check and does not reopen this
            // warning, even if warnings are still on.
            param.setSkipLicenceCheckJob(true);
            return preprocessorResponse;
        }

    }

    /**
     * The four notification parts below are used in order text, link, text, link by
     * prepareDemoTooltipMessageParameter; part 1 is a format string that takes the product name.
     */
    private static final String NOTIFICATION_MESSAGE_PART1_VIEWABLE = Messages.getString(
                                                                                         "KickoffApplicationAction.13");
    private static final String NOTIFICATION_MESSAGE_PART2_VIEWABLE = Messages.getString(
                                                                                         "KickoffApplicationAction.14");
    private static final String NOTIFICATION_MESSAGE_PART3_VIEWABLE = Messages.getString(
                                                                                         "KickoffApplicationAction.17");
    private static final String NOTIFICATION_MESSAGE_PART4_VIEWABLE = Messages.getString(
                                                                                         "KickoffApplicationAction.9");
    /**
     * Default minimum gap between automatic update checks in milliseconds: 24 * 60 * 60 * 1000 =
     * 86,400,000.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000;

    /**
     * Key in the welcome dialog's data map; the value put under it is always true, because the
     * dialog is only queued when no project exists.
     */
    private static final String NO_PROJECTS = "noProjects";

    private static final String READING_PROJECTS_VIEWABLE = Messages.getString("KickoffApplicationAction.0");

    protected static final String APP_UPDATE_MESSAGE_VIEWABLE = Messages.getString("KickoffApplicationAction.4");

    protected static final String APP_UPDATE_TITLE_VIEWABLE = Messages.getString("KickoffApplicationAction.3");

    /**
     * System property name; when it parses as true, isMandatoryUpdate returns false even for the
     * forced-update client group.
     */
    protected static final String DISABLE_TPT_FORCE_UPDATE = "disable.tpt.force.update";

    protected static final String FORCE_APP_UPDATE_MESSAGE_VIEWABLE = Messages.getString(
                                                                                         "KickoffApplicationAction.8");

    protected static final String LICENCE_MESSAGE_VIEWABLE = Messages.getString("KickoffApplicationAction.6");

    protected static final String LICENCE_TITLE_VIEWABLE = Messages.getString("KickoffApplicationAction.7");

    protected static final String NOTIFICATION_TITLE_VIEWABLE = Messages.getString("KickoffApplicationAction.18");

    /**
     * System property name; when true, an available update is still detected but the Yes/No dialog
     * is not shown.
     */
    protected static final String SKIP_UPDATE_DIALOG = "skip.update.dialog";

    /**
     * System property name; when true, longProcess skips the whole update step, including the
     * background check.
     */
    protected static final String SKIP_UPDATES_CHECK = "skip.updates.check";

    /**
     * Injected service fields below are accessed only through synchronized accessors, so values
     * set or cleared by the add/remove methods are seen by the thread running longProcess and by
     * background tasks.
     */
    private BrandingService _brandingService;

    /**
     * Minimum time in milliseconds between automatic update checks, compared in isLastCheckTimeUp.
     */
    private long _checkPeriod;

    /**
     * Runs the background update check; the default constructor uses the shared multipurpose
     * executor.
     */
    private ExecutorService _executorService;

    /**
     * Never null: the constructor replaces a null argument with a new LicenseChecker.
     */
    private final LicenseChecker _licenseChecker;

    private ProjectResourceValidator _projectResourceValidator;

    private UpdateApplicationService _updateApplicationService;

    private WindowManagerServicesHolder _windowManagerServicesHolder;

    /**
     * Production defaults: a new licence checker, the shared multipurpose executor and a one-day
     * check period.
     */
    public KickoffApplicationAction() {
        this(null, Executors.getInstance().getExecutor(ExecutorId.MULTIPURPOSE), ONE_DAY);
    }

    /**
     * Allows the checker, executor and period to be supplied, for example a short period so that
     * each start counts as due for a check.
     */
    public KickoffApplicationAction(LicenseChecker licenseChecker, ExecutorService executorService, long checkPeriod) {
        _licenseChecker = licenseChecker == null ? new LicenseChecker() : licenseChecker;
        setExecutorService(executorService);
        setCheckPeriod(checkPeriod);
    }

    @Override
    public Class<?> getParameterClass() {
        return KickoffApplicationActionParameter.class;
    }

    public synchronized WindowManagerServicesHolder getWindowManagerServicesHolder() {
        return _windowManagerServicesHolder;
    }

    /**
     * Does the actual check once the period has elapsed. It runs in the foreground only if a
     * previous background check already found an update; otherwise it starts a background check
     * and reports no update for this run.
     */
    private boolean checkAndStoreUpdateData(UpdatableConfigurationItemHolder currentApplicationItemHolder,
                                            UpdateApplicationItem updateApplicationItem,
                                            ProcessStatusNotifier processStatusNotifier) {
        boolean appUpdateAvailable = false;

        // This flag is set by a previous check, either this method or the background task, and
        // decides whether a blocking request is worth making now.
        boolean updateAppNoticedPreviosly = updateApplicationItem.isUpdateAppNoticedPreviosly();

        if (updateAppNoticedPreviosly) {
            // Blocking request; the result map is stored for the update action, which can read the
            // available delivery units from the temporary context.
            Map<String, DeliveryUnit> appUpdates = getUpdateApplicationService().requestAppUpdates(processStatusNotifier);

            TemporaryContext temporaryContext = ContextHolder.getContext().getTemporaryContext();
            temporaryContext.setItem("availableDUs", appUpdates);

            // if there is an application update
            appUpdateAvailable = !appUpdates.isEmpty();
            // Clears the flag again when the update is no longer offered, so the next start goes
            // back to the background path.
            updateApplicationItem.setUpdateAppNoticedPreviosly(appUpdateAvailable);

            // update the check time
            updateApplicationItem.setLastAutomaticCheckForUpdateTime(System.currentTimeMillis());

            // save the item
            currentApplicationItemHolder.updateProjectConfigurationItem(updateApplicationItem);
        } else {
            // Non-blocking, so start-up is not slowed when no update was seen before; its result
            // only affects the next start, and this call returns false.
            checkForUpdateInBackground(currentApplicationItemHolder, updateApplicationItem, processStatusNotifier);
        }

        return appUpdateAvailable;
    }

    /**
     * Queues an update request on the executor and saves whether anything was found into the
     * shared update item for the next start.
     */
    private void checkForUpdateInBackground(final UpdatableConfigurationItemHolder currentApplicationItemHolder,
                                            final UpdateApplicationItem updateApplicationItem,
                                            final ProcessStatusNotifier processStatusNotifier) {
        // background check for the updates
        getExecutorService().execute(() -> {
            // Runs on an executor thread, possibly after longProcess has finished; it reads the
            // update service through its synchronized getter.
            Map<String, DeliveryUnit> appUpdates = getUpdateApplicationService().requestAppUpdates(processStatusNotifier);

            boolean appUpdateAvailable = !appUpdates.isEmpty();
            // Changes the same item object that the caller holds, and then saves it through the
            // same holder.
            updateApplicationItem.setUpdateAppNoticedPreviosly(appUpdateAvailable);

            currentApplicationItemHolder.updateProjectConfigurationItem(updateApplicationItem);
        });
    }

    /**
     * Returns true only when the check period has elapsed and a foreground check found updates; if
     * the period has not elapsed, no request is made and the result is false.
     */
    private boolean checkIfAppUpdateAvailable(ProcessStatusNotifier processStatusNotifier,
                                              UpdatableConfigurationItemHolder currentApplicationItemHolder,
                                              UpdateApplicationItem updateApplicationItem) {
        boolean appUpdateAvailable = false;
        long updateDateMilliSec = updateApplicationItem.getLastAutomaticCheckForUpdateTime();

        boolean isLastCheckTimeUp = isLastCheckTimeUp(updateDateMilliSec);

        if (isLastCheckTimeUp) {
            appUpdateAvailable = checkAndStoreUpdateData(currentApplicationItemHolder, updateApplicationItem,
                                                         processStatusNotifier);
        }

        return appUpdateAvailable;
    }

    /**
     * Puts the UI in its start state: home and quick-tools perspectives can be switched to, home
     * is active, and the window shows the project-list title.
     */
    private void configurePerspectiveCollector(WuiPerspectiveCollector perspectiveCollector) {

        HomePerspective homePerspective = perspectiveCollector.getPerspective(HomePerspective.class);
        QtPerspective qtPerspective = perspectiveCollector.getPerspective(QtPerspective.class);

        perspectiveCollector.setPerspectiveAvailabilityForSwitch(homePerspective, true);
        perspectiveCollector.setPerspectiveAvailabilityForSwitch(qtPerspective, true);
        perspectiveCollector.setActivePerspective(homePerspective);
        // The window title is updated only when a window manager service is present; otherwise
        // this step does nothing.
        getWindowManagerServicesHolder().getOptionalService()
                                        .ifPresent(wm -> wm.updateTitle(WindowTitle.PROJECT_LIST_TITLE));
    }

    /**
     * Builds one notification fragment as a string map with "type" and "content"; "url" is added
     * only for a non-empty URL, so text fragments given null carry no url key.
     */
    private Map<String, String> createMessageFragment(String contentType, String content, String url) {
        Map<String, String> messageFragment = new HashMap<String, String>();
        messageFragment.put("type", contentType);
        messageFragment.put("content", content);
        if (StringUtils.isNotEmpty(url))
            messageFragment.put("url", url);

        return messageFragment;
    }

    /**
     * Starts the update by queueing the "automaticUpdateApp" action through the WUI executor
     * instead of calling it directly.
     */
    private void executeUpdateApplicationAction(UpdateApplicationItem updateApplicationItem,
                                                ProcessStatusNotifier processStatusNotifier) {

        // On the mandatory path the timed check in checkIfAppUpdateAvailable was bypassed, so the
        // delivery units are requested here and stored under the same temporary-context key.
        if (isMandatoryUpdate(updateApplicationItem)) {
            Map<String, DeliveryUnit> appUpdates = getUpdateApplicationService().requestAppUpdates(processStatusNotifier);

            TemporaryContext temporaryContext = ContextHolder.getContext().getTemporaryContext();
            temporaryContext.setItem("availableDUs", appUpdates);
        }

        WuiExecutor executor = getWuiElementHolder().getElement(WuiExecutor.class);
        // The update action gets an empty parameter map; the data it needs is in the temporary
        // context under "availableDUs".
        Object pendingParameter = getPendingPoolService().createActionParameter("automaticUpdateApp",
                                                                                Collections.emptyMap());

        // create pending item
        String pendingId = getPendingPoolService().addPendingItem(
                                                                   new PendingItemHolder("automaticUpdateApp",
                                                                                         pendingParameter,
                                                                                         new NullPreprocessor()));

        // The pending item has a NullPreprocessor because there is no dialog answer to translate
        // before the queued action runs.
        executor.execute(pendingId, ExecutorCallType.ACTION);
        // State is created after execute, so the executor element's state includes the queued
        // update call.
        createState(executor);
    }

    private synchronized BrandingService getBrandingService() {
        return _brandingService;
    }

    private long getCheckPeriod() {
        return _checkPeriod;
    }

    private ExecutorService getExecutorService() {
        return _executorService;
    }

    private LicenseChecker getLicenseChecker() {
        return _licenseChecker;
    }

    private synchronized ProjectResourceValidator getProjectResourceValidator() {
        return _projectResourceValidator;
    }

    private synchronized UpdateApplicationService getUpdateApplicationService() {
        return _updateApplicationService;
    }

    private Boolean isForceUpdateDisabled() {
        return Boolean.parseBoolean(System.getProperty(DISABLE_TPT_FORCE_UPDATE));
    }

    /**
     * Returns true when no check time is recorded yet (-1 or 0) or the period has elapsed. Example
     * with one day: a last check 23 hours ago gives 82,800,000 ms, less than 86,400,000, so false;
     * 25 hours ago gives true.
     */
    private boolean isLastCheckTimeUp(long updateDateMilliSec) {
        boolean unknownUpdateDate = (-1 == updateDateMilliSec) || (0 == updateDateMilliSec);
        return unknownUpdateDate ? true
                                 : (System.currentTimeMillis() - updateDateMilliSec) >= getCheckPeriod();
    }

    /**
     * Mandatory only when all three hold: the client group is "tpt", the user pressed No on an
     * earlier update dialog, and the disable property is not true.
     */
    private boolean isMandatoryUpdate(UpdateApplicationItem updateApplicationItem) {
        return isMandatoryUpdateClient() && updateApplicationItem.isUpdateAppSkippedPreviously() && !isForceUpdateDisabled();
    }

    private boolean isMandatoryUpdateClient() {
        // Asks the licence object for its client group each time; a null group gives false because
        // the literal is the receiver of equals.
        return "tpt".equals(MlrFactory.getInstance().getMlr().getClientGroup());
    }

    private boolean isUpdateDialogDisabled() {
        return Boolean.parseBoolean(System.getProperty(SKIP_UPDATE_DIALOG));
    }

    /**
     * Checks the resources of every valid project, then shows all projects, valid or not, in the
     * home grid; only the valid ones are returned to the caller.
     */
    private List<MlProject> loadProjects(ProcessMonitor monitor) {
        ProjectManagerService projectManager = provideProjectManager();
        List<MlProject> validMlProjects = projectManager.getMlProjects(MlProjectsValidity.VALID);
        // The monitor is split into one linear sub-monitor per valid project plus one. Example: 3
        // valid projects give 4 sub-monitors, and the loop below takes the first 3.
        Iterator<ProcessMonitor> submonitorsIterator = monitor.createLinearSubMonitorsIterator(validMlProjects.size()
                                                                                                              + 1);

        // Each project gets its own validator configuration and the next sub-monitor in order, so
        // progress advances one slice per project.
        validMlProjects.forEach(project -> {
            ProjectResourceValidatorConfiguration conf = new ProjectResourceValidatorConfiguration();

            // Asks the validator to include the last-saved-date check for each project.
            conf.setCheckLastSavedDate(true);

            getProjectResourceValidator().checkProjectResources(project, conf,
                                                                submonitorsIterator.next());
            monitor.message(READING_PROJECTS_VIEWABLE);
        });

        HomeGrid homeGrid = getWuiElementHolder().getElement(HomeGrid.class);

        // Uses the ALL list rather than the valid list, so projects that failed validation still
        // appear in the grid; the opened project, which may be null, is marked by id.
        prepareHomeView(homeGrid, projectManager.getMlProjects(MlProjectsValidity.ALL),
                        projectManager.getOpenedMlProject());
        createState(homeGrid);

        // Returns the list fetched before validation; the caller treats an empty result as "no
        // projects" for the quick-tools seeding and the welcome dialog.
        return validMlProjects;
    }

    /**
     * Shows the Yes/No update dialog; pressing a button runs ApplicationUpdatePreprocessor and
     * then this action again with the changed parameter.
     */
    private void openDoYouWontToUpdateAppDialog(ProgressActionData progressActionData,
                                                KickoffApplicationActionParameter param) {
        // The pending item holds the same parameter object, so the preprocessor's flag changes are
        // carried into the rerun.
        PendingItemHolder pendingItemHolder = new PendingItemHolder("startLoadingProjectData", param,
                                                                    new ApplicationUpdatePreprocessor());
        String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);

        // Clients in the forced-update group see a different message text; the buttons and the
        // handling of the answer are the same.
        String dialogMessage = isMandatoryUpdateClient() ? FORCE_APP_UPDATE_MESSAGE_VIEWABLE
                                                         : APP_UPDATE_MESSAGE_VIEWABLE;
        displayMessage(progressActionData, new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION,
                                                                     WuiMessageDialogParam.DialogType.INFO,
                                                                     APP_UPDATE_TITLE_VIEWABLE, dialogMessage,
                                                                     new String[] { WuiMessageDialogParam.YES_BUTTON_VIEWABLE, WuiMessageDialogParam.NO_BUTTON_VIEWABLE }));
    }

    /**
     * Shows the licence expiry warning with a single OK button and a checkbox; its answer is
     * handled by LicenceExparationWarningPreprocessor before the rerun.
     */
    private void openLicenceExpWarningDialog(ProgressActionData progressActionData,
                                             KickoffApplicationActionParameter parameter,
                                             int daysToLicenseExpiration) {
        PendingItemHolder pendingItemHolder = new PendingItemHolder("startLoadingProjectData", parameter,
                                                                    new LicenceExparationWarningPreprocessor());
        String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);

        displayMessage(progressActionData, new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION,
                                                                     WuiMessageDialogParam.DialogType.WARNING,
                                                                     LICENCE_TITLE_VIEWABLE,
                                                                     String.format(LICENCE_MESSAGE_VIEWABLE,
                                                                                   daysToLicenseExpiration),
                                                                     true, false,
                                                                     new String[] { WuiMessageDialogParam.OK_BUTTON_VIEWABLE }));
    }

    /**
     * Copies the blacklist descriptors of one BL project into the quick-tools blacklist item, but
     * only when that item was empty before seeding started.
     */
    private void populateQtBlacklistConfigurationItem(QtBlacklistConfigurationItem qtBlacklistItem,
                                                      BlProject blProject, boolean isQtBlacklistItemEmpty) {

        if (isQtBlacklistItemEmpty) {
            BlacklistProjectConfigurationItem blacklistItem = blProject.getProjectConfigurationItem(BlacklistProjectConfigurationItem.class);

            for (BlacklistConnectionDescriptor blacklistDesc : blacklistItem.getBlacklistConnectionDescriptors()) {
                BlacklistConnectionDescriptor newBlacklistDesc = null;

                // Local and HTTP descriptors are rebuilt with fixed flag values; any other
                // descriptor type is added as the same object.
                if (blacklistDesc instanceof LocalBlacklistConnectionDescriptor) {
                    newBlacklistDesc = prepareLocalBlacklistConnectionDescriptor(blacklistDesc);
                } else if (blacklistDesc instanceof HttpBlacklistConnectionDescriptor) {
                    newBlacklistDesc = prepareHttpBlacklistConnectionDescriptor(blacklistDesc);
                } else
                    newBlacklistDesc = blacklistDesc;

                qtBlacklistItem.addBlacklistConnectionDescriptor(newBlacklistDesc);
            }
        }
    }

    /**
     * Seeds the three quick-tools items from every BL project of every loaded project. Each item
     * is seeded only if it was empty at the start, so existing user settings are left unchanged.
     */
    private void populateQtConfigurationItems(UpdatableConfigurationItemHolder currentApplicationItemHolder,
                                              List<MlProject> loadedProjects) {
        QtTmConfigurationItem qtTmItem = currentApplicationItemHolder.getProjectConfigurationItem(QtTmConfigurationItem.class);
        // Emptiness is captured once before the loops. Reading it inside the loop would stop after
        // the first BL project, because that project's descriptors would already make the item
        // non-empty.
        boolean isQtTmItemEmpty = qtTmItem.getTmConnectionDescriptors().isEmpty();

        QtGlossaryConfigurationItem qtGlossaryItem = currentApplicationItemHolder.getProjectConfigurationItem(QtGlossaryConfigurationItem.class);
        boolean isQtGlossaryItemEmpty = qtGlossaryItem.getGlossaryConnectionDescriptors().isEmpty();

        QtBlacklistConfigurationItem qtBlacklistItem = currentApplicationItemHolder.getProjectConfigurationItem(QtBlacklistConfigurationItem.class);
        boolean isQtBlacklistItemEmpty = qtBlacklistItem.getBlacklistConnectionDescriptors().isEmpty();

        loadedProjects.forEach(
                               mlProject -> {
                                   mlProject.getBlProjects().forEach(
                                                                      blProject -> {

                                                                          populateQtTmConfigurationItem(qtTmItem,
                                                                                                        blProject,
                                                                                                        isQtTmItemEmpty);

                                                                          populateQtGlossaryConfigurationItem(qtGlossaryItem,
                                                                                                              blProject,
                                                                                                              isQtGlossaryItemEmpty);

                                                                          populateQtBlacklistConfigurationItem(qtBlacklistItem,
                                                                                                               blProject,
                                                                                                               isQtBlacklistItemEmpty);

                                                                      });
                               });

        // All three items are saved, including those that were not seeded and so are unchanged.
        currentApplicationItemHolder.updateProjectConfigurationItem(qtTmItem);
        currentApplicationItemHolder.updateProjectConfigurationItem(qtGlossaryItem);
        currentApplicationItemHolder.updateProjectConfigurationItem(qtBlacklistItem);
    }

    /**
     * Glossary version of the seeding. Local, Gl, Http and Wfa descriptors are rebuilt; any other
     * type is added as the same object.
     */
    private void populateQtGlossaryConfigurationItem(QtGlossaryConfigurationItem qtGlossaryItem, BlProject blProject,
                                                     boolean qtGlossaryItemEmpty) {
        if (qtGlossaryItemEmpty) {
            GlossaryProjectConfigurationItem glossaryItem = blProject.getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);
            for (GlossaryConnectionDescriptor glossDesc : glossaryItem.getGlossaryConnectionDescriptors()) {

                GlossaryConnectionDescriptor newGlossDesc = glossDesc;

                if (glossDesc instanceof LocalGlossaryConnectionDescriptor) {
                    newGlossDesc = prepareLocalGlossaryConnectionDescriptor(glossDesc);
                } else if (glossDesc instanceof GlGlossaryConnectionDescriptor) {
                    newGlossDesc = prepareGlGlossaryConnectionDescriptor(glossDesc);
                } else if (glossDesc instanceof HttpGlossaryConnectionDescriptor) {
                    newGlossDesc = prepareHttpGlossaryConnectionDescriptor(glossDesc);
                } else if (glossDesc instanceof WfaGlossaryConnectionDescriptor) {
                    newGlossDesc = prepareWfaGlossaryConnectionDescriptor(glossDesc);
                }

                qtGlossaryItem.addGlossaryConnectionDescriptor(newGlossDesc);
            }
        }
    }

    /**
     * TM version of the seeding, with the same four rebuilt types and the same fallback of adding
     * the original descriptor.
     */
    private void populateQtTmConfigurationItem(QtTmConfigurationItem qtTmItem, BlProject blProject,
                                               boolean qtTmItemEmpty) {
        if (qtTmItemEmpty) {
            TmProjectConfigurationItem tmItem = blProject.getProjectConfigurationItem(TmProjectConfigurationItem.class);
            for (TmConnectionDescriptor tmDesc : tmItem.getTmConnectionDescriptors()) {
                TmConnectionDescriptor newTmDesc = tmDesc;

                if (tmDesc instanceof LocalTmConnectionDescriptor) {
                    newTmDesc = prepareLocalTmConnectionDescriptor(tmDesc);
                } else if (tmDesc instanceof GlTmConnectionDescriptor) {
                    newTmDesc = prepareGlTmConnectionDescriptor(tmDesc);
                } else if (tmDesc instanceof HttpTmConnectionDescriptor) {
                    newTmDesc = prepareHttpTmConnectionDescriptor(tmDesc);
                } else if (tmDesc instanceof WfaTmConnectionDescriptor) {
                    newTmDesc = prepareWfaTmConnectionDescriptor(tmDesc);
                }
                qtTmItem.addTmConnectionDescriptor(newTmDesc);
            }
        }
    }

    /**
     * Shows the demo-licence tooltip on the home view; it is called after all other kickoff steps,
     * whether or not a dialog was opened.
     */
    private void prepareAndShowDemoNotification() {

        Notifier notifier = getWuiElementHolder().getElement(Notifier.class);
        notifier.setNotificationType(NotificationType.HOMEVIEW_TOOLTIP);
        notifier.setTitle(NOTIFICATION_TITLE_VIEWABLE);

        List<Object> message = prepareDemoTooltipMessageParameter();
        notifier.setMessage(message);

        createState(notifier);
    }

    /**
     * Builds the tooltip from four fragments in display order: text with the product name,
     * purchase link, text, renew link. The URLs come from the branding service at call time.
     */
    private List<Object> prepareDemoTooltipMessageParameter() {
        List<Object> message = new ArrayList<Object>();

        String productName = getBrandingService().getAboutDialogProductName();
        String purchaseLicenseUrl = getBrandingService().getPurchaseLicenseUrl();
        String renewLicenseUrl = getBrandingService().getRenewLicenseUrl();

        message.add(createMessageFragment("text", String.format(NOTIFICATION_MESSAGE_PART1_VIEWABLE, productName),
                                          null));
        message.add(createMessageFragment("link", NOTIFICATION_MESSAGE_PART2_VIEWABLE, purchaseLicenseUrl));
        message.add(createMessageFragment("text", NOTIFICATION_MESSAGE_PART3_VIEWABLE, null));
        message.add(createMessageFragment("link", NOTIFICATION_MESSAGE_PART4_VIEWABLE, renewLicenseUrl));

        return message;
    }

    /**
     * Rebuilds the descriptor with its URL, name and locales, and sets the two flags to false and
     * true, as all glossary copies here do.
     */
    private GlGlossaryConnectionDescriptor prepareGlGlossaryConnectionDescriptor(GlossaryConnectionDescriptor glossDesc) {
        return new GlGlossaryConnectionDescriptor(glossDesc.getUrl(), glossDesc.getSymbolicName(),
                                                  glossDesc.getSourceLocale(), glossDesc.getTargetLocale(), false, true);
    }

    /**
     * The cast is safe only because populateQtTmConfigurationItem calls this after an instanceof
     * check. The copy keeps the encryption setting and the remaining flag of the source, passes
     * null for one argument, and sets fixed values for the rest.
     */
    private GlTmConnectionDescriptor prepareGlTmConnectionDescriptor(TmConnectionDescriptor tmDesc) {
        GlTmConnectionDescriptor glTmDesc = (GlTmConnectionDescriptor) tmDesc;

        return new GlTmConnectionDescriptor(glTmDesc.getUrl(), glTmDesc.getSymbolicName(), glTmDesc.getSourceLocale(),
                                            glTmDesc.getTargetLocale(), false, true, false,
                                            glTmDesc.isEncryptConnection(), null, glTmDesc.isUseObfuscatedUrl());
    }

    /**
     * A null opened project gives a null id, so the grid is updated with no project marked as
     * opened.
     */
    private void prepareHomeView(HomeGrid homeGrid, List<MlProject> projects, MlProject openedMlProject) {

        String openedMlProjectId = openedMlProject != null ? openedMlProject.getProjectId() : null;

        homeGrid.setOpenedMlProjectId(openedMlProjectId);
        homeGrid.updateGrid(projects);
    }

    /**
     * The cast relies on the instanceof check in populateQtBlacklistConfigurationItem; the copy
     * keeps the HTTP-specific URL flag of the source.
     */
    private HttpBlacklistConnectionDescriptor prepareHttpBlacklistConnectionDescriptor(BlacklistConnectionDescriptor blacklistDesc) {
        return new HttpBlacklistConnectionDescriptor(blacklistDesc.getUrl(),
                                                     blacklistDesc.getSymbolicName(),
                                                     blacklistDesc.getTargetLocale(), false, true,
                                                     ((HttpBlacklistConnectionDescriptor) blacklistDesc).isUseObfuscatedUrl());
    }

    /**
     * The cast relies on the instanceof check in populateQtGlossaryConfigurationItem; the copy
     * keeps the HTTP-specific URL flag of the source.
     */
    private HttpGlossaryConnectionDescriptor prepareHttpGlossaryConnectionDescriptor(GlossaryConnectionDescriptor glossDesc) {
        return new HttpGlossaryConnectionDescriptor(glossDesc.getUrl(), glossDesc.getSymbolicName(),
                                                    glossDesc.getSourceLocale(), glossDesc.getTargetLocale(), false,
                                                    true,
                                                    ((HttpGlossaryConnectionDescriptor) glossDesc).isUseObfuscatedUrl());
    }

    /**
     * The cast relies on the caller's instanceof check; the third constructor argument is always
     * null here, and the source's HTTP-specific URL flag is kept.
     */
    private HttpTmConnectionDescriptor prepareHttpTmConnectionDescriptor(TmConnectionDescriptor tmDesc) {
        return new HttpTmConnectionDescriptor(tmDesc.getUrl(), tmDesc.getSymbolicName(), null,
                                              tmDesc.getSourceLocale(), tmDesc.getTargetLocale(), false, true, false,
                                              ((HttpTmConnectionDescriptor) tmDesc).isUseObfuscatedUrl());
    }

    private LocalBlacklistConnectionDescriptor prepareLocalBlacklistConnectionDescriptor(BlacklistConnectionDescriptor blacklistDesc) {
        return new LocalBlacklistConnectionDescriptor(blacklistDesc.getUrl(), blacklistDesc.getSymbolicName(),
                                                      blacklistDesc.getTargetLocale(), false, true);
    }

    private LocalGlossaryConnectionDescriptor prepareLocalGlossaryConnectionDescriptor(GlossaryConnectionDescriptor glossDesc) {
        return new LocalGlossaryConnectionDescriptor(glossDesc.getUrl(), glossDesc.getSymbolicName(),
                                                     glossDesc.getSourceLocale(), glossDesc.getTargetLocale(), false,
                                                     true);
    }

    /**
     * Local TM copy with the same flag pattern as the other TM copies: false, true, false.
     */
    private LocalTmConnectionDescriptor prepareLocalTmConnectionDescriptor(TmConnectionDescriptor tmDesc) {
        return new LocalTmConnectionDescriptor(tmDesc.getUrl(), tmDesc.getSymbolicName(), tmDesc.getSourceLocale(),
                                               tmDesc.getTargetLocale(), false, true, false);
    }

    private WfaGlossaryConnectionDescriptor prepareWfaGlossaryConnectionDescriptor(GlossaryConnectionDescriptor glossDesc) {
        return new WfaGlossaryConnectionDescriptor(glossDesc.getUrl(), glossDesc.getSymbolicName(),
                                                   glossDesc.getSourceLocale(), glossDesc.getTargetLocale(), false,
                                                   true);
    }

    private WfaTmConnectionDescriptor prepareWfaTmConnectionDescriptor(TmConnectionDescriptor tmDesc) {
        return new WfaTmConnectionDescriptor(tmDesc.getUrl(), tmDesc.getSymbolicName(), tmDesc.getSourceLocale(),
                                             tmDesc.getTargetLocale(), false, true, false);
    }

    /**
     * Looked up from the global context on each call instead of being injected, so it reflects the
     * current context.
     */
    private ProjectManagerService provideProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * Returns true only when the update dialog was opened; longProcess then skips the licence and
     * welcome steps, because the dialog's answer starts a rerun.
     */
    private boolean requestApplicationUpdate(ProgressActionData progressActionData,
                                             KickoffApplicationActionParameter param,
                                             UpdatableConfigurationItemHolder currentApplicationItemHolder) {

        UpdateApplicationItem updateApplicationItem = currentApplicationItemHolder.getProjectConfigurationItem(UpdateApplicationItem.class);
        boolean dialogOpened = false;

        // When the parameter says skip (the user pressed No), nothing is checked; instead the
        // refusal is saved, which isMandatoryUpdate reads on later starts.
        if (!param.isSkipApplicationUpdate()) {
            ProcessStatusNotifier processStatusNotifier = progressActionData.getProcessItem()
                                                                            .getProcessStatusNotifier();

            // An explicit Yes from the dialog or a mandatory update starts the update action at
            // once, with no timed check. The return value stays false, so the later steps still
            // run unless the parameter skips them.
            if (param.isApplicationUpdateRequested() || isMandatoryUpdate(updateApplicationItem)) {
                executeUpdateApplicationAction(updateApplicationItem, processStatusNotifier);
            } else {
                boolean appUpdateAvailable = checkIfAppUpdateAvailable(processStatusNotifier,
                                                                       currentApplicationItemHolder, updateApplicationItem);

                if (appUpdateAvailable) {
                    // Even with an update available, the skip-dialog property leaves only the
                    // detection; no dialog is opened and the later steps continue.
                    if (!isUpdateDialogDisabled()) {
                        openDoYouWontToUpdateAppDialog(progressActionData, param);
                        dialogOpened = true;
                    }
                }
            }

        } else {
            updateApplicationItem.setUpdateAppSkippedPreviously(true);
            currentApplicationItemHolder.updateProjectConfigurationItem(updateApplicationItem);
        }
        return dialogOpened;
    }

    /**
     * Returns true when the expiry warning dialog was opened, which stops the welcome step for
     * this run.
     */
    private boolean requestLicenseCheck(ProgressActionData progressActionData,
                                        KickoffApplicationActionParameter param, WarningsConfigurationItem warningsItem) {
        boolean skipFurtherWork = false;

        // All three must hold: the checker suggests validation, the user has not turned warnings
        // off, and this is not a rerun after the warning was already answered.
        if (getLicenseChecker().isLicenseValidationSuggested() && warningsItem.isShowLicenceExpiration()
            && !param.isSkipLicenceCheck()) {

            int daysToLicenseExpiration = MlrFactory.getInstance().getMlr().getDaysToLicenseExpiration();
            // Warns at 30 days or fewer, including 0 or a negative count. Example: 12 days opens
            // the dialog and returns true; 31 days shows nothing and returns false.
            if (daysToLicenseExpiration <= 30) {

                openLicenceExpWarningDialog(progressActionData, param, daysToLicenseExpiration);

                skipFurtherWork = true;
            }
        }

        return skipFurtherWork;
    }

    /**
     * Queues the welcome dialog only when no valid project was loaded, welcome warnings are on,
     * and the parameter does not skip this step.
     */
    private void requestNoProjectCheck(KickoffApplicationActionParameter param,
                                       WarningsConfigurationItem warningsItem, boolean atLeastOneProjectExist) {
        if (!param.isSkipProjectCheck() && warningsItem.isShowWelcome() && !atLeastOneProjectExist) {
            WuiExecutor executor = getWuiElementHolder().getElement(WuiExecutor.class);
            Map<String, Object> dataMap = new HashMap<String, Object>();
            dataMap.put(NO_PROJECTS, !atLeastOneProjectExist);
            // The welcome dialog is queued as a controller call, not an action, and the matching
            // CONTROLLER call type is used in execute below.
            Object pendingParameter = getPendingPoolService().createControllerParameter("loadWelcomeDialog", dataMap);

            // create pending welcome dialog
            String pendingId = getPendingPoolService().addPendingItem(
                                                                       new PendingItemHolder("loadWelcomeDialog",
                                                                                             pendingParameter,
                                                                                             new NullPreprocessor()));

            executor.execute(pendingId, ExecutorCallType.CONTROLLER);
            createState(executor);
        }

    }

    /**
     * Clears any dialogs left from an earlier run before this run opens new ones.
     */
    private void resetDialogs() {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        dialog.resetAllDialogs();
    }

    private synchronized void setBrandingService(BrandingService brandingService) {
        _brandingService = brandingService;
    }

    private void setCheckPeriod(long checkPeriod) {
        _checkPeriod = checkPeriod;
    }

    private void setExecutorService(ExecutorService executorService) {
        _executorService = executorService;
    }

    private synchronized void setProjectResourceValidator(ProjectResourceValidator resourceValidator) {
        _projectResourceValidator = resourceValidator;
    }

    private synchronized void setUpdateApplicationService(UpdateApplicationService updateApplicationService) {
        _updateApplicationService = updateApplicationService;
    }

    private synchronized void setWindowManagerServicesHolder(WindowManagerServicesHolder service) {
        _windowManagerServicesHolder = service;
    }

    /**
     * Rejects activation unless the configured command id is the one used for this action's own
     * pending items.
     */
    @Override
    protected void activate(Map<String, Object> map) {
        validateCommandId("startLoadingProjectData", map);
    }

    protected void addBrandingService(BrandingService brandingService) {
        setBrandingService(brandingService);
    }

    protected void addProjectResourceValidator(ProjectResourceValidator service) {
        setProjectResourceValidator(service);
    }

    protected void addUpdateApplicationService(UpdateApplicationService updateApplicationService) {
        setUpdateApplicationService(updateApplicationService);
    }

    protected void addWindowManagerServicesHolder(WindowManagerServicesHolder service) {
        setWindowManagerServicesHolder(service);
    }

    /**
     * Every field of the parameter has a usable default, so there is nothing to validate.
     */
    @Override
    protected void checkParameter(Object parameter)
                                                   throws ActionServiceException {
        // no preconditions
    }

    /**
     * The step order matters: UI setup, project loading, quick-tools seeding, then update, licence
     * and welcome checks, where each dialog step can stop the ones after it. The demo notice and
     * the finish message always come last.
     */
    @Override
    protected void longProcess(ProgressActionData progressActionData)
                                                                     throws ActionServiceException {

        // Runs first so that dialogs from an earlier start, or from the run that started this
        // rerun, are cleared before this run may open another one.
        resetDialogs();

        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
        notifyStart(progressActionData);

        KickoffApplicationActionParameter param = (KickoffApplicationActionParameter) progressActionData.getActionParam();

        WuiPerspectiveCollector perspectiveCollector = getWuiElementHolder().getElement(WuiPerspectiveCollector.class);

        configurePerspectiveCollector(perspectiveCollector);

        // State is created after configuration, so it reflects the home perspective as active.
        createState(perspectiveCollector);

        monitor.donePerc(10d, READING_PROJECTS_VIEWABLE);

        // The warnings item is read once here and passed to both the licence and welcome steps, so
        // both see the same settings for this run.
        UpdatableConfigurationItemHolder currentApplicationItemHolder = provideProjectManager().getCurrentApplicationConfigurationItemHolder();
        WarningsConfigurationItem warningsItem = currentApplicationItemHolder.getProjectConfigurationItem(WarningsConfigurationItem.class);

        List<MlProject> loadedProjects = loadProjects(monitor);

        // Based on valid projects only; projects that failed validation do not stop the welcome
        // dialog.
        boolean atLeastOneProjectExist = !loadedProjects.isEmpty();

        if (atLeastOneProjectExist) {
            populateQtConfigurationItems(currentApplicationItemHolder, loadedProjects);
        }

        boolean skipFurtherWork = false;

        String skipUpdatesCheck = System.getProperty(SKIP_UPDATES_CHECK);
        // An unset property gives Boolean.valueOf(null), which is false, so the update step runs
        // by default.
        if (!Boolean.valueOf(skipUpdatesCheck)) {

            monitor.donePerc(40d, Messages.getString("KickoffApplicationAction.1"));

            // Reuses skipFurtherWork: an opened update dialog counts as the reason to stop, so the
            // licence warning cannot open on top of it.
            skipFurtherWork = requestApplicationUpdate(progressActionData, param, currentApplicationItemHolder);

            monitor.donePerc(40d, Messages.getString("KickoffApplicationAction.5"));
        }

        // Each step runs only if no earlier step opened a dialog, so at most one of the update,
        // licence and welcome dialogs appears per run.
        if (!skipFurtherWork) {
            skipFurtherWork = requestLicenseCheck(progressActionData, param, warningsItem);
        }
        if (!skipFurtherWork) {
            requestNoProjectCheck(param, warningsItem, atLeastOneProjectExist);
        }

        // The demo check does not depend on skipFurtherWork, so the notice is shown even when a
        // dialog is open.
        boolean isDemoVersion = MlrFactory.getInstance().getMlr().checkLicense(LicenseType.DEMO);
        if (isDemoVersion) {
            prepareAndShowDemoNotification();
        }

        monitor.finished(Messages.getString("KickoffApplicationAction.2"));
    }

    /**
     * Clears the field only when the service being removed is the one held, so removing a
     * different instance keeps the current binding.
     */
    protected void removeBrandingService(BrandingService brandingService) {
        if (brandingService.equals(getBrandingService()))
            setBrandingService(null);
    }

    /**
     * Same identity check as the other remove methods; a cleared validator leaves the field null
     * until a new one is added.
     */
    protected void removeProjectResourceValidator(ProjectResourceValidator service) {
        if (service.equals(getProjectResourceValidator()))
            setProjectResourceValidator(null);
    }

    /**
     * Clears the update service only if it is the bound one; any later start, and any background
     * check still queued, reads the field through its synchronized getter.
     */
    protected void removeUpdateApplicationService(UpdateApplicationService updateApplicationService) {
        if (updateApplicationService.equals(getUpdateApplicationService()))
            setUpdateApplicationService(null);
    }

    /**
     * Clears the holder only if it is the bound one; the title update in
     * configurePerspectiveCollector uses whatever holder is set at that time.
     */
    protected void removeWindowManagerServicesHolder(WindowManagerServicesHolder service) {
        if (service.equals(getWindowManagerServicesHolder()))
            setWindowManagerServicesHolder(null);
    }
}
