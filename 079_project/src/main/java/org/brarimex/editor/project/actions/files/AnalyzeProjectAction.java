/*
 * Runs a project analysis over the selected XLIFF files in a background process, one pass per
 * target-language group chosen in the grid. The entry point checks the parameter, then refuses to
 * run if any selected file is open; otherwise each group is mapped to its bilingual project, its
 * TMs are matched and checked, and a leverage configuration is built and passed to the analyzer
 * service. Each pass writes a temporary HTML summary whose path is collected under the language
 * title. When every group succeeds those summaries are shown in a report dialog; otherwise the
 * first error is shown, and the project and home grids are refreshed either way.
 */
package org.brarimex.editor.project.actions.files;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.name.UniqueNameGenerator;
import org.brarimex.editor.name.creator.SimpleNameCreator;
import org.brarimex.editor.name.matcher.SimpleNameMatcher;
import org.brarimex.editor.preferences.services.items.GltmPreferencesConfigurationItem;
import org.brarimex.editor.project.actions.commons.AbstractProjectAction;
import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;
import org.brarimex.editor.project.analyzer.services.AnalyzerErrorReport;
import org.brarimex.editor.project.analyzer.services.AnalyzerLeverageService;
import org.brarimex.editor.project.analyzer.services.AnalyzerLeveragerServiceConfiguration;
import org.brarimex.editor.project.analyzer.services.AnalyzerServiceException;
import org.brarimex.editor.project.analyzer.services.FileReport;
import org.brarimex.editor.project.edit.LeverageUtils;
import org.brarimex.editor.project.file.AnalyzeByUIType;
import org.brarimex.editor.project.file.CopyNoMatchUIType;
import org.brarimex.editor.project.manager.services.MlProjectsValidity;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.report.services.commons.ProjectAnalyzeReportType;
import org.brarimex.editor.project.report.services.commons.ReportFileType;
import org.brarimex.editor.project.report.services.commons.ReportHtmlHelper;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.project.services.configuration.ProjectReportFile;
import org.brarimex.editor.project.services.configuration.ReportProjectConfigurationItem;
import org.brarimex.editor.project.services.model.GridItem;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsService;
import org.brarimex.editor.project.statistics.LastSavedDateUpdater;
import org.brarimex.editor.tm.services.GlTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmLocaleAcceptanceLevelDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmRestrictionsService;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.tm.services.TmUrlHelper;
import org.brarimex.editor.tm.services.project.config.MarkSegmentStateTmOptionsItem;
import org.brarimex.editor.tm.services.project.config.MtConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.HomeGrid;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.editor.xliff.services.operator.XliffFileOpenerService;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.commonlayer.TmRepositoriesProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Progress-driven project action whose collaborating services are injected and withdrawn at
 * runtime through the protected add and remove methods.
 */
public class AnalyzeProjectAction extends AbstractProjectAction {

    private static final Logger LOG = LoggerFactory.getLogger(AnalyzeProjectAction.class);

    /**
     * Text shown on the statistics sub-monitor while translation statistics are recomputed after
     * pretranslation.
     */
    private static final String RECALCULATING_TRANSLATION_STATISTICS_VIEWABLE = Messages
            .getString("AnalyzeProjectAction.5"); //$NON-NLS-1$
    /**
     * Plain messages here are thrown without the extra flag, while the _VIEWABLE texts come from
     * Messages and are thrown with it set to true, as in checkParameter and
     * provideReportFileLocation.
     */
    protected static final String BAD_REPORT_SETTINGS_PARAMETER = "bad reportType parameter"; //$NON-NLS-1$
    protected static final String BAD_SELECTED_REPORT_TYPE_PARAMETER = "bad selectedReportType parameter"; //$NON-NLS-1$
    /**
     * Suffix passed to the temp resource provider, so each summary report gets an .html ending.
     */
    protected static final String HTML = ".html"; //$NON-NLS-1$
    /**
     * Format templates whose %s receives the rejected option string in checkParameter.
     */
    protected static final String INVALID_ANALYZE_BY = "Invalid AnalyzeBy type %s"; //$NON-NLS-1$
    protected static final String INVALID_COPY_ON_NO_MATCH = "Invalid CopyNoMatch type %s"; //$NON-NLS-1$
    protected static final String INVALID_REPORT_LOCATION_VIEWABLE = Messages
            .getString("AnalyzeProjectAction.1"); //$NON-NLS-1$
    protected static final String NULL_REPORT_LOCATION = "null reportLocation parameter"; //$NON-NLS-1$
    protected static final String NULL_REPORT_NAME = "null reportName parameter"; //$NON-NLS-1$
    protected static final String PARAMETER_ANALYZE_BY_IS_BAD = "parameter analyzeBy is bad"; //$NON-NLS-1$
    protected static final String PARAMETER_COPY_TAGS_OR_SOURCE_IS_BAD = "parameter copyTagsOrSource is bad"; //$NON-NLS-1$
    protected static final String PARAMETER_DIALOG_ID_IS_BAD = "parameter dialogId is bad"; //$NON-NLS-1$
    protected static final String PARAMETER_FILES_IS_BAD = "parameter files is bad"; //$NON-NLS-1$
    protected static final String PARAMETER_TMS_IS_BAD = "parameter tms is bad"; //$NON-NLS-1$
    protected static final String PLEASE_SELECT_AT_LEAST_ONE_FILE_FOR_ANALISYS_VIEWABLE = Messages
            .getString("AnalyzeProjectAction.3"); //$NON-NLS-1$
    /**
     * Name part handed with HTML to createTempFile for the summary report.
     */
    protected static final String REPORT_FILE = "report"; //$NON-NLS-1$
    protected static final String UNABLE_TO_CREATE_REPORT_FILE_VIEWABLE = Messages
            .getString("AnalyzeProjectAction.2"); //$NON-NLS-1$

