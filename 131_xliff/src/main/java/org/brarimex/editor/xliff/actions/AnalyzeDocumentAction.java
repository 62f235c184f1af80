package org.brarimex.editor.xliff.actions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.project.analyzer.services.AnalyzerErrorReport;
import org.brarimex.editor.project.analyzer.services.AnalyzerLeverageService;
import org.brarimex.editor.project.analyzer.services.AnalyzerLeveragerServiceConfiguration;
import org.brarimex.editor.project.file.AnalyzeByUIType;
import org.brarimex.editor.project.file.AnalyzeByUITypeUtils;
import org.brarimex.editor.project.report.services.commons.ReportFileType;
import org.brarimex.editor.project.report.services.commons.ReportHtmlHelper;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.tm.services.LeverageOptions;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmLocaleAcceptanceLevelDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmRestrictionsService;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.tm.services.TmUrlHelper;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.commons.actions.AbstractXliffAction;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Editor action that analyzes one open XLIFF document against the project's valid, selected TMs
 * and shows the HTML report in a dialog. TM restrictions and connectivity are checked first; on
 * failure the user sees an error and unreachable TMs are queued for reconnection instead of
 * running the analysis.
 */
public class AnalyzeDocumentAction extends AbstractXliffAction {

    private static final Logger LOG = LoggerFactory.getLogger(AnalyzeDocumentAction.class);

    protected static final String HTML = ".html";

    protected static final String REPORT_FILE = "report";

    protected static final String REPORTS_FOLDER = "reports";

    /**
     * Service references are injected through the add/remove methods and read through synchronized
     * accessors, so each thread sees the latest binding; any of them may be null after a remove.
     */
    private AnalyzerLeverageService _analyzerLeverageService;

    private AppResourcesService _appResourcesService;

    private TmRestrictionsService _tmRestrictionsService;

    private TmService _tmService;

    public Class<?> getParameterClass() {
        return AnalyzeDocumentActionParameter.class;
    }

    /**
     * Checks connection to each TM from the list.
     * 
     * @param disconnectedTmIds
     *            list of disconnected TMs IDs to be reconnected.
     * @param tmDescriptors
     *            the list of TMs descriptors.
     * @param errorMessage
     *            error message to be displayed to the user.
     * @param monitor
     *            process monitor for TMs opening.
     * @param tmOptionsItem
     *            TMs options.
     * @return true if a TM could not be opened.
     */
    private boolean checkConnectionToTms(Set<String> disconnectedTmIds, List<TmConnectionDescriptor> tmDescriptors,
            ObjectHolder<String> errorMessage, ProcessMonitor monitor, TmOptionsConfigurationItem tmOptionsItem) {
        // Stops at the first TM that fails to open, so at most one id is added to
        // disconnectedTmIds and errorMessage names only that TM. Later TMs in the list are not
        // tried.
        boolean errorFound = false;
        // Always asks openDescriptor to connect, not just to check the descriptor.
        boolean connectInd = true;
        for (TmConnectionDescriptor tmDescriptor : tmDescriptors) {
            try {
                getTmService().openDescriptor(tmDescriptor, connectInd, monitor, tmOptionsItem);
            } catch (TmServiceException e) {
                LOG.error(e.getMessage(), e);
                errorMessage.setObject(Messages.getString("AnalyzeDocumentAction.0") + tmDescriptor.getSymbolicName()); //$NON-NLS-1$
                disconnectedTmIds.add(tmDescriptor.getTmId());
                errorFound = true;
                break;
            }
        }
        return errorFound;
    }

    /**
     * Checks if there are no restrictions on working with selected TMs.
     * 
     * @param tmDescriptors
     *            the list of TMs descriptors.
     * @param errorMessage
     *            error message to be displayed to the user.
     * @param monitor
     *            process monitor for TMs reading.
     * @param tmOptionsItem
     *            TMs options.
     * @return true if the selected TMs can not be worked with.
     */
    private boolean checkTmRestrictions(List<TmConnectionDescriptor> tmDescriptors, ObjectHolder<String> errorMessage,
            ProcessMonitor monitor, TmOptionsConfigurationItem tmOptionsItem) {
        // Negated because the service answers whether work is allowed, while this method reports
        // whether there is a problem.
        return !getTmRestrictionsService().canWorkWithSelectedTms(tmDescriptors,
                getTmService().getLocalTmSizeCalculator(), errorMessage, monitor, tmOptionsItem);
    }

