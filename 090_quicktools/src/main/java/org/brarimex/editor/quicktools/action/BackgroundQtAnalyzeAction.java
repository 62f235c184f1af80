/*
 * Runs a background analysis of files picked in the quick-tools analyze card, optionally against
 * translation memories picked in the same card, and reports the outcome as an editor notification.
 * checkParameter validates the request first. longProcess then resolves file and TM ids through
 * the card's grids, checks TM restrictions and opens each TM, and hands over to proceedAnalysis.
 * proceedAnalysis fills one AnalyzerLeveragerServiceConfiguration with working XLIFF documents,
 * report paths and leverage options, runs the leverage service, notifies, and removes any
 * temporary XLIFF directory. The services it calls are injected through the add and remove methods
 * and kept in fields read through getters.
 */
package org.brarimex.editor.quicktools.action;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.commons.ActionExecutorType;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.editor.name.UniqueNameGenerator;
import org.brarimex.editor.project.analyzer.services.AnalyzerErrorReport;
import org.brarimex.editor.project.analyzer.services.AnalyzerLeverageService;
import org.brarimex.editor.project.analyzer.services.AnalyzerLeveragerServiceConfiguration;
import org.brarimex.editor.project.analyzer.services.AnalyzerServiceException;
import org.brarimex.editor.project.analyzer.services.FileReport;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.report.services.commons.ReportFileType;
import org.brarimex.editor.project.services.FilterData;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.cards.AnalyzeCard;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.grids.FileGridExchanger;
import org.brarimex.editor.quicktools.grids.TmGridExchanger;
import org.brarimex.editor.quicktools.services.model.TmConnectionDescriptorHolder;
import org.brarimex.editor.tm.services.AnalyzeByOption;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmRestrictionsService;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.NotificationType;
import org.brarimex.editor.wui.elements.Notifier;
import org.brarimex.editor.wui.services.JsDispatcherType;
import org.brarimex.editor.xliff.commons.operator.XliffNameCreator;
import org.brarimex.editor.xliff.commons.operator.XliffNameMatcher;
import org.brarimex.editor.xliff.services.FileContentData;
import org.brarimex.editor.xliff.services.SourceContentChecker;
import org.brarimex.editor.xliff.services.SourceContentCheckerConfig;
import org.brarimex.editor.xliff.services.SourceContentCheckerInfo;
import org.brarimex.editor.xliff.services.XliffCreatorConfiguration;
import org.brarimex.editor.xliff.services.XliffCreatorResult;
import org.brarimex.editor.xliff.services.XliffFileCreator;
import org.brarimex.filters3.filterservice.FilterService;
import org.brarimex.foundation.locale.Locale;

/**
 * Runs on a queued executor with a background dispatcher; each service field stays null until its
 * add method is called and is reset to null by the matching remove call.
 */
public class BackgroundQtAnalyzeAction extends AbstractWuiAction {

    /**
     * Used as the notification message on success, while the constant below with the same text is
     * used as its title.
     */
    private static final String ANALYSIS_COMPLETED_MESSAGE_VIEWABLE = "Analysis completed succesufully.";