    /**
     * Each service field is read and written only through the synchronized accessors below, so one
     * swapped in by an add or remove call is seen by the thread running the analysis.
     */
    private AnalyzerLeverageService _analyzerLeverageService;
    private AppResourcesService _appResourcesService;
    /**
     * Created once per action and final, so it needs no injection or locking.
     */
    private final LastSavedDateUpdater _lastSavedDateUpdater = new LastSavedDateUpdater();
    private TmRestrictionsService _tmRestrictionsService;
    private TmService _tmService;
    private TranslationStatisticsService _translationStatisticsService;
    private UniqueNameGenerator _uniqueNameGenerator;
    private XliffFileOpenerService _xliffFileOpenerService;

    /**
     * Unlike the other collaborators, the name generator gets a default instance here rather than
     * waiting for injection.
     */
    public AnalyzeProjectAction() {
        setUniqueNameGenerator(new UniqueNameGenerator());
    }

    @Override
    public Class<?> getParameterClass() {
        return AnalyzeProjectActionParameter.class;
    }

    /**
     * Copies the dialog choices and the project's TM options into the analyzer configuration. The
     * leverage minimum score is the user's pretranslate value only when pretranslating; otherwise
     * it is SKIP_LEVERAGE_INFO. The internal fuzzy settings are written only when that option is
     * on, leaving the configuration's own values in place otherwise. The copy-no-match string was
     * already checked by CopyNoMatchUIType.isValid in checkParameter, so parse gets a valid value
     * here.
     */
    private void additionalLeverageConfiguration(AnalyzerLeveragerServiceConfiguration config,
            AnalyzeProjectActionParameter param, TmOptionsConfigurationItem tmOptionsItem, int gltmSearchDepth) {
        config.setLeveraging(true);
        boolean doPretranlate = param.isPretranslate();
        config.setPretranslate(doPretranlate);
        config.setLeverageMinScore(doPretranlate ? param.getPretranslateValue()
                : AnalyzerLeveragerServiceConfiguration.SKIP_LEVERAGE_INFO);

        if (param.isCalculateInternalFuzzy()) {
            config.setCalculateInternalFuzzies(true);
            config.setFuzzyRepetitionMinScore(param.getInternalFuzzyValue());
            config.setIncludeInternalMatchesAsTmMatches(param.isIncludeFuzzyAsTm());
        }

        CopyNoMatchUIType copyNoMatchUIType = CopyNoMatchUIType.parse(param.getSelectedCopyNoMatchOption());
        switch (copyNoMatchUIType) {
        case COPY_TAGS:
            config.setPropagateUnleveragedTags(true);
            break;
        case COPY_SOURCE:
            config.setPropagateUnleveraged(true);
            break;
        case DO_NOTHING:
            break;
        // Reached only by an enum value other than the three handled above.
        default:
            throw new ActionServiceException("unknown value found");
        }
        config.setNewLeverageConfiguration(tmOptionsItem.isNewConfigurationEnabled());
        config.setIgnoreStateQualifiers(tmOptionsItem.getLeverageOptions().getIgnoreStateQualifier());
        config.setBlockEditingSource(param.isBlockEditingSource());
        config.setBlockMergingSegments(param.isBlockMergingSegments());
        config.setLockGoldenMatchesFromEditing(param.isLockGoldenMatchesFromEditing());

        // Locale acceptance levels are passed on as enum names, since the configuration takes
        // strings.
        TmLocaleAcceptanceLevelDescriptor tmLocaleAcceptanceLevelDescriptor = getTmService()
                .getTmLocaleAcceptanceLevelDescriptor();
        config.setSourceReadLocaleAcceptance(tmLocaleAcceptanceLevelDescriptor.getSourceReadLocaleAcceptance().name());
        config.setTargetReadLocaleAcceptance(tmLocaleAcceptanceLevelDescriptor.getTargetReadLocaleAcceptance().name());
        config.setIgnoreTranslated(param.isIgnoreTranslated());
        config.setIgnoreTranslatedExacts(param.isIgnoreTranslatedExacts());
        config.setReadCRCs(tmOptionsItem.getLeverageOptions().isReadCRCs());
        config.setReadCRCsExceptions(tmOptionsItem.getLeverageOptions().getReadCRCsExceptions());
        config.setGltmSearchDepth(gltmSearchDepth);
    }

    /**
     * Opens every descriptor in order with the connect flag set and stops at the first
     * TmServiceException. The error text is the exception's own message when it is viewable, else
     * a localized message followed by the TM's symbolic name. Returns true when an error was
     * found; an empty descriptor list returns false with no message set.
     */
    private boolean checkConnectionToTms(List<TmConnectionDescriptor> tmDescriptors, ObjectHolder<String> errorMessage,
            ProcessMonitor monitor, TmOptionsConfigurationItem tmOptionsItem) {
        boolean errorFound = false;
        boolean connectInd = true;
        for (TmConnectionDescriptor tmDescriptor : tmDescriptors) {
            try {
                getTmService().openDescriptor(tmDescriptor, connectInd, monitor, tmOptionsItem);
            } catch (TmServiceException e) {
                LOG.error(e.getMessage(), e);
                errorMessage.setObject(e.isViewable() ? e.getMessage()
                        : Messages.getString("AnalyzeProjectAction.4") + tmDescriptor.getSymbolicName()); //$NON-NLS-1$
                errorFound = true;
                break;
            }
        }
        return errorFound;

    }