    /**
     * Checks if there are no errors with TMs.
     * 
     * @param disconnectedTmIds
     *            list of disconnected TMs IDs to be reconnected.
     * @param tmDescriptors
     *            the list of TMs descriptors.
     * @param errorMessage
     *            error message to be displayed to the user.
     * @param monitor
     *            process monitor for TMs processing.
     * @param tmOptionsItem
     *            TMs options.
     * @return true if an error was found.
     */
    private boolean checkTms(Set<String> disconnectedTmIds, List<TmConnectionDescriptor> tmDescriptors,
            ObjectHolder<String> errorMessage, ProcessMonitor monitor, TmOptionsConfigurationItem tmOptionsItem) {
        // Restrictions are checked before connecting, so a restricted selection never opens any TM
        // and leaves disconnectedTmIds empty, which means no reconnect is offered.
        boolean errorFound = checkTmRestrictions(tmDescriptors, errorMessage, monitor, tmOptionsItem);
        if (!errorFound) {
            errorFound = checkConnectionToTms(disconnectedTmIds, tmDescriptors, errorMessage, monitor, tmOptionsItem);
        }
        return errorFound;
    }

    /**
     * Creates report file in the temp directory.
     * 
     * @return path of the report file.
     */
    private String createReportFile() {
        String reportFilePath = null;
        try {
            // The report goes in a per-session temp user dir under a reports subfolder with an
            // .html suffix; the analyzer writes to this path and the dialog later reads it.
            File tempReportFile = getAppResourcesService().getTempResourcesProvider().createTempFile(provideTempUserDir(), REPORTS_FOLDER, REPORT_FILE, HTML);
            reportFilePath = tempReportFile.getAbsolutePath();
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
            // An IOException aborts the action before any analysis runs.
            throw new ActionServiceException(e.getLocalizedMessage(), false);
        }
        return reportFilePath;
    }

    /**
     * Creates the list of TMs descriptors for the current project.
     * 
     * @param blProject
     *            the current project.
     * @return the list of TMs descriptors for the current project.
     */
    private List<TmConnectionDescriptor> createTmList(BlProject blProject) {
        // Only descriptors that are both valid and selected are kept; an empty result is not
        // rejected here and flows on to the checks and the analysis.
        List<TmConnectionDescriptor> result = new ArrayList<TmConnectionDescriptor>();
        TmProjectConfigurationItem tmItem = blProject.getProjectConfigurationItem(TmProjectConfigurationItem.class);
        for (TmConnectionDescriptor descriptor : tmItem.getTmConnectionDescriptors()) {
            if (descriptor.isValid() && descriptor.isSelected()) {
                result.add(descriptor);
            }
        }
        return result;
    }

    /**
     * Create list of TMs strings.
     * 
     * @param tmDescriptors
     *            TMs descriptors.
     * @param primary
     *            is primary.
     * @return list of TMs strings.
     */
    private List<String> createTmStringList(List<TmConnectionDescriptor> tmDescriptors, boolean primary) {
        List<String> tms = new ArrayList<String>();
        for (TmConnectionDescriptor tmConnectionDescriptor : tmDescriptors) {
            // Splits descriptors by their primary flag; calling this with true and then false puts
            // every descriptor in exactly one of the two lists.
            if (tmConnectionDescriptor.isPrimary() == primary) {
                String correctedTmLocation = TmUrlHelper.correct(tmConnectionDescriptor);
                tms.add(correctedTmLocation);
            }
        }
        return tms;
    }

    private synchronized AnalyzerLeverageService getAnalyzerLeverageService() {
        return _analyzerLeverageService;
    }

    private synchronized AppResourcesService getAppResourcesService() {
        return _appResourcesService;
    }

    private synchronized TmRestrictionsService getTmRestrictionsService() {
        return _tmRestrictionsService;
    }

    private synchronized TmService getTmService() {
        return _tmService;
    }