    private static final String ANALYSIS_COMPLETED_VIEWABLE = "Analysis completed succesufully.";
    /**
     * Shown as the first step of the process monitor in longProcess.
     */
    private static final String ANALYZING_FILES_VIEWABLE = Messages.getString("QtAnalyzeAction.9");
    private static final String ERROR_OCCURED_VIEWABLE = "Error.";
    private static final Log LOG = LogFactory.getLog(BackgroundQtAnalyzeAction.class);
    /**
     * Plain messages like this one are thrown without the trailing true argument that the
     * localized messages are thrown with.
     */
    protected static final String BAD_ANALYZE_BY = "bad analyzeBy parameter";
    protected static final String BAD_REPORT_TYPE = "bad reportType";
    protected static final String CANT_ANALYZE_VIEWABLE = Messages.getString("QtAnalyzeAction.3");
    protected static final String COMMAND_ID = "backgroundQtAnalyze";
    /**
     * Passed as the fuzzy repetition minimum score when internal fuzzies are switched off; it is
     * one above the 100 that is used as the default leverage minimum score.
     */
    protected static final int DONT_CALCULATE_INTERNAL_FUZZY = 101;
    protected static final String ERROR_ACCESSING_TM_VIEWABLE = Messages.getString("QtAnalyzeAction.5");
    protected static final String FILE_ERROR_HEADER_VIEWABLE = Messages.getString("QtAnalyzeAction.10");
    protected static final String INVALID_TXLF_LOCATION_VIEWABLE = Messages.getString("QtAnalyzeAction.8");
    protected static final String LOCATION_REPORT_INVALID_VIEWABLE = Messages.getString("QtAnalyzeAction.4");
    protected static final String NO_ANALYSIS_FILE_VIEWABLE = Messages.getString("QtAnalyzeAction.6");
    protected static final String NULL_ANALYZE_OPTIONS = "Null parameter: analyzeOptions";
    protected static final String NULL_FILE_IDS = "Null parameter: fileIds";
    protected static final String NULL_TM_IDS = "Null parameter: tmIds";
    /**
     * Name of the temporary folder under the user's temp resources where the summary report file
     * is created.
     */
    protected static final String OPENING_REPORTS = "openingReports";
    protected static final String REPORT_LOCATION_MUST_SPECIFY_VIEWABLE = Messages.getString("QtAnalyzeAction.2");
    protected static final String SOURCE_AND_TARGET_INVALID = "Source and target languages are invalid.";
    protected static final String TEMP_FILE_ERROR_VIEWABLE = Messages.getString("QtAnalyzeAction.1");
    protected static final String TM_LESS_SOURCE_AND_TARGET_INVALID = "tmLessSource and tmLessTarget languages are invalid.";
    /**
     * Name of the temporary folder for XLIFF files that are created only for the analysis and
     * deleted after it.
     */
    protected static final String XLIFF_TEMP_DIR = "qtTempDir";

    /**
     * Each field is set by its add method and cleared by its remove method; all but the content
     * checker are read and written through synchronized accessors.
     */
    private AnalyzerLeverageService _analyzerLeverageService;
    private AppResourcesService _appResourcesService;
    private SourceContentChecker _sourceContentChecker;
    private TmRestrictionsService _tmRestrictionsService;
    private TmService _tmService;
    private XliffFileCreator _xliffFileCreator;

    /**
     * The framework uses this to build the request object that checkParameter and longProcess
     * later cast back to this type.
     */
    public Class<?> getParameterClass() {
        return BackgroundQtAnalyzeParameter.class;
    }

    /**
     * Fills the leverage part of the configuration: word counting, segmenting and leveraging are
     * always on, and locales, TM paths and monitor come from proceedAnalysis.
     */
    private void additionalLeverageConfiguration(AnalyzerLeveragerServiceConfiguration config,
                                                 QtAnalyzeOptions analysisOptions, Locale sourceLocale,
                                                 Locale targetLocale, List<String> tmPaths, ProcessMonitor monitor) {
        config.setWordcounting(true);
        config.setSegmenting(true);
        config.setLeveraging(true);

        config.setSource(sourceLocale);
        config.setTarget(targetLocale);
        config.setTms(tmPaths);

        config.setMonitor(monitor);

        // A pretranslate threshold applies only when pretranslation is on and at least one TM is
        // given; for example pretranslate on with value 75 and one TM gives a minimum score of 75,
        // while the same options with no TMs give 100.
        boolean tmFuzzyTreshold = analysisOptions.isPretranslate() && !tmPaths.isEmpty();
        int fuzzyTresholdScore = tmFuzzyTreshold ? analysisOptions.getPretranslateValue() : 100;

        config.setLeverageMinScore(fuzzyTresholdScore);

        // Each propagate flag is true only when the no-match action string equals that type's
        // name, so any other action leaves both flags false.
        config.setPropagateUnleveraged(
                QtNoMatchType.COPY_SOURCE.getName().equals(analysisOptions.getActionOnNoTmMatch()));
        config.setPropagateUnleveragedTags(
                QtNoMatchType.COPY_ALL_TAGS.getName().equals(analysisOptions.getActionOnNoTmMatch()));

        // checkParameter has already run this value through AnalyzeByOption.isValid before the
        // analysis starts.
        boolean analyzeByWords = analysisOptions.getAnalyzeBy().equals(AnalyzeByOption.WORDS.getValue());
        config.setWordPercentages(analyzeByWords);

        // With internal fuzzy calculation on and a value of 80 the repetition minimum is 80; with
        // it off the minimum becomes 101.
        int internalFunzzyScore = analysisOptions.isCalculateInternalFuzzy() ?
                analysisOptions.getInternalFuzzyValue() :
                DONT_CALCULATE_INTERNAL_FUZZY;
        config.setCalculateInternalFuzzies(analysisOptions.isCalculateInternalFuzzy());
        config.setFuzzyRepetitionMinScore(internalFunzzyScore);

        config.setIncludeInternalMatchesAsTmMatches(analysisOptions.isIncludeFuzzyAsTm());
    }

