/*
 * Runs a Transcheck over a project as a queued action with progress reporting, then presents the
 * reports it produced. checkParameter rejects incomplete configurations, and longProcess hands the
 * rest to performTranscheck. That method checks each configuration on its own sub-monitor and may
 * start a next-gen job whose id is keyed by the same report file path as the legacy report. When
 * every check succeeded and such jobs exist, combined reports replace those legacy reports.
 * Repositories are disconnected and temporary XLIFF files deleted whatever the outcome, and one
 * shared ObjectHolder error message decides between showing an error and showing the reports.
 */
package org.brarimex.editor.project.actions.files;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.FileUtils;
import org.brarimex.editor.actions.commons.ActionExecutorType;
import org.brarimex.editor.actions.commons.WuiContext;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.blacklist.services.BlacklistRepositoryHolder;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.concentric.services.exception.CombinedReportOrchestratorException;
import org.brarimex.editor.concentric.services.exception.ConcentricApiException;
import org.brarimex.editor.glossary.services.GlossaryRepositoryHolder;
import org.brarimex.editor.preferences.services.items.GeneralPreferencesConfigurationItem;
import org.brarimex.editor.preview.services.HtmlPreviewService;
import org.brarimex.editor.preview.services.PreviewException;
import org.brarimex.editor.project.actions.commons.AbstractProjectAction;
import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;
import org.brarimex.editor.spellcheck.services.SpellcheckRepositoryHolder;
import org.brarimex.editor.transcheck.services.TranscheckFilesServiceConfiguration;
import org.brarimex.editor.transcheck.services.TranscheckService;
import org.brarimex.editor.transcheck.services.XliffFileData;
import org.brarimex.editor.transcheck.services.config.TranscheckRepositoriesHolder;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.NotificationType;
import org.brarimex.editor.wui.elements.Notifier;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.services.JsDispatcherType;
import org.brarimex.tm3.commonlayer.AbstractRepositoriesProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TranscheckProjectAction extends AbstractProjectAction {

    /**
     * These three combined-report texts are localized through Messages. The first two are shown on
     * the combined-report sub-monitor, and the last is stored as the error message when any
     * combined report fails.
     */
    protected static final String COMBINED_REPORT_GENERATION_COMPLETED =
            Messages.getString("TranscheckProjectAction.8");

    protected static final String GENERATING_COMBINED_TRANSCHECK_REPORT =
            Messages.getString("TranscheckProjectAction.9");

    protected static final String FAILED_TO_GENERATE_COMBINED_REPORT =
            Messages.getString("TranscheckProjectAction.10");

    /**
     * Thrown as the action error in the foreground path when previewing any report fails.
     */
    protected static final String ERROR_CREATING_REPORT_VIEWABLE =
            Messages.getString("TranscheckProjectAction.0");

    /**
     * Stored as the error message when a configuration's check throws; a stored message also stops
     * combined report generation.
     */
    protected static final String ERROR_DURING_TRANSCHECK_VIEWABLE =
            Messages.getString("TranscheckProjectAction.1");

    protected static final Logger LOG = LoggerFactory.getLogger(TranscheckProjectAction.class);

    protected static final String MONITOR_IN_PROGRESS_VIEWABLE = Messages.getString("TranscheckProjectAction.2");

    protected static final String MONITOR_TRANSCHECK_FINISHED_VIEWABLE =
            Messages.getString("TranscheckProjectAction.3");

    protected static final String NOTIFICATION_TRANSCHECK_FINISHED_SUCCESSFULLY_VIEWABLE =
            Messages.getString("TranscheckProjectAction.6");

    protected static final String NOTIFICATION_VIEW_REPORT_HYPERLINK_VIEWABLE =
            Messages.getString("TranscheckProjectAction.7");

    /**
     * Used as a String.format pattern that takes the total error count summed over all
     * configurations.
     */
    protected static final String NUMBER_OF_ERRORS_FOUND_DURING_TRANSCHECK_VIEWABLE =
            Messages.getString("TranscheckProjectAction.4");

    /**
     * Non-localized messages thrown by checkParameter, one for each kind of missing configuration
     * data.
     */
    protected static final String PROJECT_NAME_IS_EMPTY = "Project name is empty";

    protected static final String REPORT_FILE_PATH_IS_EMPTY = "Report file Path is empty";

    protected static final String REPORT_NAME_IS_EMPTY = "Report name is empty";

    protected static final String REPOSITORIES_HOLDER_IS_EMPTY = "Repositories holder is empty";

    protected static final String SOURCE_LOCALE_IS_NOT_SPECIFIED = "Source locale is not specified";

    protected static final String TARGET_LOCALE_IS_NOT_SPECIFIED = "Target locale is not specified";

    protected static final String THERE_IS_NO_ANY_CONFIGURATION = "There is no any configuration for Transcheck "
            + "project Action";

    protected static final String THERE_IS_NO_FILES_FOR_TRANSCHECK = "There is no files for Transcheck";

    protected static final String TRANSCHECK_ITEM_IS_NULL = "Transcheck item is null";

    protected static final String TRANSCHECK_REPORT_FINISHED_VIEWABLE =
            Messages.getString("TranscheckProjectAction.5");

    /**
     * Bound and unbound through the add and remove methods and null while unbound; read only
     * through the synchronized accessors.
     */
    private HtmlPreviewService _htmlPreviewService;

    private TranscheckService _transcheckService;

    /**
     * Tells the framework which type the action parameter has; checkParameter and longProcess cast
     * to it.
     */
    public Class<?> getParameterClass() {
        return TranscheckProjectActionParameter.class;
    }

    /**
     * Called from the finally block of performTranscheck. Each of the three holders may be null
     * and is then skipped. The repositories holder itself is dereferenced without a check, which
     * relies on checkParameter having rejected configurations without one.
     */
    private void disconnectRepositories(List<TranscheckFilesServiceConfiguration> transcheckConfigs) {
        transcheckConfigs.forEach(fileConfig -> {
            TranscheckRepositoriesHolder repositoriesHolder = fileConfig.getRepositoriesHolder();
            SpellcheckRepositoryHolder spellcheckRepositoryHolder = repositoriesHolder.getSpellcheckRepositoryHolder();
            BlacklistRepositoryHolder blacklistRepositoryHolder = repositoriesHolder.getBlacklistRepositoryHolder();
            GlossaryRepositoryHolder glossaryRepositoryHolder = repositoriesHolder.getGlossaryRepositoryHolder();

            if (spellcheckRepositoryHolder != null) {
                disconnectRepositoriesProvider(
                        (AbstractRepositoriesProvider) spellcheckRepositoryHolder.getRepositoriesProvider());
            }
            if (blacklistRepositoryHolder != null) {
                disconnectRepositoriesProvider(
                        (AbstractRepositoriesProvider) blacklistRepositoryHolder.getRepositoriesProvider());
            }
            if (glossaryRepositoryHolder != null) {
                disconnectRepositoriesProvider(
                        (AbstractRepositoriesProvider) glossaryRepositoryHolder.getRepositoriesProvider());
            }
        });

    }

    /**
     * A null provider is ignored, so holders that were never given a provider do not fail the
     * cleanup.
     */
    private void disconnectRepositoriesProvider(AbstractRepositoriesProvider<?, ?> repositoriesProvider) {
        if (repositoriesProvider != null) {
            repositoriesProvider.disconnect();
        }
    }

    /**
     * The error holder is the only switch here: any stored message shows the error instead of the
     * reports, even if some reports were written.
     */
    private void displayTranscheckResults(ProgressActionData data, ObjectHolder<String> errorMessage,
            Map<String, String> reportFilesMap, int transcheckErrorCount) {
        if (errorMessage.isNull()) {
            showReports(data, reportFilesMap, transcheckErrorCount);
        } else {
            showError(data, errorMessage.getObject());
        }
    }

    /**
     * For each XLIFF file the in-memory document is disposed before its temporary file is deleted.
     * An IOException from the delete, for example a file that no longer exists, is logged, and
     * cleanup continues with the next file.
     */
    private void disposeTempFiles(List<TranscheckFilesServiceConfiguration> transcheckConfigs) {
        transcheckConfigs.forEach(transcheckConfig -> {

            List<XliffFileData> xliffFilesData = transcheckConfig.getXliffFilesData();
            xliffFilesData.forEach(xliffFileData -> {
                try {
                    xliffFileData.getDocument().dispose();

                    FileUtils.forceDelete(new File(xliffFileData.getXliffFilePath()));
                } catch (IOException e) {
                    LOG.error(e.getMessage(), e);
                }
            });
        });
    }

    /**
     * Replaces each legacy report that has a next-gen job id with a combined report, rewriting
     * reportFilesMap in place. Both maps are keyed by report file path, which is how a legacy
     * report is paired with its job.
     */
    private void generateCombinedReports(Map<String, String> nextGenReportIdsMap, Map<String, String> reportFilesMap,
            ObjectHolder<String> errorMessage, ProcessMonitor monitor) {

        LOG.info("Starting combined report generation for {} legacy reports", reportFilesMap.size());
        monitor.message(GENERATING_COMBINED_TRANSCHECK_REPORT);
        // Iterate over a copy because the report map is modified inside the loop
        for (Map.Entry<String, String> reportEntry : new HashMap<>(reportFilesMap).entrySet()) {
            String legacyReportPath = reportEntry.getKey();
            String legacyReportName = reportEntry.getValue();

            try {
                File legacyReportFile = new File(legacyReportPath);
                String nxgReportId = nextGenReportIdsMap.get(legacyReportPath);
                // Reports from configurations that never started a next-gen job have no id and
                // stay as legacy reports; a report whose file is missing is skipped the same way.
                if (!legacyReportFile.exists() || nxgReportId == null) {
                    LOG.warn("Legacy report file does not exist: {}. Skipping combined report generation.",
                            legacyReportPath);
                    continue;
                }

                // The job id is looked up again by the same key, which is already known to be
                // non-null here.
                File combinedReport =
                        getTranscheckService().generateCombinedReportFromNxgReportId(
                                nextGenReportIdsMap.get(legacyReportPath), legacyReportFile, monitor);

                // For example, a legacy entry "/out/en-de.html" -> "en-de.html" becomes an entry
                // for the combined file's absolute path -> "combined_en-de.html".
                String combinedReportName = "combined_" + legacyReportName;
                reportFilesMap.put(combinedReport.getAbsolutePath(), combinedReportName);
                // The key is removed by the stored report path, so the legacy entry does not stay
                // in the map next to the combined one.
                reportFilesMap.remove(legacyReportPath);
                // The legacy file is deleted only after the combined entry is already in the map.
                // An exception from the delete lands in the generic catch below and is reported as
                // a combined-report failure.
                FileUtils.delete(legacyReportFile);

                LOG.info("Combined report generated successfully: {}", combinedReport.getAbsolutePath());

            } catch (CombinedReportOrchestratorException e) {
                LOG.error("Error during combined report generation for: " + legacyReportName, e);
                errorMessage.setObject(FAILED_TO_GENERATE_COMBINED_REPORT);
            } catch (Exception e) {
                LOG.error("Unexpected error during combined report generation for: " + legacyReportName, e);
                errorMessage.setObject(FAILED_TO_GENERATE_COMBINED_REPORT);
            }
        }
        // Reached whether or not individual reports failed, so the sub-monitor is always marked
        // finished.
        monitor.message(COMBINED_REPORT_GENERATION_COMPLETED);
        monitor.finished();
    }

    /**
     * Both service accessors are synchronized, so a service set on one thread through the add or
     * remove methods is seen by the thread running the action.
     */
    private synchronized HtmlPreviewService getHtmlPreviewService() {
        return _htmlPreviewService;
    }

    private synchronized TranscheckService getTranscheckService() {
        return _transcheckService;
    }

    /**
     * Builds a one-fragment text message and publishes it as an editor alert through the shared
     * Notifier element.
     */
    private void notifyErrorOccurred(String errorMessage) {
        List<Object> message = new ArrayList<>();
        Map<String, String> messageFragment = new HashMap<String, String>();
        messageFragment.put("type", "text");
        messageFragment.put("content", errorMessage);
        message.add(messageFragment);
        Notifier notifier = getWuiElementHolder().getElement(Notifier.class);
        // Setting the type, title and message is done under the notifier's lock so that
        // createState records one consistent combination of the three.
        synchronized (notifier) {
            notifier.setNotificationType(NotificationType.EDITOR_ALERT);
            notifier.setTitle(WuiMessageDialogParam.ERROR_TITLE_VIEWABLE);
            notifier.setMessage(message);
            createState(notifier);
        }
    }

    /**
     * Opens a persisted HTML preview for each path -> name entry, all sharing one WuiContext. A
     * failure on any report stops the remaining previews and is rethrown as an
     * ActionServiceException. An empty or null map opens nothing.
     */
    private void openReportDialog(Map<String, String> reportFilesMap, ProgressActionData progressActionData) {

        WuiContext wuiContext = new WuiContext(this, progressActionData);
        if (MapUtils.isNotEmpty(reportFilesMap)) {
            try {
                reportFilesMap.entrySet().forEach(entry -> {
                    final String reportFilePath = entry.getKey();
                    final String reportName = entry.getValue();
                    getHtmlPreviewService().provideHtmlPreviewer().persistedHtmlPreview(reportFilePath, reportName,
                            wuiContext);
                });
            } catch (PreviewException e) {
                LOG.error(e.getMessage(), e);
                throw new ActionServiceException(ERROR_CREATING_REPORT_VIEWABLE, true);
            }
        }
    }

    /**
     * Takes the next linear sub-monitor, runs the check on a sub-monitor of it, and marks it
     * finished. transcheck catches every exception, so finished() is reached even when the check
     * fails.
     */
    private int performSingleLanguageDirectionTranscheck(TranscheckFilesServiceConfiguration transcheckConfig,
            ObjectHolder<String> errorMessage, Map<String, String> reportFilesMap,
            Map<String, String> nextGenReportJobIdsMap, Iterator<ProcessMonitor> subMonitorsIterator) {
        ProcessMonitor subMonitor = subMonitorsIterator.next();

        int transcheckErrors = 0;

        transcheckErrors =
                transcheck(transcheckConfig, reportFilesMap, nextGenReportJobIdsMap, subMonitor.getSubMonitor(),
                        errorMessage);

        subMonitor.finished();
        return transcheckErrors;
    }

    /**
     * Runs every configuration in list order and adds up their error counts. It fills
     * reportFilesMap with path -> report name for each configuration, and nextGenReportJobIdsMap
     * with path -> job id for those with next-gen enabled.
     */
    private int performTranscheck(TranscheckProjectActionParameter param, ProcessMonitor monitor,
            ObjectHolder<String> errorMessage, Map<String, String> reportFilesMap) {
        List<TranscheckFilesServiceConfiguration> transcheckConfigs = param.getTranscheckConfigurationList();
        boolean generateCombinedEnabled = transcheckConfigs.stream().anyMatch(this::shouldGenerateCombinedReports);

        // Calculate total monitor count
        int monitorCount = transcheckConfigs.size() + (generateCombinedEnabled ? 1 : 0);
        Iterator<ProcessMonitor> subMonitorsIterator = monitor.createLinearSubMonitorsIterator(monitorCount);

        int transcheckErrorCount = 0;
        Map<String, String> nextGenReportJobIdsMap = new HashMap<>();

        try {
            // Perform transcheck for each configuration
            for (TranscheckFilesServiceConfiguration transcheckConfig : transcheckConfigs) {
                transcheckErrorCount += performSingleLanguageDirectionTranscheck(transcheckConfig, errorMessage,
                        reportFilesMap, nextGenReportJobIdsMap, subMonitorsIterator);

            }
            // Combined generation needs every check to have succeeded and at least one started
            // job. A single failed configuration leaves all reports in their legacy form.
            if (errorMessage.isNull() && !nextGenReportJobIdsMap.isEmpty()) {
                generateCombinedReports(nextGenReportJobIdsMap, reportFilesMap, errorMessage,
                        subMonitorsIterator.next().getSubMonitor());
            }
        } finally {
            disconnectRepositories(transcheckConfigs);
            disposeTempFiles(transcheckConfigs);
        }
        return transcheckErrorCount;
    }

    /**
     * Registers a "loadTranscheckReport" pending item whose data carries the report map under
     * "reportPaths". The returned id lets the notification link load those reports later.
     */
    private String preparePendingItem(Map<String, String> reportPaths) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("reportPaths", reportPaths);
        Object pendingParameter = getPendingPoolService().createControllerParameter("loadTranscheckReport", dataMap);
        PendingItemHolder pendingItemHolder =
                new PendingItemHolder("loadTranscheckReport", pendingParameter, new NullPreprocessor());
        return getPendingPoolService().addPendingItem(pendingItemHolder);
    }

    private synchronized void setHtmlPreviewService(HtmlPreviewService htmlPreviewService) {
        _htmlPreviewService = htmlPreviewService;
    }

    private synchronized void setTranscheckService(TranscheckService transcheckService) {
        _transcheckService = transcheckService;
    }

    /**
     * Both conditions must hold: a config id of zero or below, or a disabled next-gen service,
     * means no job is started for that configuration.
     */
    private boolean shouldGenerateCombinedReports(TranscheckFilesServiceConfiguration transcheckConfig) {
        return transcheckConfig.getNextGenTranscheckConfigId() > 0
                && getTranscheckService().isNextGenReportEnabled();
    }

    /**
     * Read from the general preferences of the current application configuration each time the
     * dispatcher type is asked for.
     */
    private boolean shouldRunActionInBackground() {
        GeneralPreferencesConfigurationItem genPrefItem =
                getProjectManager().getCurrentApplicationConfigurationItemHolder().getProjectConfigurationItem(
                        GeneralPreferencesConfigurationItem.class);
        return genPrefItem.isActionsStartAsBackground();
    }

    /**
     * In background execution the error becomes a notifier alert; otherwise it is shown as a modal
     * error dialog.
     */
    private void showError(ProgressActionData data, String errorMessage) {
        if (isBackgroundExecution(data)) {
            notifyErrorOccurred(errorMessage);
        } else {
            showErrorMessageDialog(data, errorMessage);
        }
    }

    private void showErrorMessageDialog(ProgressActionData data, String errorMessage) {
        displaySimpleMessage(data, WuiMessageDialogParam.DialogType.ERROR, WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
                errorMessage);
    }

    /**
     * Publishes a success notification made of two fragments: a text fragment, and a link that
     * carries the pending id and a CONTROLLER request type so the client can resolve the item
     * registered by preparePendingItem.
     */
    private void showFinishedNotification(String pendingId) {
        List<Object> message = new ArrayList<>();
        Map<String, String> messageFragment1 = new HashMap<String, String>();
        messageFragment1.put("type", "text");
        messageFragment1.put("content", NOTIFICATION_TRANSCHECK_FINISHED_SUCCESSFULLY_VIEWABLE);
        message.add(messageFragment1);

        Map<String, String> messageFragment2 = new HashMap<String, String>();
        messageFragment2.put("type", "link");
        messageFragment2.put("content", NOTIFICATION_VIEW_REPORT_HYPERLINK_VIEWABLE);
        messageFragment2.put("pendingId", pendingId);
        messageFragment2.put("requestType", ExecutorCallType.CONTROLLER.name());
        message.add(messageFragment2);

        Notifier notifier = getWuiElementHolder().getElement(Notifier.class);
        notifier.setNotificationType(NotificationType.SUCCESS_NOTIFICATION);
        notifier.setMessage(message);
        notifier.setTitle(NOTIFICATION_TRANSCHECK_FINISHED_SUCCESSFULLY_VIEWABLE);
        createState(notifier);
    }

    /**
     * In the background the reports are only linked through a pending item. In the foreground the
     * error-count dialog is shown first, then a preview opens for each report.
     */
    private void showReports(ProgressActionData data, Map<String, String> reportFilesMap, int transcheckErrorCount) {
        if (isBackgroundExecution(data)) {
            String pendingId = preparePendingItem(reportFilesMap);
            showFinishedNotification(pendingId);
        } else {
            showSuccessDialog(data, transcheckErrorCount);
            openReportDialog(reportFilesMap, data);
        }
    }

    /**
     * Nothing is shown when the count is zero, so a clean run goes straight to the report
     * previews.
     */
    private void showSuccessDialog(ProgressActionData data, int transcheckErrorCount) {
        if (transcheckErrorCount > 0) {
            String message = String.format(NUMBER_OF_ERRORS_FOUND_DURING_TRANSCHECK_VIEWABLE, transcheckErrorCount);
            displaySimpleMessage(data, WuiMessageDialogParam.DialogType.INFO, TRANSCHECK_REPORT_FINISHED_VIEWABLE,
                    message);
        }
    }

    /**
     * Checks one configuration and returns its error count. Any exception is logged and turned
     * into the shared error message, and the count is then 0 when checkFiles did not complete.
     */
    private int transcheck(TranscheckFilesServiceConfiguration transcheckConfig, Map<String, String> reportFilesMap,
            Map<String, String> nextGenReportJobIdsMap, ProcessMonitor subMonitor, ObjectHolder<String> errorMessage) {
        int transcheckErrorCount = 0;
        boolean errorOccured = false;
        try {
            // The next-gen job is started before the legacy check. If starting it throws, the
            // report path is never added to reportFilesMap and checkFiles is not run for this
            // configuration.
            if (shouldGenerateCombinedReports(transcheckConfig)) {
                startNextGenReportJob(transcheckConfig, nextGenReportJobIdsMap, subMonitor);
            }
            // Registered before the check runs, so a report path is listed even when checkFiles
            // then throws. Two configurations with the same report path share one entry, and the
            // later name wins.
            reportFilesMap.put(transcheckConfig.getReportFilePath(), transcheckConfig.getReportNameWithExtension());
            transcheckConfig.setMonitor(subMonitor);
            transcheckErrorCount = getTranscheckService().checkFiles(transcheckConfig);

        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            errorOccured = true;
        }

        if (errorOccured) {
            errorMessage.setObject(ERROR_DURING_TRANSCHECK_VIEWABLE);
        }
        return transcheckErrorCount;
    }

    /**
     * Sends the configuration's XLIFF files, terminology URLs and next-gen config id to the
     * service. The returned job id is stored under the report file path, the same key used in
     * reportFilesMap.
     */
    private void startNextGenReportJob(TranscheckFilesServiceConfiguration transcheckConfig,
            Map<String, String> nextGenReportIdsMap, ProcessMonitor monitor) throws ConcentricApiException {
        List<File> xliffFiles =
                transcheckConfig.getXliffFilesData().stream().map(d -> new File(d.getXliffFilePath())).toList();

        final String nextGenReportJobId =
                getTranscheckService().runNextGenTranscheck(xliffFiles, transcheckConfig.getTerminologyUrls(),
                        transcheckConfig.getNextGenTranscheckConfigId(), monitor);
        nextGenReportIdsMap.put(transcheckConfig.getReportFilePath(), nextGenReportJobId);
    }

    /**
     * Rejects activation data whose command id is not "transcheckProject", then stores the command
     * id.
     */
    protected void activate(Map<String, Object> map) {
        validateCommandId("transcheckProject", map);
        saveCommandId(map);
    }

    protected void addHtmlPreviewService(HtmlPreviewService service) {
        setHtmlPreviewService(service);
    }

    protected void addTranscheckService(TranscheckService service) {
        setTranscheckService(service);
    }

    /**
     * Checks each configuration in list order and throws on the first missing value. A null or
     * empty list fails before any configuration is looked at.
     */
    @Override
    protected void checkParameter(AbstractProjectActionParameter parameter) throws ActionServiceException {

        TranscheckProjectActionParameter param = (TranscheckProjectActionParameter) parameter;
        List<TranscheckFilesServiceConfiguration> configList = param.getTranscheckConfigurationList();

        if (CollectionUtils.isEmpty(configList)) {
            throw new ActionServiceException(THERE_IS_NO_ANY_CONFIGURATION);
        } else {
            for (TranscheckFilesServiceConfiguration config : configList) {
                if (StringUtils.isBlank(config.getProjectName())) {
                    throw new ActionServiceException(PROJECT_NAME_IS_EMPTY);
                }

                if (StringUtils.isBlank(config.getReportFilePath())) {
                    throw new ActionServiceException(REPORT_FILE_PATH_IS_EMPTY);
                }

                if (StringUtils.isBlank(config.getReportNameWithExtension())) {
                    throw new ActionServiceException(REPORT_NAME_IS_EMPTY);
                }

                if (config.getRepositoriesHolder() == null) {
                    throw new ActionServiceException(REPOSITORIES_HOLDER_IS_EMPTY);
                }

                if (config.getSourceLocale() == null) {
                    throw new ActionServiceException(SOURCE_LOCALE_IS_NOT_SPECIFIED);
                }

                if (config.getTargetLocale() == null) {
                    throw new ActionServiceException(TARGET_LOCALE_IS_NOT_SPECIFIED);
                }

                if (CollectionUtils.isEmpty(config.getXliffFilesData())) {
                    throw new ActionServiceException(THERE_IS_NO_FILES_FOR_TRANSCHECK);
                }

                if (config.getTranscheckItem() == null) {
                    throw new ActionServiceException(TRANSCHECK_ITEM_IS_NULL);
                }
            }
        }
    }

    /**
     * Queued execution makes project checks run one after another rather than concurrently.
     */
    protected ActionExecutorType getActionExecutorType() {
        return ActionExecutorType.QUEUED;
    }

    /**
     * Decided per call from the user's general preference for starting actions in the background.
     */
    protected JsDispatcherType getDispatcherType() {
        return shouldRunActionInBackground() ? JsDispatcherType.BACKGROUND : JsDispatcherType.MAIN;
    }

    protected List<String> getExecutionAttributes() {
        return Collections.singletonList("projectTranscheck");
    }

    protected boolean isContinueInBackgroundAvailable() {
        return true;
    }

    /**
     * Runs the checks, closes the main monitor, and only then presents results or the error. The
     * report map is filled during performTranscheck and read by the display step.
     */
    protected void longProcess(ProgressActionData data) throws ActionServiceException {
        TranscheckProjectActionParameter param = (TranscheckProjectActionParameter) data.getActionParam();
        ProcessMonitor monitor = data.getMonitor();
        monitor.started(MONITOR_IN_PROGRESS_VIEWABLE);
        // The main monitor starts at 20 percent before the linear sub-monitors take over the
        // remaining progress.
        monitor.donePerc(20.0);
        ObjectHolder<String> errorMessage = new ObjectHolder<>();
        Map<String, String> reportFilesMap = new HashMap<>();

        int transcheckErrorCount = performTranscheck(param, monitor, errorMessage, reportFilesMap);

        monitor.finished(MONITOR_TRANSCHECK_FINISHED_VIEWABLE);
        displayTranscheckResults(data, errorMessage, reportFilesMap, transcheckErrorCount);
    }

    /**
     * The service is cleared only if it equals the one currently held, so unbinding a different
     * instance leaves the current service in place.
     */
    protected void removeHtmlPreviewService(HtmlPreviewService service) {
        if (service.equals(getHtmlPreviewService())) {
            setHtmlPreviewService(null);
        }
    }

    protected void removeTranscheckService(TranscheckService service) {
        if (service.equals(getTranscheckService())) {
            setTranscheckService(null);
        }
    }
}