    /**
     * Inverts the restriction check so that true means an error, matching checkConnectionToTms;
     * the restriction service may fill errorMessage itself.
     */
    private boolean checkTmRestrictions(List<TmConnectionDescriptor> tmDescriptors, ObjectHolder<String> errorMessage,
            ProcessMonitor monitor, TmOptionsConfigurationItem tmOptionsItem) {
        return !getTmRestrictionsService().canWorkWithSelectedTms(tmDescriptors, getTmService().getLocalTmSizeCalculator(),
                errorMessage, monitor, tmOptionsItem);
    }

    /**
     * Restrictions are checked first and connections are attempted only if they pass, so no TM
     * that breaks a restriction is ever opened; the same errorMessage holder carries whichever
     * check failed.
     */
    private boolean checkTms(List<TmConnectionDescriptor> tmConnectionDescriptors,
            ObjectHolder<String> errorMessage, ProcessMonitor monitor, TmOptionsConfigurationItem tmOptionsItem) {
        boolean errorFound = checkTmRestrictions(tmConnectionDescriptors, errorMessage, monitor, tmOptionsItem);
        if (!errorFound) {
            errorFound = checkConnectionToTms(tmConnectionDescriptors, errorMessage, monitor, tmOptionsItem);
        }
        return errorFound;
    }