    /**
     * Opens the descriptors one by one with the connect flag set; at the first TmServiceException
     * it logs, stores the localized prefix plus the TM's symbolic name in the holder, and stops,
     * so TMs after the failing one are not tried.
     */
    private void checkConnectionToTms(List<TmConnectionDescriptor> tmDescriptors, ObjectHolder<String> errorMessage,
                                      ProcessMonitor monitor) {
        boolean connectInd = true;

        for (TmConnectionDescriptor tmDescriptor : tmDescriptors) {
            try {
                getTmService().openDescriptor(tmDescriptor, connectInd, monitor, provideTmOptionsItem());
            } catch (TmServiceException e) {
                LOG.error(e, e);
                errorMessage.setObject(ERROR_ACCESSING_TM_VIEWABLE + tmDescriptor.getSymbolicName());
                break;
            }
        }
    }

    /**
     * Returns true when there is a problem, the inverse of canWorkWithSelectedTms; the
     * restrictions service receives the same message holder and may write its reason into it.
     */
    private boolean checkTmRestrictions(List<TmConnectionDescriptor> tmDescriptors, ObjectHolder<String> errorMessage,
                                        ProcessMonitor monitor) {
        return !getTmRestrictionsService().canWorkWithSelectedTms(tmDescriptors,
                getTmService().getLocalTmSizeCalculator(),
                errorMessage, monitor, provideTmOptionsItem());
    }

    /**
     * Copies the collection into a list for the two checks, and tries connecting only when the
     * restrictions pass; callers learn of an error from a non-empty message in the holder, not
     * from a return value.
     */
    private void checkTms(Collection<TmConnectionDescriptor> tms, ObjectHolder<String> errorMessage,
                          ProcessMonitor monitor) {
        List<TmConnectionDescriptor> tmList = new ArrayList<>();
        tmList.addAll(tms);

        boolean errorFound = checkTmRestrictions(tmList, errorMessage, monitor);

        if (!errorFound) {
            checkConnectionToTms(tmList, errorMessage, monitor);
        }
    }

    /**
     * The summary report always goes under REPORT_ONLY at the temporary path; any other type adds
     * a second entry at the user's location with that type's extension appended by
     * FileUtils.appendExtension.
     */
    private void configureReportFiles(AnalyzerLeveragerServiceConfiguration config, String reportSummaryPath,
                                      String reportTypeValue, String otherReportFilePath) {
        ReportFileType reportType = ReportFileType.parse(reportTypeValue);

        config.getReportFileMap().put(ReportFileType.REPORT_ONLY, reportSummaryPath);

        if (reportType != ReportFileType.REPORT_ONLY) {
            String correctedReportFilePath = FileUtils.appendExtension(otherReportFilePath,
                    reportType.getReportExtension());
            config.getReportFileMap().put(reportType, correctedReportFilePath);
        }
    }

    /**
     * Both branches create XLIFF documents for the files; kept ones go to the user's location,
     * otherwise they go to tempDir and setUpdateTxlf is switched on. tempDir must be non-null when
     * createXliff is false, which proceedAnalysis arranges.
     */
    private void configureWorkingFiles(AnalyzerLeveragerServiceConfiguration config, boolean createXliff,
                                       List<FileNameString> files, String xliffFilesLocation, Locale sourceLocale,
                                       Locale targetLocale, ProcessMonitor monitor, File tempDir) {
        if (createXliff) {
            List<Bilingment> documentList =
                    createXliffDocuments(files, xliffFilesLocation, sourceLocale, targetLocale, monitor);
            config.setDocuments(documentList);
        }
        // no XLIFF file... create temporary
        else {
            List<Bilingment> documentList =
                    createXliffDocuments(files, tempDir.getAbsolutePath(), sourceLocale, targetLocale, monitor);

            config.setDocuments(documentList);
            config.setUpdateTxlf(true);
        }
    }

    /**
     * Builds one message fragment as a map with the keys type and content, the shape
     * showNotification puts into the notifier's message list.
     */
    private Map<String, String> createMessageFragment(String contentType, String content) {
        Map<String, String> messageFragment = new HashMap<>();
        messageFragment.put("type", contentType);
        messageFragment.put("content", content);

        return messageFragment;
    }