    /**
     * Opens dialog to display report.html page.
     * 
     * @param reportFilePath
     *            the path to html page to be open.
     */
    private void openReportDialog(String reportFilePath) {
        // Prepare dialog (map way)
        Map<String, Object> reportDialogMap = ReportHtmlHelper.prepareReportHtml(reportFilePath);
        // Open dialog
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        // The dialog is opened first and then filled with the report map built from the file path.
        InitDialogData initDialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.ANALYZE_REPORT);
        atomicOpenDialog(dialog, initDialogData);
        atomicUpdateDialog(dialog, reportDialogMap, initDialogData);
    }

    /**
     * Produces analysis.
     * 
     * @param monitor
     *            process monitor for analysis processing.
     * @param document
     *            the current document.
     * @param documentList
     *            the list containing the document.
     * @param blProject
     *            the current project.
     * @param tmDescriptors
     *            TMs descriptors.
     */
    private void proceedAnalysis(ProcessMonitor monitor, Bilingment document, List<Bilingment> documentList, BlProject blProject,
            List<TmConnectionDescriptor> tmDescriptors) {
        // TM locations are passed to the analyzer as corrected URL strings, not as descriptors.
        List<String> primaryTms = createTmStringList(tmDescriptors, true);
        List<String> secondaryTms = createTmStringList(tmDescriptors, false);

        // Create configuration
        String reportFilePath = createReportFile();
        AnalyzerLeveragerServiceConfiguration config = new AnalyzerLeveragerServiceConfiguration();
        // Keeps the document in memory and unchanged: the XLIFF is not disposed and the TXLF is
        // not updated, so the analysis only produces a report.
        config.setDisposeXliff(false);
        config.setUseTempFiles(true);
        config.setLeveraging(true);
        config.setWordcounting(true);
        config.setUpdateTxlf(false);
        config.setDocuments(documentList);
        config.setSource(document.getSourceLocale());
        config.setTarget(document.getTargetLocale());
        config.setTms(primaryTms);
        config.setSecondaryTms(secondaryTms);

        // ----------//
        // Reports //
        // ----------//

        config.getReportFileMap().put(ReportFileType.HTML, reportFilePath);

        // Process monitor
        config.setMonitor(monitor);

        // Project
        config.setBlProject(blProject);

        // Internal fuzzies
        TmOptionsConfigurationItem tmConfigurationItem = blProject.getMlProject().getProjectConfigurationItem(TmOptionsConfigurationItem.class);
        LeverageOptions leverageOptions = tmConfigurationItem.getLeverageOptions();
        // The minimum fuzzy repetition score is set only when internal fuzzies are on; otherwise
        // the config keeps its default.
        if (leverageOptions.isCalculateInternalFuzzy()) {
            config.setCalculateInternalFuzzies(true);
            config.setFuzzyRepetitionMinScore(leverageOptions.getInternalFuzzyValue());
        }

        // New leveraging
        config.setNewLeverageConfiguration(tmConfigurationItem.isNewConfigurationEnabled());

        // Ignore State Qualifiers
        config.setIgnoreStateQualifiers(leverageOptions.getIgnoreStateQualifier());

        // Internal Matches as TM Matches
        config.setIncludeInternalMatchesAsTmMatches(leverageOptions.isIncludeInternalMatchesAsTmMatches());

        // Analyze by words or total
        AnalyzeByUIType analyzeByUIType = AnalyzeByUITypeUtils.convertToPrefAnalyzeByType(leverageOptions.getAnalyzeBy());
        // Percentages are based on words only when the preference maps to WORDS; any other setting
        // gives total-based percentages.
        config.setWordPercentages(analyzeByUIType == AnalyzeByUIType.WORDS);

        // tm locale acceptance
        TmLocaleAcceptanceLevelDescriptor tmLocaleAcceptanceLevelDescriptor = getTmService().getTmLocaleAcceptanceLevelDescriptor();
        // Locale acceptance levels are passed by enum constant name.
        config.setSourceReadLocaleAcceptance(tmLocaleAcceptanceLevelDescriptor.getSourceReadLocaleAcceptance().name());
        config.setTargetReadLocaleAcceptance(tmLocaleAcceptanceLevelDescriptor.getTargetReadLocaleAcceptance().name());

        // Read CRCs
        config.setReadCRCs(leverageOptions.isReadCRCs());
        config.setReadCRCsExceptions(leverageOptions.getReadCRCsExceptions());

        // Do it
        AnalyzerErrorReport report = getAnalyzerLeverageService().leverage(config);
        // Only a single error from the report is shown; when an error exists, the report dialog is
        // not opened.
        if (report.errorExists()) {
            throw new ActionServiceException(report.getSingleError(), true);
        }

        openReportDialog(reportFilePath);
    }

    /**
     * Takes temp user dir for current session.
     * 
     * @return the temp user dir.
     */
    private String provideTempUserDir() {
        return ContextHolder.getContext().getTempUserDir();
    }

    /**
     * Reconnects TMs from the list.
     * 
     * @param blProject
     *            the project.
     * @param tmIds
     *            the list of TMs to be reconnected.
     */
    private void reconnectTm(BlProject blProject, Set<String> tmIds) {
        // Builds the parameter map for the pending "reconnectTmAction" and runs it through the UI
        // executor as an action call; the key names must match what that action reads.
        MlProject mlProject = blProject.getMlProject();
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("tmIds", tmIds); //$NON-NLS-1$
        dataMap.put("mlProjectId", mlProject.getProjectId()); //$NON-NLS-1$
        dataMap.put("targetLocale", blProject.getTargetLanguage()); //$NON-NLS-1$
        dataMap.put("showNotificationFirst", true); //$NON-NLS-1$

        Object pendingParameter = getPendingPoolService().createActionParameter("reconnectTmAction", dataMap); //$NON-NLS-1$
        PendingItemHolder pendingItemHolder = new PendingItemHolder("reconnectTmAction", pendingParameter, //$NON-NLS-1$
                new NullPreprocessor());
        String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);
        WuiExecutor executor = getWuiElementHolder().getElement(WuiExecutor.class);
        executor.execute(pendingId, ExecutorCallType.ACTION);
        createState(executor);
    }

    private synchronized void setAnalyzerLeverageService(AnalyzerLeverageService analyzerLeverageService) {
        this._analyzerLeverageService = analyzerLeverageService;
    }

    private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
        this._appResourcesService = appResourcesService;
    }

    private synchronized void setTmRestrictionsService(TmRestrictionsService tmRestrictionsService) {
        this._tmRestrictionsService = tmRestrictionsService;
    }

    private synchronized void setTmService(TmService tmService) {
        this._tmService = tmService;
    }

    /**
     * Displays error message to the user, and reconnects TMs if need.
     * 
     * @param data
     *            action parameter.
     * @param blProject
     *            the project.
     * @param errorMessage
     *            error message to be displayed.
     * @param disconnectedTmIds
     *            the list of TMs ID to be reconnected.
     */
    private void showErrors(ProgressActionData data, BlProject blProject, ObjectHolder<String> errorMessage,
            Set<String> disconnectedTmIds) {
        // Show error
        displaySimpleMessage(data, WuiMessageDialogParam.DialogType.ERROR, WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
                errorMessage.getObject());
        // Reconnect TMs if need
        if (CollectionUtils.isNotEmpty(disconnectedTmIds)) {
            reconnectTm(blProject, disconnectedTmIds);
        }
    }

    protected void addAnalyzerLeverageService(AnalyzerLeverageService analyzerLeverageService) {
        setAnalyzerLeverageService(analyzerLeverageService);
    }

    protected void addAppResourcesService(AppResourcesService appResourcesService) {
        setAppResourcesService(appResourcesService);
    }

    protected void addTmRestrictionsService(TmRestrictionsService tmRestrictionsService) {
        setTmRestrictionsService(tmRestrictionsService);
    }

    protected void addTmService(TmService tmService) {
        setTmService(tmService);
    }

    /**
     * No validation here; an unknown docId shows up in longProcess when the holder is looked up.
     */
    protected void checkParameter(Object parameter) throws ActionServiceException {
    }

    protected void longProcess(ProgressActionData data) throws ActionServiceException {
        AnalyzeDocumentActionParameter param = (AnalyzeDocumentActionParameter) data.getActionParam();
        ProcessMonitor monitor = createDefaultProcessMonitor(data);
        notifyStart(data);
        monitor.started(Messages.getString("AnalyzeDocumentAction.1")); //$NON-NLS-1$

        // Get document
        XliffDocumentHolder holder = getXliffRegistry().getDocument(param.getDocId());
        Bilingment document = holder.getDocument();
        // The analyzer takes a list, so the single document is wrapped in a one-element list.
        List<Bilingment> xliffList = new ArrayList<Bilingment>(1);
        xliffList.add(document);

        // Create TMs list (valid and selected TMs)
        BlProject blProject = holder.getBlProject();
        List<TmConnectionDescriptor> tmDescriptors = createTmList(blProject);

        // Check TMs
        ObjectHolder<String> errorMessage = new ObjectHolder<String>();
        Set<String> disconnectedTmIds = new HashSet<String>();
        // The TM options come from the multilingual project, not from the bilingual project
        // itself.
        TmOptionsConfigurationItem tmOptionsItem = blProject.getMlProject().getProjectConfigurationItem(TmOptionsConfigurationItem.class);
        boolean errorFound = checkTms(disconnectedTmIds, tmDescriptors, errorMessage, monitor, tmOptionsItem);

        if (errorFound) {
            // Display error
            showErrors(data, blProject, errorMessage, disconnectedTmIds);
        } else {
            // Do analysis
            proceedAnalysis(monitor, document, xliffList, blProject, tmDescriptors);
        }
    }

    protected void removeAnalyzerLeverageService(AnalyzerLeverageService analyzerLeverageService) {
        if (analyzerLeverageService.equals(getAnalyzerLeverageService())) {
            setAnalyzerLeverageService(null);
        }
    }

    protected void removeAppResourcesService(AppResourcesService appResourcesService) {
        if (appResourcesService.equals(getAppResourcesService())) {
            setAppResourcesService(null);
        }
    }

    protected void removeTmRestrictionsService(TmRestrictionsService tmRestrictionsService) {
        if (tmRestrictionsService.equals(getTmRestrictionsService())) {
            setTmRestrictionsService(null);
        }
    }

    protected void removeTmService(TmService tmService) {
        // Unlike the other remove methods, this one tolerates a current service that is null.
        if (getTmService() != null && getTmService().equals(tmService)) {
            setTmService(null);
        }
    }

}