    private void closeAnalyzeDialog(String dialogId) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        atomicCloseDialog(dialog, dialogId);
    }

    /**
     * Leaves the two mark-as-translated flags at their configuration defaults when there is no
     * project or the project has no MarkSegmentStateTmOptionsItem.
     */
    private void configureMarkExactMatchesAsTranslated(AnalyzerLeveragerServiceConfiguration leverageConfig,
            BlProject blProject) {
        if (blProject != null) {
            MarkSegmentStateTmOptionsItem markSegmentStateTmOptionsItem = blProject.getMlProject()
                    .getProjectConfigurationItem(MarkSegmentStateTmOptionsItem.class);
            if (markSegmentStateTmOptionsItem != null) {
                leverageConfig
                        .setMarkExactMatchesAsTranslated(markSegmentStateTmOptionsItem.isMarkExactMatchesAsTranslated());
                leverageConfig.setMarkContextMatchesAsTranslated(
                        markSegmentStateTmOptionsItem.isMarkContextMatchesAsTranslated());
            }
        }
    }

    /**
     * The temporary summary is always registered under REPORT_ONLY; an exported report is added
     * under the chosen report type only when the settings ask for export, and its file is created
     * in the user's folder first.
     */
    private void configureReportFiles(AnalyzerLeveragerServiceConfiguration config, BlProject blProject,
            String summaryReportFilePath, AnalyzeProjectActionParameter param) {
        config.getReportFileMap().put(ReportFileType.REPORT_ONLY, summaryReportFilePath);

        if (ProjectAnalyzeReportType.EXPORT_REPORT == param.getReportSettings()) {
            String exportReportFilePath = provideReportFileLocation(param, blProject);
            config.getReportFileMap().put(param.getSelectedReportType(), exportReportFilePath);
        }
    }

    /**
     * Splits the descriptors by isPrimary, so each lands in exactly one of the two lists and keeps
     * its relative order.
     */
    private void configureTms(AnalyzerLeveragerServiceConfiguration config,
            List<TmConnectionDescriptor> tmDescriptors) {
        boolean primary = true;
        List<String> tmConnectionStringList = createTmConnectionStringList(tmDescriptors, primary);
        config.setTms(tmConnectionStringList);
        primary = false;
        List<String> secondaryTmConnectionStringList = createTmConnectionStringList(tmDescriptors, primary);
        config.setSecondaryTms(secondaryTmConnectionStringList);
    }

    /**
     * Records the saved rep file in the project's report configuration and writes the item back.
     * The name is the last path segment, so a path ending in /reports/x.rpt is stored as x.rpt;
     * the creation time is taken now in milliseconds.
     */
    private void createAndSetAnalyzeReportItem(BlProject bl, String reportFilePath, boolean writeFuzzyRepsAsFuzzyMatches,
            boolean wordPercentages) {
        ReportProjectConfigurationItem reportItem = bl
                .getProjectConfigurationItem(ReportProjectConfigurationItem.class);
        ProjectReportFile projectReportFile = new ProjectReportFile();
        projectReportFile.setPath(reportFilePath);
        projectReportFile.setName(new File(reportFilePath).getName());
        projectReportFile.setCreationDate(System.currentTimeMillis());
        projectReportFile.setIncludeInternalMatchesAsTmMatches(writeFuzzyRepsAsFuzzyMatches);
        projectReportFile.setWordPercentages(wordPercentages);
        reportItem.addAnalyzeReportFile(projectReportFile);
        bl.updateProjectConfigurationItem(reportItem);
    }

    /**
     * Chooses where the analyzer saves its rep file. With no default report path it returns null,
     * and the caller then skips both saving and recording it. Otherwise the generator receives
     * every .rpt file already in that folder so the new name avoids them, and the result map is
     * looked up by the same FileNameString object that was put into newNames.
     */
    private String createRepFilePath(BlProject bl) {
        String reportFilePath = null;
        List<FileNameString> newNames = new ArrayList<FileNameString>();

        FileNameString leverageReportName = new FileNameString(LeverageUtils.LEVERAGE_RPT_NAME);
        newNames.add(leverageReportName);

        ReportProjectConfigurationItem reportItem = bl
                .getProjectConfigurationItem(ReportProjectConfigurationItem.class);

        String basePath = reportItem.getDefaultPath();
        if (StringUtils.isNotEmpty(basePath)) {
            List<FileNameString> existingFileList = provideExistingRepFiles(basePath);

            Map<FileNameString, FileNameString> result = getUniqueNameGenerator().generateNames(existingFileList,
                    newNames, basePath, new SimpleNameMatcher(), new SimpleNameCreator());

            FileNameString repName = result.get(leverageReportName);
            reportFilePath = repName.toString();

        }
        return reportFilePath;
    }

    /**
     * Creates an empty HTML file in the user's temp directory for the analyzer to fill;
     * openReportDialog deletes it once its content has been read. An IOException is logged and
     * rethrown as a flagged ActionServiceException.
     */
    private String createSummaryReportFile() {
        File tempReportFile;
        try {
            tempReportFile = getAppResourcesService().getTempResourcesProvider()
                    .createTempFile(provideTempUserDir(), "previewReportFile", REPORT_FILE, HTML); //$NON-NLS-1$
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
            throw new ActionServiceException(Messages.getString("AnalyzeProjectAction.0"), true); //$NON-NLS-1$
        }
        return tempReportFile.getAbsolutePath();
    }

    /**
     * Keeps descriptors whose primary flag equals the argument and turns each into a connection
     * string through TmUrlHelper.correct, in list order.
     */
    private List<String> createTmConnectionStringList(List<TmConnectionDescriptor> tmList, boolean primary) {
        List<String> resultList = new ArrayList<String>();
        for (TmConnectionDescriptor tm : tmList) {
            if ((tm.isPrimary() == primary)) {
                String correctedUrl = TmUrlHelper.correct(tm);
                resultList.add(correctedUrl);
            }
        }
        return resultList;
    }

    /**
     * Uses only the first grid row whose target language string equals the project's target
     * language and ignores any later rows for that language. From that row, keeps the project's TM
     * ids that the row also lists, in the project's order: project ids [a, b, c] with row ids [c,
     * a] give the descriptors for a then c. No matching row yields an empty list.
     */
    private List<TmConnectionDescriptor> createTmList(BlProject bl, GridItem[] tmDescriptors) {
        List<TmConnectionDescriptor> resultList = new ArrayList<TmConnectionDescriptor>();
        String blProjectTargetLanguage = bl.getTargetLanguage().toString();
        GridItem matchingTmDescriptor = null;
        for (GridItem tmDescriptor : tmDescriptors) {
            if (blProjectTargetLanguage.equals(tmDescriptor.getTargetLanguage())) {
                matchingTmDescriptor = tmDescriptor;
                break;
            }
        }
        if (matchingTmDescriptor != null) {
            TmProjectConfigurationItem tmItem = bl.getProjectConfigurationItem(TmProjectConfigurationItem.class);
            for (String tmItemTmId : tmItem.getTmIds()) {
                if (Arrays.stream(matchingTmDescriptor.getIds()).anyMatch(tmItemTmId::equals)) {
                    resultList.add(tmItem.getTmConnectionDescriptorById(tmItemTmId));
                }
            }
        }
        return resultList;
    }

    private synchronized AnalyzerLeverageService getAnalyzerLeverageService() {
        return _analyzerLeverageService;
    }

    private synchronized AppResourcesService getAppResourcesService() {
        return _appResourcesService;
    }

    /**
     * Reads the MT settings from the application-level configuration holder, not from the project.
     * The provider is connected only when the TM service returns one, so a null result means
     * analysis runs without MT. The caller disconnects it in a finally block.
     */
    private TmRepositoriesProvider getConnectedMtProvider(Locale sourceLocale, Locale targetLocale) {
        TmRepositoriesProvider mtRepositoriesProvider = null;
        ProjectManagerService projectManager = getProjectManager();
        UpdatableConfigurationItemHolder currentApplicationConfigurationItemHolder = projectManager
                .getCurrentApplicationConfigurationItemHolder();
        MtConfigurationItem mtItem = currentApplicationConfigurationItemHolder
                .getProjectConfigurationItem(MtConfigurationItem.class);
        try {
            mtRepositoriesProvider = getTmService().createStandaloneProviderWithMtOnly(mtItem, sourceLocale,
                    targetLocale);
            if (mtRepositoriesProvider != null) {
                mtRepositoriesProvider.connect();
            }
        } catch (TmException e) {
            LOG.error(e.getMessage(), e);
            throw new ActionServiceException("An error occurred during analysis: Machine Translation connection fails."); //$NON-NLS-1$
        }
        return mtRepositoriesProvider;
    }

    /**
     * Search depth comes from the multilingual project's preferences and is shared by all of its
     * language passes.
     */
    private int getGltmSearchDepth(MlProject openedMlProject) {
        GltmPreferencesConfigurationItem item = openedMlProject
                .getProjectConfigurationItem(GltmPreferencesConfigurationItem.class);
        return item.getGltmSearchDepth();
    }

    private LastSavedDateUpdater getLastSavedDateUpdater() {
        return _lastSavedDateUpdater;
    }

    private synchronized TmRestrictionsService getTmRestrictionsService() {
        return _tmRestrictionsService;
    }

    private synchronized TmService getTmService() {
        return _tmService;
    }

    private synchronized TranslationStatisticsService getTranslationStatisticsService() {
        return _translationStatisticsService;
    }

    private synchronized UniqueNameGenerator getUniqueNameGenerator() {
        return _uniqueNameGenerator;
    }

    private XliffFileOpenerService getXliffFileOpenerService() {
        return _xliffFileOpenerService;
    }

    /**
     * Returns true as soon as any GL TM descriptor asks for encryption, so one such TM turns
     * encryption on for the whole analysis; other descriptor types are never checked.
     */
    private boolean isConnectToRemoteTmEncrypted(List<TmConnectionDescriptor> tmDescriptors) {
        boolean encrypt = false;
        for (TmConnectionDescriptor desc : tmDescriptors) {
            if ((desc instanceof GlTmConnectionDescriptor) && ((GlTmConnectionDescriptor) desc).isEncryptConnection()) {
                encrypt = true;
                break;
            }
        }
        return encrypt;
    }

    /**
     * Shown instead of running anything when at least one selected file is open.
     */
    private void openOpenedFileWarningMessageDialog(ProgressActionData progressActionData) {
        displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.ERROR,
                WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
                Messages.getString("AnalyzeDocumentsAction.1")); //$NON-NLS-1$
    }

    /**
     * Builds the dialog content from the report files before deleting them; reversing these steps
     * would leave nothing to read. A failed delete is only logged. Only summary paths are in this
     * map, so exported reports in the user's folder stay on disk.
     */
    private void openReportDialog(Map<String, String> reportFilePaths) {
        InitDialogData initDialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.ANALYZE_REPORT);
        Map<String, Object> reportDialogMap = ReportHtmlHelper.prepareReportsHtml(reportFilePaths);
        for (String reportPath : reportFilePaths.values()) {
            try {
                FileUtils.forceDelete(new File(reportPath));
            } catch (IOException e) {
                LOG.error(e.getMessage(), e);
            }
        }
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        atomicOpenDialog(dialog, initDialogData);
        atomicUpdateDialog(dialog, reportDialogMap, initDialogData);
    }

    /**
     * Opens each selected document without initializing it and hands the list to the analyzer
     * configuration; the documents are not disposed here. Each id must resolve to a descriptor in
     * the project's XLIFF item.
     */
    private List<Bilingment> prepareXliffDocumentsToAnalyze(GridItem filesDescriptor, BlProject blProject) {
        XliffFilesProjectConfigurationItem xliffItem = blProject
                .getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);
        List<Bilingment> documents = new ArrayList<Bilingment>();
        for (String docId : filesDescriptor.getIds()) {
            XliffDocumentDescriptor xliffDescriptor = xliffItem.getXliffDescriptorById(docId);
            String documentPath = xliffDescriptor.getAbsoluteXliffPath(blProject);
            Bilingment bilingment = getXliffFileOpenerService().openUninitializedDocument(documentPath);
            documents.add(bilingment);
        }
        return documents;
    }

    /**
     * Builds and runs one leverage pass for a single language project. Word counting and
     * segmenting are always on; word percentages are used only when the analyze option is WORDS.
     * The rep file is saved only when createRepFilePath found a folder, and the summary file is
     * created before the run so the analyzer can write to it.
     */
    private void proceedAnalysisDocuments(AnalyzeProjectActionParameter param, ProcessMonitor monitor,
            BlProject blProject, List<Bilingment> documents, List<TmConnectionDescriptor> tmDescriptors,
            Map<String, String> reportFilePaths, int gltmSearchDepth) {
        Locale sourceLocale = blProject.getSourceLanguage();
        Locale targetLocale = blProject.getTargetLanguage();
        AnalyzerLeveragerServiceConfiguration config = new AnalyzerLeveragerServiceConfiguration();
        config.setDocuments(documents);
        config.setSource(sourceLocale);
        config.setTarget(targetLocale);
        configureTms(config, tmDescriptors);
        boolean encrypt = isConnectToRemoteTmEncrypted(tmDescriptors);
        config.setEncryptConnection(encrypt);
        config.setBlProject(blProject);
        AnalyzeByUIType selectedAnalyzeOption = AnalyzeByUIType.parse(param.getSelectedAnalyzeOption());
        boolean analyzeByWords = (selectedAnalyzeOption == AnalyzeByUIType.WORDS);
        config.setWordPercentages(analyzeByWords);
        config.setWordcounting(true);
        config.setSegmenting(true);
        config.setMonitor(monitor);
        configureMarkExactMatchesAsTranslated(config, blProject);
        String repFilePath = createRepFilePath(blProject);
        if (StringUtils.isNotEmpty(repFilePath)) {
            config.setSaveRepFilePath(repFilePath);
            config.setSaveRepFile(true);
        }
        String summaryReportFilePath = createSummaryReportFile();
        configureReportFiles(config, blProject, summaryReportFilePath, param);
        TmOptionsConfigurationItem tmOptionsItem = blProject.getMlProject()
                .getProjectConfigurationItem(TmOptionsConfigurationItem.class);
        additionalLeverageConfiguration(config, param, tmOptionsItem, gltmSearchDepth);

        // MT
        TmRepositoriesProvider mtRepositoriesProvider = param.isUsePrimaryMtNoMatch() ? getConnectedMtProvider(
                sourceLocale, targetLocale) : null;

        config.setPrimaryMtRepositoryProvider(mtRepositoriesProvider);

        AnalyzerErrorReport report;
        try {
            report = getAnalyzerLeverageService().leverage(config);
        } catch (AnalyzerServiceException e) {
            // Analyzer failures surface as a flagged ActionServiceException, which escapes the
            // per-language loop and stops any remaining languages.
            throw new ActionServiceException(e.getLocalizedMessage(), e, true);
        } finally {
            if (mtRepositoriesProvider != null) {
                mtRepositoriesProvider.disconnect();
            }
        }
        // Throws when any file failed, so a failed run never records its rep file or adds its
        // summary to the report map.
        validateAnalyzerErrorReport(report);
        if (StringUtils.isNotEmpty(repFilePath)) {
            createAndSetAnalyzeReportItem(blProject, repFilePath, param.isIncludeFuzzyAsTm(), analyzeByWords);
        }

        // The summary is keyed by the target locale's display format, which becomes the tab title
        // in the report dialog.
        String tabTitle = targetLocale.toWordFastLocaleFormat();
        reportFilePaths.put(tabTitle, summaryReportFilePath);
        monitor.finished();
    }

    /**
     * Handles one grid row, that is one target language. A TM check failure is added to errors and
     * the row is skipped without throwing, so later languages still run. Otherwise 90 units of the
     * monitor go to the analysis and, only when pretranslating, 10 units to recomputing
     * statistics. Last-saved dates are refreshed when any of the three blocking options was
     * applied to the files.
     */
    private void processDocumentsPerBlProject(AnalyzeProjectActionParameter param, ProcessMonitor monitor,
            MlProject openedMlProject, List<String> errors, Map<String, String> reportFilePaths,
            GridItem filesDescriptor) {
        Locale targetLocale = Locale.makeLocale(filesDescriptor.getTargetLanguage());
        BlProject blProject = openedMlProject.getBlProject(targetLocale);
        List<Bilingment> documents = prepareXliffDocumentsToAnalyze(filesDescriptor, blProject);
        List<TmConnectionDescriptor> tmDescriptors = createTmList(blProject, param.getTms());
        // Filled by whichever TM check fails first; only then is its text added to errors.
        ObjectHolder<String> errorMessage = new ObjectHolder<String>();
        TmOptionsConfigurationItem tmOptionsItem = openedMlProject
                .getProjectConfigurationItem(TmOptionsConfigurationItem.class);
        boolean errorFound = checkTms(tmDescriptors, errorMessage, monitor, tmOptionsItem);
        if (errorFound) {
            errors.add(errorMessage.getObject());
        } else {
            ProcessMonitor analyzeMonitor = monitor.getSubMonitor(90.0d);
            int searchDepth = getGltmSearchDepth(openedMlProject);
            proceedAnalysisDocuments(param, analyzeMonitor, blProject, documents, tmDescriptors, reportFilePaths,
                    searchDepth);
            if (param.isBlockEditingSource() || param.isBlockMergingSegments()
                    || param.isLockGoldenMatchesFromEditing()) {
                getLastSavedDateUpdater().updateXliffsDate(blProject, Arrays.asList(filesDescriptor.getIds()));
            }
            if (param.isPretranslate()) {
                ProcessMonitor updateStatisticsMonitor = monitor.getSubMonitor(10.0d);
                updateDocumentsTranslationStatistics(filesDescriptor, blProject, updateStatisticsMonitor);
            }
        }
        monitor.finished();
    }

    /**
     * Collects the names of files with the exact extension rpt in the folder; the comparison is
     * case-sensitive, so A.RPT is not counted. File.list returns null when the path is not a
     * readable directory, which gives an empty list.
     */
    private List<FileNameString> provideExistingRepFiles(String baseRepPath) {
        List<FileNameString> existingFileList = new ArrayList<FileNameString>();
        File dir = new File(baseRepPath);
        String[] files = dir.list((fileDir, name) -> {
            return "rpt".equals(FilenameUtils.getExtension(name)); //$NON-NLS-1$
        });
        if (files != null) {
            for (String fileName : files) {
                existingFileList.add(new FileNameString(fileName));
            }
        }
        return existingFileList;
    }

    /**
     * Builds the export file name from the user's name, a language suffix and the report type's
     * extension. The suffix is added only when more than one language row was selected, so each
     * language writes its own file; with one row the name is just the report name plus extension.
     * The file is recreated at that location, and any IOException becomes a flagged error.
     */
    private String provideReportFileLocation(AnalyzeProjectActionParameter param, BlProject blProject) {
        String reportLocationFolder = param.getReportLocation();
        String reportName = param.getReportName();
        ReportFileType selectedReportType = param.getSelectedReportType();
        String fileNameSufix = ""; //$NON-NLS-1$
        if (param.getFiles().length > 1) {
            Locale targetLanguage = blProject.getTargetLanguage();
            fileNameSufix = LocaleUtils.getDisplayName(targetLanguage);
        }
        String reportFileName = reportName + fileNameSufix + "." + selectedReportType.getReportExtension(); //$NON-NLS-1$

        File file = new File(reportLocationFolder, reportFileName);
        try {
            File recreateFile = org.brarimex.editor.commons.utils.FileUtils.recreateFile(file.getAbsolutePath());
            return recreateFile.getAbsolutePath();
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
            throw new ActionServiceException(UNABLE_TO_CREATE_REPORT_FILE_VIEWABLE, true);
        }
    }

    private String provideTempUserDir() {
        return ContextHolder.getContext().getTempUserDir();
    }

    /**
     * Marks the project grid's files and reports as stale, rebuilds the home grid from all
     * multilingual projects, and creates a state for each so the client picks up the changes.
     */
    private void refreshWuiElements() {
        ProjectGrid projectGrid = getWuiElementHolder().getElement(ProjectGrid.class);
        projectGrid.setProjectFilesRefreshNeeded(true);
        projectGrid.setReportsRefreshNeeded(true);
        createState(projectGrid);
        HomeGrid homeGrid = getWuiElementHolder().getElement(HomeGrid.class);
        homeGrid.updateGrid(getProjectManager().getMlProjects(MlProjectsValidity.ALL));
        createState(homeGrid);
    }

    private synchronized void setAnalyzerLeverageService(AnalyzerLeverageService analyzerLeverageService) {
        _analyzerLeverageService = analyzerLeverageService;
    }

    private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
        _appResourcesService = appResourcesService;
    }

    private synchronized void setTmRestrictionsService(TmRestrictionsService tmRestrictionsService) {
        _tmRestrictionsService = tmRestrictionsService;
    }

    private synchronized void setTmService(TmService tmService) {
        _tmService = tmService;
    }

    private synchronized void setTranslationStatisticsService(
            TranslationStatisticsService translationStatisticsService) {
        _translationStatisticsService = translationStatisticsService;
    }

    private synchronized void setUniqueNameGenerator(UniqueNameGenerator uniqueNameGenerator) {
        _uniqueNameGenerator = uniqueNameGenerator;
    }

    private void setXliffFileOpenerService(XliffFileOpenerService xliffFileOpenerService) {
        _xliffFileOpenerService = xliffFileOpenerService;
    }

    /**
     * Reopens each analyzed document, recomputes its translation statistics and stores them on its
     * descriptor, counting one monitor unit per file. The document is disposed in finally even
     * when the calculation throws, and a failure stops the loop at that file.
     */
    private void updateDocumentsTranslationStatistics(GridItem filesDescriptor, BlProject blProject,
            ProcessMonitor monitor) {
        XliffFilesProjectConfigurationItem xliffItem = blProject
                .getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);
        monitor.message(RECALCULATING_TRANSLATION_STATISTICS_VIEWABLE);
        int filesNum = filesDescriptor.getIds().length;
        monitor.setRemainingUnits(filesNum);
        for (String docId : filesDescriptor.getIds()) {
            XliffDocumentDescriptor xliffDescriptor = xliffItem.getXliffDescriptorById(docId);
            String documentPath = xliffDescriptor.getAbsoluteXliffPath(blProject);
            Bilingment bilingment = null;
            try {
                bilingment = getXliffFileOpenerService().openUninitializedDocument(documentPath);
                TranslationStatistics translationStatistics = getTranslationStatisticsService()
                        .calculateTranslationStatistics(bilingment);
                xliffDescriptor.updateTranslationStatistics(translationStatistics);
                monitor.doneUnits(1);
            } finally {
                if (bilingment != null) {
                    bilingment.dispose(true);
                }
            }
        }
        monitor.finished();
    }

    /**
     * Joins every file error with no separator into one flagged exception: errors A and B give the
     * message AB. Nothing happens when the report has no errors.
     */
    private void validateAnalyzerErrorReport(AnalyzerErrorReport report) {
        if (report.errorExists()) {
            StringBuilder builder = new StringBuilder();
            for (FileReport fileReport : report.getErrorReports()) {
                String singleError = fileReport.getError();
                builder.append(singleError);
            }
            throw new ActionServiceException(builder.toString(), true);
        }
    }

    /**
     * Injection hooks; each add replaces the current service unconditionally.
     */
    protected void addAnalyzerLeverageService(AnalyzerLeverageService analyzerLeverageService) {
        setAnalyzerLeverageService(analyzerLeverageService);
    }

    protected void addAppResourcesService(AppResourcesService service) {
        setAppResourcesService(service);
    }

    protected void addTmRestrictionsService(TmRestrictionsService service) {
        setTmRestrictionsService(service);
    }

    protected void addTmService(TmService service) {
        setTmService(service);
    }

    protected void addTranslationStatisticsService(TranslationStatisticsService translationStatisticsService) {
        setTranslationStatisticsService(translationStatisticsService);
    }

    protected void addXliffFileOpenerService(XliffFileOpenerService service) {
        setXliffFileOpenerService(service);
    }

    /**
     * Checks the parameter before the long process runs. A null file array is an internal error,
     * while an empty one gets a viewable message asking for a selection. Each file and TM row
     * needs a target language that Locale.get knows and a non-null id array. The TM array may be
     * empty, which only gives empty TM lists later. The report name, location and type are
     * required only for export, and the location must be an existing directory.
     */
    @Override
    protected void checkParameter(AbstractProjectActionParameter parameter) throws ActionServiceException {
        AnalyzeProjectActionParameter param = (AnalyzeProjectActionParameter) parameter;
        GridItem[] files = param.getFiles();
        if (files == null) {
            throw new ActionServiceException(PARAMETER_FILES_IS_BAD);
        }
        if (files.length == 0) {
            throw new ActionServiceException(PLEASE_SELECT_AT_LEAST_ONE_FILE_FOR_ANALISYS_VIEWABLE, true);
        }
        for (GridItem fileDescriptor : files) {
            if (Locale.get(fileDescriptor.getTargetLanguage()) == null) {
                throw new ActionServiceException(PARAMETER_FILES_IS_BAD);
            }
            if (fileDescriptor.getIds() == null) {
                throw new ActionServiceException(PARAMETER_FILES_IS_BAD);
            }
        }
        GridItem[] tms = param.getTms();
        if (tms == null) {
            throw new ActionServiceException(PARAMETER_TMS_IS_BAD);
        }
        for (GridItem tmDescriptor : tms) {
            if (Locale.get(tmDescriptor.getTargetLanguage()) == null) {
                throw new ActionServiceException(PARAMETER_TMS_IS_BAD);
            }
            if (tmDescriptor.getIds() == null) {
                throw new ActionServiceException(PARAMETER_TMS_IS_BAD);
            }
        }
        String dialogId = param.getDialogId();
        if (dialogId == null) {
            throw new ActionServiceException(PARAMETER_DIALOG_ID_IS_BAD);
        }
        String selectedAnalyzeOption = param.getSelectedAnalyzeOption();
        if (selectedAnalyzeOption == null) {
            throw new ActionServiceException(PARAMETER_ANALYZE_BY_IS_BAD);
        }
        if (!AnalyzeByUIType.isValid(selectedAnalyzeOption)) {
            throw new ActionServiceException(String.format(INVALID_ANALYZE_BY, selectedAnalyzeOption));
        }
        String copyTagsOrSource = param.getSelectedCopyNoMatchOption();
        if (copyTagsOrSource == null) {
            throw new ActionServiceException(PARAMETER_COPY_TAGS_OR_SOURCE_IS_BAD);
        }
        if (!CopyNoMatchUIType.isValid(copyTagsOrSource)) {
            throw new ActionServiceException(String.format(INVALID_COPY_ON_NO_MATCH, copyTagsOrSource));
        }
        ProjectAnalyzeReportType reportSettings = param.getReportSettings();
        if (reportSettings == null) {
            throw new ActionServiceException(BAD_REPORT_SETTINGS_PARAMETER);
        }
        if (ProjectAnalyzeReportType.EXPORT_REPORT == reportSettings) {
            ReportFileType selectedReportType = param.getSelectedReportType();
            if (selectedReportType == null) {
                throw new ActionServiceException(BAD_SELECTED_REPORT_TYPE_PARAMETER);
            }
            String reportName = param.getReportName();
            if (StringUtils.isEmpty(reportName)) {
                throw new ActionServiceException(NULL_REPORT_NAME);
            }
            String reportLocation = param.getReportLocation();
            if (StringUtils.isEmpty(reportLocation)) {
                throw new ActionServiceException(NULL_REPORT_LOCATION);
            }
            File reportLocationFile = new File(reportLocation);
            if (!reportLocationFile.exists() || !reportLocationFile.isDirectory()) {
                throw new ActionServiceException(INVALID_REPORT_LOCATION_VIEWABLE, true);
            }
        }
    }

    /**
     * Runs the analysis on the progress thread. If any selected file is open it only shows a
     * warning and returns without refreshing. Otherwise each language row gets its own linear
     * sub-monitor and is processed in order, with TM errors collected in errors. Success closes
     * the analyze dialog and opens the reports; otherwise only the first collected error is shown.
     * The grids are refreshed in both cases, but an exception thrown by a row skips the refresh.
     */
    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        AnalyzeProjectActionParameter param = (AnalyzeProjectActionParameter) progressActionData.getActionParam();
        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
        notifyStart(progressActionData);
        monitor.started(Messages.getString("AnalyzeDocumentsAction.2")); //$NON-NLS-1$

        MlProject openedMlProject = provideMlProject(param.getMlProjectId());
        boolean isOpen = !getOpenedFiles(param.getFiles(), openedMlProject).isEmpty();
        if (isOpen) {
            openOpenedFileWarningMessageDialog(progressActionData);
        } else {
            List<String> errors = new ArrayList<String>();
            Map<String, String> reportFilePaths = new HashMap<>();
            int i = 0;
            ProcessMonitor[] monitors = monitor.createLinearSubMonitors(param.getFiles().length);
            for (GridItem filesDescriptor : param.getFiles()) {
                ProcessMonitor subMonitor = monitors[i++];
                processDocumentsPerBlProject(param, subMonitor, openedMlProject, errors, reportFilePaths,
                        filesDescriptor);
            }
            monitor.finished(Messages.getString("AnalyzeDocumentsAction.3")); //$NON-NLS-1$

            if (errors.isEmpty()) {
                closeAnalyzeDialog(param.getDialogId());
                openReportDialog(reportFilePaths);
            } else {
                displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.ERROR,
                        WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, errors.get(0));
            }
            refreshWuiElements();
        }
    }

    /**
     * Clears the field only when the departing service is the current one, so removing an older
     * instance after a replacement keeps the newer service.
     */
    protected void removeAnalyzerLeverageService(AnalyzerLeverageService service) {
        if (service.equals(getAnalyzerLeverageService())) {
            setAnalyzerLeverageService(null);
        }
    }

    protected void removeAppResourcesService(AppResourcesService service) {
        if (service.equals(getAppResourcesService())) {
            setAppResourcesService(null);
        }
    }

    protected void removeTmRestrictionsService(TmRestrictionsService service) {
        if (service.equals(getTmRestrictionsService())) {
            setTmRestrictionsService(null);
        }
    }

    protected void removeTmService(TmService service) {
        if (service.equals(getTmService())) {
            setTmService(null);
        }
    }

    protected void removeTranslationStatisticsService(TranslationStatisticsService service) {
        if (service.equals(getTranslationStatisticsService())) {
            setTranslationStatisticsService(null);
        }
    }

    protected void removeXliffFileOpenerService(XliffFileOpenerService service) {
        if (service.equals(getXliffFileOpenerService())) {
            setXliffFileOpenerService(null);
        }
    }
}