    /**
     * Detects each file's filter, lists the .txlf files already in the target location so
     * UniqueNameGenerator can pick names that do not clash with them, attaches the chosen name to
     * each file's content data and asks the XLIFF creator to build the documents. A null creation
     * result leaves the empty list created at the start.
     */
    private List<Bilingment> createXliffDocuments(List<FileNameString> files, String location, Locale sourceLocale,
                                                  Locale targetLocale, ProcessMonitor monitor) {
        List<Bilingment> documentList = new ArrayList<>(files.size());
        XliffCreatorConfiguration xliffCreatorConfiguration = new XliffCreatorConfiguration();
        xliffCreatorConfiguration.setSourceLocale(sourceLocale);
        xliffCreatorConfiguration.setTargetLocale(targetLocale);
        xliffCreatorConfiguration.setProcessMonitor(monitor.getSubMonitor(30));

        Map<FileNameString, FileContentData> fileData = prepareContentDetectionInfo(files, monitor);
        List<FileNameString> existingXliffs = FileUtils.provideExistingFiles(location, "txlf");
        Map<FileNameString, FileNameString> xliffNames = new UniqueNameGenerator().generateNames(
                existingXliffs, files, location, new XliffNameMatcher(), new XliffNameCreator());

        // The keys here are the absolute paths produced by content detection, and each is looked
        // up in the name map generated from the requested files.
        for (Map.Entry<FileNameString, FileContentData> entry : fileData.entrySet()) {
            entry.getValue().setXliff(xliffNames.get(entry.getKey()));
        }

        xliffCreatorConfiguration.setContentData(fileData);

        Map<FileNameString, XliffCreatorResult> creationResult =
                getXliffFileCreator().createXliffs(xliffCreatorConfiguration);

        if (creationResult != null) {
            documentList = XliffCreatorResult.extractDocuments(creationResult.values());
        }

        return documentList;
    }

    /**
     * Turns the names into File objects, takes the filters item from the project manager's default
     * configuration holder, and asks the content checker to detect each file's content. XLIFF
     * inputs are not skipped, and file size and modification date are collected too.
     */
    private List<SourceContentCheckerInfo> detectContent(List<FileNameString> files, ProcessMonitor monitor) {
        List<File> filesForContentDetection = new ArrayList<>(files.size());

        for (FileNameString file : files) {
            filesForContentDetection.add(new File(file.toString()));
        }

        UpdatableConfigurationItemHolder itemHolder = getProjectManager().
                getDefaultConfigurationItemHolder();
        FiltersProjectConfigurationItem filterItem = itemHolder.
                getProjectConfigurationItem(FiltersProjectConfigurationItem.class);

        SourceContentCheckerConfig checkerConfig = new SourceContentCheckerConfig(monitor.getSubMonitor(20),
                filterItem);

        checkerConfig.setSkipXliff(false);
        checkerConfig.setPickFileSize(true);
        checkerConfig.setPickDateModified(true);

        return getSourceContentChecker().checkContent(checkerConfig, filesForContentDetection);
    }

    /**
     * These synchronized accessors pair with the synchronized setters, so a service injected on
     * one thread is seen by the analysis thread.
     */
    private synchronized AnalyzerLeverageService getAnalyzerLeverageService() {
        return _analyzerLeverageService;
    }

    private synchronized AppResourcesService getAppResourcesService() {
        return _appResourcesService;
    }

    /**
     * Looked up from the current context on every call instead of being kept in a field.
     */
    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    private SourceContentChecker getSourceContentChecker() {
        return _sourceContentChecker;
    }

    private synchronized TmRestrictionsService getTmRestrictionsService() {
        return _tmRestrictionsService;
    }

    private synchronized TmService getTmService() {
        return _tmService;
    }

    private synchronized XliffFileCreator getXliffFileCreator() {
        return _xliffFileCreator;
    }

    /**
     * For each detected file, the filter's pretty name serves as group name to find the primary
     * filter configuration name; that yields the filter Configuration, and the filter's content
     * detector becomes the FilterService. Results are keyed by absolute path, a file reported
     * twice keeps its last entry, and files the checker does not return are absent from the map.
     */
    private Map<FileNameString, FileContentData> prepareContentDetectionInfo(List<FileNameString> files,
                                                                             ProcessMonitor monitor) {
        Map<FileNameString, FileContentData> fileContentData = new HashMap<>();

        for (SourceContentCheckerInfo info : detectContent(files, monitor)) {
            String groupName = info.getFilter().getPrettyName();
            FiltersProjectConfigurationItem filtersItem = ContextHolder
                    .getContext().getProjectManager().getDefaultConfigurationItemHolder().getProjectConfigurationItem(
                            FiltersProjectConfigurationItem.class);
            String symbolicName = filtersItem.getPrimaryFilterConfigurationName(groupName);

            FilterData filterData = new FilterData(groupName, null, symbolicName);
            Configuration filterConfiguration = filtersItem.getFilterConfiguration(filterData);
            FilterService filterService = info.getFilter().getContentDetector();

            FileContentData fileData = new FileContentData(filterService, filterConfiguration);
            FileNameString fileName = new FileNameString(info.getFile().getAbsolutePath());
            fileContentData.put(fileName, fileData);
        }

        return fileContentData;
    }

    /**
     * Steps run in a fixed order: locales, temp dir, working documents, report files, leverage
     * options, then the leverage call, the notification and temp cleanup; the working-document and
     * report steps must fill the config before leverage reads it.
     */
    private void proceedAnalysis(ProgressActionData data,
                                 ProcessMonitor monitor, Map<String, TmConnectionDescriptor> tmDescriptors,
                                 List<FileNameString> files) {
        BackgroundQtAnalyzeParameter param = (BackgroundQtAnalyzeParameter) data.getActionParam();
        AnalyzerErrorReport errorReporter;
        QtAnalyzeOptions analysisOptions = param.getAnalyzeOptions();
        // No TM ids means a TM-less run, so the locales come from the analyze options instead of
        // the request; checkParameter validated whichever pair is used here.
        boolean isTmLess = param.getTmIds().isEmpty();

        String sourceLocaleValue = isTmLess ? analysisOptions.getTmLessSourceLocale() : param.getSource();
        Locale sourceLocale = Locale.makeLocale(sourceLocaleValue);
        String targetLocaleValue = isTmLess ? analysisOptions.getTmLessTargetLocale() : param.getTarget();
        Locale targetLocale = Locale.makeLocale(targetLocaleValue);

        AnalyzerLeveragerServiceConfiguration config = new AnalyzerLeveragerServiceConfiguration();

        // A temp directory is created only when XLIFF files are not kept; an IOException is
        // rethrown as ActionServiceException with the cause attached.
        File tempDir = null;
        try {
            tempDir = !isCreateXliff(param.getAnalyzeOptions()) ?
                    getAppResourcesService().getTempResourcesProvider().createTempDir(provideUsername(),
                            XLIFF_TEMP_DIR) :
                    null;
        } catch (IOException e) {
            throw new ActionServiceException("Error during temp dir creating", e);
        }

        configureWorkingFiles(config, isCreateXliff(analysisOptions), files,
                param.getXliffFileLocation(), sourceLocale, targetLocale, monitor, tempDir);

        String reportSummaryPath = providePathForReportSummary();

        configureReportFiles(config, reportSummaryPath, analysisOptions.getReportType(), param.getReportLocation());

        // The TM paths are the corrected URLs used as map keys in provideTmDescriptors; for a
        // TM-less run this list is empty, which forces a leverage minimum score of 100.
        List<String> tmPaths = new ArrayList<>();
        tmPaths.addAll(tmDescriptors.keySet());
        additionalLeverageConfiguration(config, analysisOptions, sourceLocale, targetLocale, tmPaths, monitor);

        try {
            // Only the message of the analyzer exception is passed on to the
            // ActionServiceException; the full exception is logged.
            errorReporter = getAnalyzerLeverageService().leverage(config);
        } catch (AnalyzerServiceException e) {
            LOG.error(e, e);
            throw new ActionServiceException(e.getMessage());
        }

        // Per-file errors are joined into one HTML message; with no errors the fixed success title
        // and message are shown.
        if (errorReporter.errorExists()) {
            showNotification(ERROR_OCCURED_VIEWABLE, transformErrorMessages(errorReporter));
        } else {
            showNotification(ANALYSIS_COMPLETED_VIEWABLE, ANALYSIS_COMPLETED_MESSAGE_VIEWABLE);
        }

        // Uses the same isCreateXliff test that decided whether tempDir was created, so the
        // directory deleted here is the one made above.
        if (!isCreateXliff(param.getAnalyzeOptions())) {
            FileUtils.deleteFile(tempDir.getPath());
        }
    }

    /**
     * Keeps the order of the ids and silently skips ids whose path is empty, so the result may be
     * shorter than the id list or even empty.
     */
    private List<FileNameString> provideFiles(List<String> fileIds, FileGridExchanger fileGrid) {
        List<FileNameString> files = new ArrayList<>();

        for (String id : fileIds) {
            FileNameString path = fileGrid.getFilePathById(id);

            if (StringUtils.isNotEmpty(path)) {
                files.add(path);
            }
        }

        return files;
    }

    /**
     * Creates a new temporary file with the REPORT_ONLY extension under the user's openingReports
     * folder; an IOException becomes an ActionServiceException carrying the localized message and
     * the trailing true flag.
     */
    private String providePathForReportSummary() {
        File tmpFile;

        try {
            String userName = provideUsername();
            tmpFile =
                    getAppResourcesService().getTempResourcesProvider().createTempFile(userName, OPENING_REPORTS, "report",
                            ReportFileType.REPORT_ONLY.getReportExtension());
        } catch (IOException e) {
            throw new ActionServiceException(TEMP_FILE_ERROR_VIEWABLE, e, true);
        }

        return tmpFile.getAbsolutePath();
    }

    /**
     * Ids not present in the TM grid are skipped, and ids whose corrected URL is the same collapse
     * into one entry where the last one wins.
     */
    private Map<String, TmConnectionDescriptor> provideTmDescriptors(List<String> tmIds,
                                                                     TmGridExchanger tmGrid) {
        Map<String, TmConnectionDescriptor> tmDescriptors = new HashMap<>();

        Map<String, TmConnectionDescriptorHolder> allTms = tmGrid.getTms();

        for (String id : tmIds) {
            TmConnectionDescriptorHolder tm = allTms.get(id);

            if (tm != null) {
                tmDescriptors.put(tm.getCorrectedUrl(), tm.getDescriptor());
            }
        }

        return tmDescriptors;
    }

    /**
     * TM options come from the default project configuration holder and are passed to every
     * restriction check and descriptor open.
     */
    private TmOptionsConfigurationItem provideTmOptionsItem() {
        return getProjectManager().getDefaultConfigurationItemHolder()
                .getProjectConfigurationItem(TmOptionsConfigurationItem.class);
    }

    /**
     * XLIFF files are kept for every storing type except DO_NOT_CREATE; with none given they are
     * not kept.
     */
    private static boolean isCreateXliff(QtAnalyzeOptions options) {
        String storingType = options.getStoringType();
        // The comparison is by name string, so any storing type whose name differs from
        // DO_NOT_CREATE, even an unknown one, counts as keeping the files.
        return storingType != null && !QtTxlfStoringType.DO_NOT_CREATE.getName().equals(storingType);
    }

    /**
     * The user name selects the per-user area for the temporary report file and the XLIFF
     * directory.
     */
    private String provideUsername() {
        return ContextHolder.getContext().getUsername();
    }

    private synchronized void setAnalyzerLeverageService(AnalyzerLeverageService analyzerLeverageService) {
        _analyzerLeverageService = analyzerLeverageService;
    }

    private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
        _appResourcesService = appResourcesService;
    }

    /**
     * Unlike the other setters this one and its getter are not synchronized.
     */
    private void setSourceContentChecker(SourceContentChecker sourceContentChecker) {
        _sourceContentChecker = sourceContentChecker;
    }

    private synchronized void setTmRestrictionsService(TmRestrictionsService tmRestrictionsService) {
        _tmRestrictionsService = tmRestrictionsService;
    }

    private synchronized void setTmService(TmService tmService) {
        _tmService = tmService;
    }

    private synchronized void setXliffFileCreator(XliffFileCreator xliffFileCreator) {
        _xliffFileCreator = xliffFileCreator;
    }

    /**
     * Wraps the text in a single fragment, sets up the shared Notifier as an editor alert with the
     * given title and message, and only then passes it to createState, so the notifier is fully
     * set when its state is created.
     */
    private void showNotification(String title, String textMessage) {
        List<Object> message = new ArrayList<>();
        message.add(createMessageFragment("text", textMessage));

        Notifier notifier = getWuiElementHolder().getElement(Notifier.class);

        notifier.setNotificationType(NotificationType.EDITOR_ALERT);

        notifier.setTitle(title);
        notifier.setMessage(message);

        createState(notifier);
    }

    /**
     * For each failing file, formats the localized header pattern with the file name, then appends
     * the error text, each followed by a <br/> break, and logs the pair. For example two failing
     * files give four break-terminated parts, and a report with no entries gives an empty string.
     */
    private String transformErrorMessages(AnalyzerErrorReport errorReporter) {
        String fileName;
        String fileErrorHeader;
        String errorMessage;
        StringBuilder allFilesMessageBuilder = new StringBuilder();

        for (FileReport fileReport : errorReporter.getErrorReports()) {
            fileName = fileReport.getFileName();
            fileErrorHeader = String.format(FILE_ERROR_HEADER_VIEWABLE, fileName);

            allFilesMessageBuilder.append(fileErrorHeader);
            allFilesMessageBuilder.append("<br/>");

            errorMessage = fileReport.getError();

            allFilesMessageBuilder.append(errorMessage);
            allFilesMessageBuilder.append("<br/>");

            LOG.error(fileName + ": " + errorMessage);
        }

        return allFilesMessageBuilder.toString();
    }

    /**
     * Rejects activation whose command id is not backgroundQtAnalyze before saving the id.
     */
    @Override
    protected void activate(Map<String, Object> map) {
        validateCommandId(COMMAND_ID, map);
        saveCommandId(map);
    }

    /**
     * The add methods are the injection points for services; each only forwards to its setter.
     */
    protected void addAnalyzerLeverageService(AnalyzerLeverageService analyzerLeverageService) {
        setAnalyzerLeverageService(analyzerLeverageService);
    }

    protected void addAppResourcesService(AppResourcesService service) {
        setAppResourcesService(service);
    }

    protected void addSourceContentChecker(SourceContentChecker service) {
        setSourceContentChecker(service);
    }

    protected void addTmRestrictionsService(TmRestrictionsService service) {
        setTmRestrictionsService(service);
    }

    protected void addTmService(TmService service) {
        setTmService(service);
    }

    protected void addXliffFileCreator(XliffFileCreator creator) {
        setXliffFileCreator(creator);
    }

    /**
     * Checks run in order so each later check can rely on earlier ones, for example options are
     * known to be non-null before isCreateXliff and the locale checks read them.
     */
    protected void checkParameter(Object parameter) throws ActionServiceException {
        BackgroundQtAnalyzeParameter param = (BackgroundQtAnalyzeParameter) parameter;

        // let's check if we've got all needed data

        if (param.getFileIds() == null) {
            throw new ActionServiceException(NULL_FILE_IDS);
        }

        if (param.getFileIds().isEmpty()) {
            throw new ActionServiceException(NO_ANALYSIS_FILE_VIEWABLE, true);
        }

        if (param.getTmIds() == null) {
            throw new ActionServiceException(NULL_TM_IDS);
        }

        QtAnalyzeOptions options = param.getAnalyzeOptions();

        if (options == null) {
            throw new ActionServiceException(NULL_ANALYZE_OPTIONS);
        }

        // When XLIFF files are kept, their location must be given and must be an existing
        // directory.
        if (isCreateXliff(options)) {
            if (StringUtils.isEmpty(param.getXliffFileLocation())) {
                throw new ActionServiceException(CANT_ANALYZE_VIEWABLE, true);
            }

            File xliffDir = new File(param.getXliffFileLocation());

            if (!xliffDir.exists() || !xliffDir.isDirectory()) {
                throw new ActionServiceException(INVALID_TXLF_LOCATION_VIEWABLE, true);
            }
        }

        // Chooses the locale pair the same way proceedAnalysis does: the TM-less locales from the
        // options when no TM ids are given, otherwise the request's source and target.
        if (param.getTmIds().isEmpty()) {
            if (!Locale.checkLocale(options.getTmLessSourceLocale())
                    || !Locale.checkLocale(options.getTmLessTargetLocale())) {
                throw new ActionServiceException(TM_LESS_SOURCE_AND_TARGET_INVALID);
            }
        } else {
            if (!Locale.checkLocale(param.getSource()) || !Locale.checkLocale(param.getTarget())) {
                throw new ActionServiceException(SOURCE_AND_TARGET_INVALID);
            }
        }

        String reportFileTypeValue = param.getAnalyzeOptions().getReportType();

        if (!ReportFileType.isValid(reportFileTypeValue)) {
            throw new ActionServiceException(BAD_REPORT_TYPE);
        }

        ReportFileType reportFileType = ReportFileType.parse(reportFileTypeValue);

        // Only report types other than REPORT_ONLY need a user location; it must not be a
        // directory and its parent must exist, so a bare name such as report, which has no parent,
        // is rejected.
        if (ReportFileType.REPORT_ONLY != reportFileType) {
            if (StringUtils.isEmpty(param.getReportLocation())) {
                throw new ActionServiceException(REPORT_LOCATION_MUST_SPECIFY_VIEWABLE, true);
            }

            File reportFile = new File(param.getReportLocation());
            File reportParent = reportFile.getParentFile();

            if (reportFile.isDirectory() || reportParent == null || !reportParent.exists()) {
                throw new ActionServiceException(LOCATION_REPORT_INVALID_VIEWABLE, true);
            }
        }

        String analyzeBy = options.getAnalyzeBy();

        if (!AnalyzeByOption.isValid(analyzeBy)) {
            throw new ActionServiceException(BAD_ANALYZE_BY);
        }
    }

    /**
     * The queued executor type is returned here, so analysis requests are queued for the executor.
     */
    @Override
    protected ActionExecutorType getActionExecutorType() {
        return ActionExecutorType.QUEUED;
    }

    @Override
    protected JsDispatcherType getDispatcherType() {
        return JsDispatcherType.BACKGROUND;
    }

    /**
     * Starts the monitor, resolves files and TMs from the analyze card, and either shows the TM
     * error or runs proceedAnalysis; the TM checks run before any file is processed.
     */
    @Override
    protected void longProcess(ProgressActionData data) throws ActionServiceException {
        BackgroundQtAnalyzeParameter param = (BackgroundQtAnalyzeParameter) data.getActionParam();
        ProcessMonitor monitor = createDefaultProcessMonitor(data);

        notifyStart(data);

        monitor.started(ANALYZING_FILES_VIEWABLE);

        QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();
        AnalyzeCard analyzeCard = qtCardsHolder.getQtCard(AnalyzeCard.class);

        List<FileNameString> files = provideFiles(param.getFileIds(), analyzeCard.getFileGrid());

        boolean errorFound = false;
        ObjectHolder<String> errorMessage = new ObjectHolder<>();

        Map<String, TmConnectionDescriptor> tmDescriptors;

        List<String> tmIds = param.getTmIds();

        // A TM-less run skips restriction and connection checks and uses an empty descriptor map.
        if (tmIds.isEmpty()) {
            tmDescriptors = Collections.emptyMap();
        } else {
            tmDescriptors = provideTmDescriptors(tmIds, analyzeCard.getTmGrid());
            checkTms(tmDescriptors.values(), errorMessage, monitor);
            // An error is detected only through a non-empty message left in the holder by
            // checkTms.
            errorFound = StringUtils.isNotEmpty(errorMessage.getObject());
        }

        if (errorFound) {
            // show in UI error message.

            showNotification(ERROR_OCCURED_VIEWABLE, errorMessage.getObject());
        } else {
            proceedAnalysis(data, monitor, tmDescriptors, files);
        }
    }

    /**
     * Clears the field only when the service being removed equals the one held, so removing an
     * older instance leaves a newer one in place.
     */
    protected void removeAnalyzerLeverageService(AnalyzerLeverageService analyzerLeverageService) {
        if (analyzerLeverageService.equals(getAnalyzerLeverageService())) {
            setAnalyzerLeverageService(null);
        }
    }

    protected void removeAppResourcesService(AppResourcesService service) {
        if (service.equals(getAppResourcesService())) {
            setAppResourcesService(null);
        }
    }

    protected void removeSourceContentChecker(SourceContentChecker service) {
        if (service.equals(getSourceContentChecker())) {
            setSourceContentChecker(null);
        }
    }

    protected void removeTmRestrictionsService(TmRestrictionsService service) {
        if (service.equals(getTmRestrictionsService())) {
            setTmRestrictionsService(null);
        }
    }

    /**
     * Unlike the other remove methods, this one checks the held service for null before calling
     * equals on it, and calls equals on the held service instead of the argument.
     */
    protected void removeTmService(TmService service) {
        if ((getTmService() != null) && getTmService().equals(service)) {
            setTmService(null);
        }
    }

    protected void removeXliffFileCreator(XliffFileCreator creator) {
        if (creator.equals(getXliffFileCreator())) {
            setXliffFileCreator(null);
        }
    }
}
