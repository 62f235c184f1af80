/*
 * Builds segment-changes HTML reports for the XLIFF files chosen in the quick-tools segment
 * changes card, one report per source/target language pair. After checkParameter validates the
 * request, longProcess resolves the file ids through the card's grid and rejects files that are
 * currently opened. It then groups the paths by locale pair and calls exportSegmentChanges once
 * per group, which creates the report file and hands a filled configuration to the report creator
 * service. Results and report paths collect in shared lists, and a shared error flag is set when a
 * whole group fails. At the end the action shows an error, or else opens a summary dialog and
 * previews, or registers a pending item behind a notification when running in the background.
 */
package org.brarimex.editor.quicktools.action;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.commons.ActionExecutorType;
import org.brarimex.editor.actions.commons.WuiContext;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.DateUtils;
import org.brarimex.editor.commons.utils.DevelopmentFeatureSwitch;
import org.brarimex.editor.commons.utils.LocalePair;
import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.ReplaceForbiddenCharsUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.preferences.services.items.GeneralPreferencesConfigurationItem;
import org.brarimex.editor.preview.services.HtmlPreviewService;
import org.brarimex.editor.preview.services.PreviewException;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.item.SegmentChangesDescriptorDifferenceHighlightOption;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.cards.SegmentChangesCard;
import org.brarimex.editor.quicktools.grids.FileGridExchanger;
import org.brarimex.editor.quicktools.services.model.FileInfo;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.NotificationType;
import org.brarimex.editor.wui.elements.Notifier;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.services.JsDispatcherType;
import org.brarimex.editor.xliff.project.config.ExportTxlfParameter;
import org.brarimex.editor.xliff.services.DocumentSegmentChangesResult;
import org.brarimex.editor.xliff.services.OpenedXliffRegistryService;
import org.brarimex.editor.xliff.services.SegmentChangesReportCreatorConfiguration;
import org.brarimex.editor.xliff.services.SegmentChangesReportCreatorService;
import org.brarimex.editor.xliff.services.SegmentChangesReportResult;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.transcheck.segmentchanges.FileData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs queued or immediately depending on a user preference; the services it needs are injected
 * and withdrawn through the add/remove methods near the end of the class.
 */
public class QtSegmentChangesAction extends AbstractWuiAction {

    private static final Logger LOG = LoggerFactory.getLogger(QtSegmentChangesAction.class);

    protected static final String BAD_DIALOG_ID = "parameter dialogId is bad";
    protected static final String BAD_FILES = "parameter files are bad";
    protected static final String BAD_ML_PROJECT_ID = "bad mlProjectId parameter";

    /**
     * Viewable texts are read from the message bundle once, when the class is initialised, so each
     * lookup runs only once per class load.
     */
    protected static final String COULD_NOT_CREATE_REPORTS_FOR_ALL_FILES_VIEWEABLE = Messages
            .getString("QtSegmentChangesAction.8");

    /**
     * Map keys that getDialogData writes for each document row of the summary dialog, and the key
     * under which the whole row list is wrapped.
     */
    protected static final String DIALOG_DATA = "dialogData";
    protected static final String DIFF_HIGHLIGHT_OPTION_INVALID = "Difference highlight option in parameter is invalid.";
    protected static final String DIFF_HIGHLIGHT_OPTION_MISSING = "Difference highlight option in parameter is missing.";

    protected static final String DO_YOU_WANT_TO_SAVE_FILE_VIEWABLE = Messages
            .getString("QtSegmentChangesAction.9");

    protected static final String DOT_HTML = ".html";

    protected static final String ERROR_CREATING_REPORT_VIEWABLE = Messages
            .getString("QtSegmentChangesAction.13");

    protected static final String EXPORT_FINISHED_VIEWABLE = Messages.getString("QtSegmentChangesAction.11");
    protected static final String FILE_NAME = "fileName";
    protected static final String INIT_DIALOG_DATA_MISSING = "missing init dialog data";
    protected static final String INVALID_REPORT_LOCATION_OPTION = "reportLocationOption is invalid.";
    protected static final String MONITOR_IN_PROGRESS_VIEWABLE = Messages
            .getString("QtSegmentChangesAction.6");

    protected static final String NO_FILE_VIEWABLE = Messages.getString("QtSegmentChangesAction.0");

    protected static final String NOTIFICATION_TRANSCHECK_FINISHED_SUCCESSFULLY_VIEWABLE = Messages
            .getString("QtSegmentChangesAction.1");

    protected static final String NOTIFICATION_VIEW_REPORT_HYPERLINK_VIEWABLE = Messages
            .getString("QtSegmentChangesAction.2");

    protected static final String OPENED_FILE_VIEWABLE = Messages.getString("QtSegmentChangesAction.3");

    protected static final String PLEASE_SELECT_AT_LEAST_ONE_FILE_FOR_EXPORT_VIEWABLE = Messages
            .getString("QtSegmentChangesAction.4");

    /**
     * Used by provideReportFileName whenever the requested prefix is empty, so an unnamed report
     * still gets a readable file name.
     */
    protected static final String SEGMENT_CHANGES_REPORT_DEFAULT_PREFIX = "segmentchanges";
    protected static final String SEGMENT_CHANGES_REPORT_FOLDER_NAME = "segmentChangesReport";

    /**
     * Shown both when a custom location is blank and when it names an existing file rather than a
     * directory.
     */
    protected static final String SEGMENT_CHANGES_REPORT_LOCATION_EMPTY_VIEWABLE = "Please specify segment changes report directory location.";

    protected static final String SEGMENTS_COUNT = "segmentsCount";
    protected static final String TARGET_SEGMENT_CHANGES = "targetSegmentChanges";
    protected static final String UNABLE_TO_CREATE_REPORT_FILE_VIEWABLE = Messages
            .getString("QtSegmentChangesAction.5");
    protected static final String WEB_REPORT_FILE_NAME = "segmentChangesReport";
    protected static final String WEB_SEGMENT_CHANGES_REPORT_FOLDER_NAME = "segmentChangesReport";

    /**
     * Service references are set and cleared by the add/remove methods; three of them are read and
     * written only through synchronized accessors, while the opened-file registry uses plain
     * accessors.
     */
    private AppResourcesService _appResourcesService;
    private HtmlPreviewService _htmlPreviewService;
    private OpenedXliffRegistryService _openedXliffRegistryService;
    private SegmentChangesReportCreatorService _segmentChangesReportCreatorService;

    @Override
    public Class<?> getParameterClass() {
        return QtSegmentChangesActionParameter.class;
    }

    /**
     * Reports every opened file in a single exception instead of failing on the first one; an
     * empty name list means none are opened and the method returns normally.
     */
    private void checkIfFilesAreOpened(List<XmlFileInfo> files) {
        String fileNames = provideOpenedFileNames(files);
        if (StringUtils.isNotEmpty(fileNames)) {
            throw new ActionServiceException(String.format(OPENED_FILE_VIEWABLE, fileNames), true);
        }
    }

    /**
     * Returns null when highlighting is disabled; otherwise the option string is parsed into the
     * UI type and mapped to the report option, so checkParameter must already have validated the
     * string.
     */
    private SegmentChangesDescriptorDifferenceHighlightOption convertDiffHighlightOption(
            QtSegmentChangesActionParameter param) {
        SegmentChangesDescriptorDifferenceHighlightOption diffHighlightOption = null;

        if (param.isEnableDiffHighlight()) {
            QtSegmentChangesDiffHighlightUIType diffHighlightUItype = QtSegmentChangesDiffHighlightUIType.parse(
                    param.getDiffHighlightOption());
            diffHighlightOption = QtSegmentChangesDiffHighlightUITypeUtils.convertToSegmentChangesDifferenceHighlightOption(
                    diffHighlightUItype);
        }

        return diffHighlightOption;
    }

    /**
     * Produces one report for a single language direction and appends to the caller's lists and
     * error flag, which all groups share. The report path is added to reportFiles before the
     * report is created, so a group that later fails still leaves its path in the list. A failure
     * from provideReportFileLocation is an ActionServiceException, which the catch below does not
     * handle, so it ends the whole run and the remaining groups are skipped.
     */
    private void exportSegmentChanges(QtSegmentChangesActionParameter param,
            List<DocumentSegmentChangesResult> reportResults, List<String> reportFiles,
            Map.Entry<LocalePair, List<String>> singleLanguageDirectionTxlfs,
            boolean addLocaleDirectionBasedSufix, String specifiedReportName, ObjectHolder<Boolean> errorOccured) {
        String reportName = provideReportFileName(specifiedReportName,
                singleLanguageDirectionTxlfs.getKey(),
                addLocaleDirectionBasedSufix);

        // For NEXT_TO_ORIGINAL the report goes into the parent directory of the group's first
        // file; a group is never empty, because groupFilesPerLanguageDirection creates a list only
        // when it adds a file. Otherwise the user-supplied custom directory is used.
        String reportLocation = provideReportFileLocation(
                QtReportLocationUIType.parse(param.getReportLocationOption()) == QtReportLocationUIType.NEXT_TO_ORIGINAL
                        ? new File(singleLanguageDirectionTxlfs.getValue().get(0)).getParent()
                        : param.getReportLocation(),
                reportName);
        reportFiles.add(reportLocation);

        ExportTxlfParameter exportTxlfParameter = new ExportTxlfParameter();

        try {
            // Each file is passed with its full path and its bare name, for example "/work/a.txlf"
            // and "a.txlf".
            List<FileData> files = singleLanguageDirectionTxlfs.getValue().stream()
                    .map(filePath -> new FileData(filePath, FilenameUtils.getName(filePath)))
                    .toList();

            // The language pair counts as CJK when either side is a far-east locale;
            // prepareConfigurationForReportCreator then forces character-based highlighting.
            boolean cjkLocale = singleLanguageDirectionTxlfs.getKey().getSourceLocale().isFarEast()
                    || singleLanguageDirectionTxlfs.getKey().getTargetLocale().isFarEast();

            SegmentChangesReportCreatorConfiguration reportCreatorConfig = prepareConfigurationForReportCreator(
                    param, reportLocation, files,
                    cjkLocale);

            SegmentChangesReportResult segmentChangesReportResult = getSegmentChangesReportCreatorService().createReport(
                    reportCreatorConfig);

            // Per-file failures are logged one by one. The shared flag is set only when every file
            // in the group failed: with three files and one exception the flag stays false and the
            // two successful document results are still added below.
            List<Throwable> exceptions = segmentChangesReportResult.getExceptions();
            if (!exceptions.isEmpty()) {
                exceptions.forEach(e -> LOG.error(e.getMessage(), e));
                if (files.size() == exceptions.size()) {
                    errorOccured.setObject(Boolean.TRUE);
                }
            }

            reportResults.addAll(segmentChangesReportResult.getDocumentResults());
        } catch (IllegalArgumentException | IOException e) {
            LOG.error(e.getMessage(), e);
            errorOccured.setObject(Boolean.TRUE);
            return;
        } finally {
            // Each temporary path is deleted separately; a failed delete is only logged, so it
            // neither stops the other deletions nor hides the outcome of the report.
            Collection<String> tempTxlfFilePaths = exportTxlfParameter.getTempTxlfFilePaths();
            for (String tempTxlfFilePath : tempTxlfFilePaths) {
                try {
                    FileUtils.forceDelete(new File(tempTxlfFilePath));
                } catch (IOException e) {
                    LOG.error(e.getMessage(), e);
                }
            }
        }
    }

    private synchronized AppResourcesService getAppResourcesService() {
        return _appResourcesService;
    }

    /**
     * Builds one row per document with its name, total segment count and changed target segment
     * count, wrapped under the dialogData key; an empty result list yields an empty row list
     * rather than null.
     */
    private Map<String, Object> getDialogData(List<DocumentSegmentChangesResult> resultList) {
        List<Map<String, Object>> dialogData = new ArrayList<>();
        for (DocumentSegmentChangesResult result : resultList) {
            Map<String, Object> map = new HashMap<>();
            map.put(FILE_NAME, result.getDocumentName());
            map.put(SEGMENTS_COUNT, result.getTotalSegmentCount());
            map.put(TARGET_SEGMENT_CHANGES, result.getChangedTargetSegmentsCount());

            dialogData.add(map);
        }

        Map<String, Object> dialogMap = new HashMap<>();
        dialogMap.put(DIALOG_DATA, dialogData);

        return dialogMap;
    }

    private synchronized HtmlPreviewService getHtmlPreviewService() {
        return _htmlPreviewService;
    }

    private OpenedXliffRegistryService getOpenedXliffRegistryService() {
        return _openedXliffRegistryService;
    }

    /**
     * Fetched from the global context on every call rather than cached.
     */
    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    private synchronized SegmentChangesReportCreatorService getSegmentChangesReportCreatorService() {
        return _segmentChangesReportCreatorService;
    }

    /**
     * Groups file paths by their source/target LocalePair, keeping each group in input order.
     * Because the map is a HashMap, equal pairs must match by equals/hashCode to share a group,
     * and the order in which groups are later processed is not defined.
     */
    private Map<LocalePair, List<String>> groupFilesPerLanguageDirection(List<XmlFileInfo> txlfs) {
        Map<LocalePair, List<String>> filesPerLanguageDirection = new HashMap<>();
        for (XmlFileInfo txlf : txlfs) {
            Locale sourceLocale = txlf.getSourceLocale();
            Locale targetLocale = txlf.getTargetLocale();

            LocalePair languageDirection = new LocalePair(sourceLocale, targetLocale);
            List<String> singleLanguageDirectionFiles = filesPerLanguageDirection.computeIfAbsent(languageDirection,
                    k -> new ArrayList<>());

            singleLanguageDirectionFiles.add(txlf.getPath().toString());
        }
        return filesPerLanguageDirection;
    }

    /**
     * Chooses how results reach the user. In background execution nothing is opened directly; a
     * pending item is stored and a notification links to it. Otherwise the summary dialog opens
     * first and, if requested, each HTML report is previewed.
     */
    private void openReports(boolean openHtmlReport, List<String> htmlReportPaths,
            InitDialogData initDialogData, List<DocumentSegmentChangesResult> reportResultsForDialog,
            ProgressActionData progressActionData) {
        Map<String, Object> reportDialogData = getDialogData(reportResultsForDialog);

        if (isBackgroundExecution(progressActionData)) {
            String pendingId = preparePendingItem(openHtmlReport, htmlReportPaths, initDialogData,
                    reportDialogData);
            showFinishedNotification(pendingId);
        } else {
            openSummaryDialog(initDialogData, reportDialogData);
            if (openHtmlReport) {
                WuiContext wuiContext = new WuiContext(this, progressActionData);
                // The first preview that fails stops the loop, so later reports are not previewed,
                // and the failure is turned into a viewable error.
                try {
                    htmlReportPaths
                            .forEach(reportFilePath -> getHtmlPreviewService().provideHtmlPreviewer()
                                    .previewHtmlFile(reportFilePath, wuiContext));
                } catch (PreviewException e) {
                    LOG.error(e.getMessage(), e);
                    throw new ActionServiceException(ERROR_CREATING_REPORT_VIEWABLE, true);
                }
            }
        }
    }

    /**
     * The dialog must be opened before it is updated with the report rows, since the update
     * targets the dialog that atomicOpenDialog has just prepared.
     */
    private void openSummaryDialog(InitDialogData initDialogData,
            Map<String, Object> reportDialogData) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        atomicOpenDialog(dialog, initDialogData);
        atomicUpdateDialog(dialog, reportDialogData, initDialogData);
    }

    /**
     * Copies the user's choices into a fresh creator configuration. The diff option is set only
     * when the DIFF_HIGHLIGHT2 switch is on; with the switch off only the enable flag is passed.
     */
    private SegmentChangesReportCreatorConfiguration prepareConfigurationForReportCreator(
            QtSegmentChangesActionParameter param, String reportFileLocation, List<FileData> files,
            boolean cjkLocale) {
        SegmentChangesReportCreatorConfiguration reportCreatorConfig = new SegmentChangesReportCreatorConfiguration();

        reportCreatorConfig.getFiles().addAll(files);

        reportCreatorConfig.setEnableDiffHighlight(param.isEnableDiffHighlight());

        if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
            // For CJK pairs character-based highlighting overrides whatever option the user chose.
            if (cjkLocale) {
                reportCreatorConfig.setDiffHighlightOption(SegmentChangesDescriptorDifferenceHighlightOption.CHARACTER_BASED);
            } else {
                reportCreatorConfig.setDiffHighlightOption(convertDiffHighlightOption(param));
            }
        }

        reportCreatorConfig.setShowComments(param.isShowComments());
        reportCreatorConfig.setShowLatestRevision(param.isShowLatestRevision());
        reportCreatorConfig.setShowNotes(param.isShowNotes());
        reportCreatorConfig.setShowPostEditDistance(param.isShowEditDistance());
        reportCreatorConfig.setShowRatings(param.isShowRatings());
        reportCreatorConfig.setShowAllSegments(param.isShowAllSegments());

        // Phase and process filters are exclusive: only one list is copied, depending on the
        // filter mode, and a null or empty list leaves the configuration's list untouched.
        if (param.isFilterPerPhases()) {
            List<String> phaseNames = param.getPhaseNames();

            if (CollectionUtils.isNotEmpty(phaseNames)) {
                reportCreatorConfig.getPhaseNames().addAll(phaseNames);
            }
        } else {
            List<String> processNames = param.getProcessNames();

            if (CollectionUtils.isNotEmpty(processNames)) {
                reportCreatorConfig.getProcessNames().addAll(processNames);
            }
        }

        reportCreatorConfig.setIncludeAllPhasesBefore(param.isIncludeOlderPhases());
        reportCreatorConfig.setReportFileLocation(reportFileLocation);

        reportCreatorConfig.setShowSegmentState(param.isShowSegmentState());
        reportCreatorConfig.setIncludeStateOnlyChanges(param.isIncludeStateOnlyChanges());

        return reportCreatorConfig;
    }

    /**
     * Stores everything the later "loadReport" call needs to show the dialog, and the report paths
     * only when the user asked to open the reports. Returns the pool id that the notification link
     * carries.
     */
    private String preparePendingItem(boolean openHtmlReport, List<String> htmlReportPaths,
            InitDialogData initDialogData, Map<String, Object> reportDialogData) {
        LoadReportParameter parameter = new LoadReportParameter();
        parameter.setReportDialogData(reportDialogData);
        parameter.setInitDialogData(initDialogData);
        if (openHtmlReport) {
            parameter.setReportPaths(htmlReportPaths.toArray(new String[0]));
        }

        PendingItemHolder item = new PendingItemHolder("loadReport", parameter, new NullPreprocessor());
        return getPendingPoolService().addPendingItem(item);
    }

    /**
     * Returns the bare names of opened files, each followed by an HTML line break, for example
     * "a.txlf<br/>b.txlf<br/>", or an empty string when none are opened.
     */
    private String provideOpenedFileNames(List<XmlFileInfo> files) {
        StringBuilder builder = new StringBuilder();
        for (FileInfo file : files) {
            String path = file.getPath().toString();
            if (getOpenedXliffRegistryService().isOpened(path)) {
                builder.append(FilenameUtils.getName(path));
                builder.append("<br/>");
            }
        }
        return builder.toString();
    }

    /**
     * Asks the preview service to create the HTML document in the given directory and returns its
     * absolute path; any creation failure becomes a viewable ActionServiceException.
     */
    private String provideReportFileLocation(String reportLocation, String reportFileName) {
        File reportFile;
        try {
            reportFile = getHtmlPreviewService().createHtmlDocument(reportLocation, reportFileName);
        } catch (PreviewException e) {
            LOG.error(e.getMessage(), e);
            throw new ActionServiceException(UNABLE_TO_CREATE_REPORT_FILE_VIEWABLE, true);
        }
        return reportFile.getAbsolutePath();
    }

    /**
     * Joins the prefix, or the default prefix when the given one is empty, with "_" and the
     * current time in the report date format, then replaces forbidden characters. The locale
     * suffix is appended after that replacement, so the locale display names are not filtered.
     * With an empty prefix and a single group the result is "segmentchanges_" followed by the
     * timestamp.
     */
    private String provideReportFileName(String specifiedReportNamePrefix, LocalePair localePair,
            boolean addLocaleDirectionBasedSufix) {
        String reportName = ReplaceForbiddenCharsUtils.replaceForbiddenChars(
                (StringUtils.isEmpty(specifiedReportNamePrefix) ? SEGMENT_CHANGES_REPORT_DEFAULT_PREFIX
                        : specifiedReportNamePrefix)
                        + "_"
                        + DateUtils.getReportFilenameDateTimeFormat().format(
                                new Date()));

        String fileNameSufix = addLocaleDirectionBasedSufix
                ? "_" + LocaleUtils.getDisplayName(localePair.getSourceLocale()) + "_"
                        + LocaleUtils.getDisplayName(localePair.getTargetLocale())
                : "";

        return reportName + fileNameSufix;
    }

    /**
     * Maps grid ids to file infos in the order given, using the grid of the segment changes card;
     * the returned list comes from Stream.toList and is unmodifiable.
     */
    private List<XmlFileInfo> provideTxlfFiles(List<String> fileIds) {
        QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();
        SegmentChangesCard segmentChangesCard = qtCardsHolder.getQtCard(SegmentChangesCard.class);
        FileGridExchanger<XmlFileInfo> fileGrid = segmentChangesCard.getXliffGrid();

        return fileIds.stream().map(id -> fileGrid.getFileInfo(id).getFileInfo()).toList();
    }

    private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
        _appResourcesService = appResourcesService;
    }

    private synchronized void setHtmlPreviewService(HtmlPreviewService htmlPreviewService) {
        _htmlPreviewService = htmlPreviewService;
    }

    private void setOpenedXliffRegistryService(
            OpenedXliffRegistryService openedXliffRegistryService) {
        _openedXliffRegistryService = openedXliffRegistryService;
    }

    private synchronized void setSegmentChangesReportCreatorService(
            SegmentChangesReportCreatorService segmentChangesReportCreatorService) {
        _segmentChangesReportCreatorService = segmentChangesReportCreatorService;
    }

    /**
     * Reads the general preference on every call, so the executor type and the dispatcher type
     * agree only if the preference does not change between the two calls.
     */
    private boolean shouldRunActionInBackground() {
        GeneralPreferencesConfigurationItem genPrefItem = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder().getProjectConfigurationItem(
                        GeneralPreferencesConfigurationItem.class);

        return genPrefItem.isActionsStartAsBackground();
    }

    /**
     * The notification has a text fragment and a link fragment; the link carries the pending id
     * and a CONTROLLER request type, so clicking it loads the stored pending item.
     */
    private void showFinishedNotification(String pendingId) {
        List<Object> message = new ArrayList<>();

        Map<String, String> messageFragment1 = new HashMap<>();
        messageFragment1.put("type", "text");
        messageFragment1.put("content", NOTIFICATION_TRANSCHECK_FINISHED_SUCCESSFULLY_VIEWABLE);
        message.add(messageFragment1);

        Map<String, String> messageFragment2 = new HashMap<>();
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
     * Saves the command id from the activation configuration.
     */
    @Override
    protected void activate(Map<String, Object> configMap) {
        saveCommandId(configMap);
    }

    /**
     * The add methods bind a service and the matching remove methods unbind it.
     */
    protected void addAppResourcesService(AppResourcesService service) {
        setAppResourcesService(service);
    }

    protected void addHtmlPreviewService(HtmlPreviewService service) {
        setHtmlPreviewService(service);
    }

    protected void addOpenedXliffRegistryService(
            OpenedXliffRegistryService openedXliffRegistryService) {
        setOpenedXliffRegistryService(openedXliffRegistryService);
    }

    protected void addSegmentChangesReportCreatorService(
            SegmentChangesReportCreatorService segmentChangesReportCreatorService) {
        setSegmentChangesReportCreatorService(segmentChangesReportCreatorService);
    }

    /**
     * Checks run in order: at least one file id; under DIFF_HIGHLIGHT2, a present and valid
     * highlight option; a valid report location option; and for a custom location, a non-empty
     * path that is not an existing file.
     */
    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        QtSegmentChangesActionParameter param = (QtSegmentChangesActionParameter) parameter;

        if (CollectionUtils.isEmpty(param.getFileIds())) {
            throw new ActionServiceException(NO_FILE_VIEWABLE, true);
        }

        // With the switch on, the option is required even when highlighting is disabled, because
        // convertDiffHighlightOption parses it only when enabled.
        if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
            if (param.getDiffHighlightOption() == null) {
                throw new ActionServiceException(DIFF_HIGHLIGHT_OPTION_MISSING);
            }

            if (!QtSegmentChangesDiffHighlightUIType.isValid(param.getDiffHighlightOption())) {
                throw new ActionServiceException(DIFF_HIGHLIGHT_OPTION_INVALID);
            }
        }

        String reportLocationOption = param.getReportLocationOption();
        if (!QtReportLocationUIType.isValid(reportLocationOption)) {
            throw new ActionServiceException(INVALID_REPORT_LOCATION_OPTION);
        }

        // Parsing happens only after isValid has passed, so parse never receives an unknown value
        // here.
        QtReportLocationUIType reportLocationType = QtReportLocationUIType.parse(
                reportLocationOption);
        // A custom report location must be given and must not point to a file
        if (reportLocationType == QtReportLocationUIType.CUSTOM && (StringUtils.isEmpty(param.getReportLocation())
                || new File(param.getReportLocation()).isFile())) {
            throw new ActionServiceException(SEGMENT_CHANGES_REPORT_LOCATION_EMPTY_VIEWABLE, true);
        }
    }

    @Override
    protected ActionExecutorType getActionExecutorType() {
        // A background preference runs the action through the queue; otherwise it runs
        // immediately.
        return shouldRunActionInBackground() ? ActionExecutorType.QUEUED
                : ActionExecutorType.IMMEDIATE;
    }

    @Override
    protected JsDispatcherType getDispatcherType() {
        return shouldRunActionInBackground() ? JsDispatcherType.BACKGROUND
                : JsDispatcherType.MAIN;
    }

    @Override
    protected boolean isContinueInBackgroundAvailable() {
        return true;
    }

    /**
     * Main flow: resolve files, reject opened ones, then create one report per language group
     * while advancing the monitor one unit per group, and finally report the error or open the
     * results.
     */
    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        QtSegmentChangesActionParameter param = (QtSegmentChangesActionParameter) progressActionData.getActionParam();

        List<XmlFileInfo> txlfs = provideTxlfFiles(param.getFileIds());

        // Runs before the monitor starts, so a rejected request shows no progress and creates no
        // report file.
        checkIfFilesAreOpened(txlfs);

        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

        notifyStart(progressActionData);
        monitor.started(MONITOR_IN_PROGRESS_VIEWABLE);

        List<DocumentSegmentChangesResult> reportResults = new ArrayList<>();
        List<String> reportFiles = new ArrayList<>();
        ObjectHolder<Boolean> errorOccured = new ObjectHolder<>(Boolean.FALSE);

        Map<LocalePair, List<String>> txlfsPerLanguageDirection = groupFilesPerLanguageDirection(txlfs);
        // The monitor counts language groups, not files: five files in two language pairs give two
        // units.
        monitor.setRemainingUnits(txlfsPerLanguageDirection.size());

        for (Map.Entry<LocalePair, List<String>> singleLanguageDirectionTxlfs : txlfsPerLanguageDirection
                .entrySet()) {
            // The locale suffix is added only when there is more than one group, so two groups
            // such as English-German and English-French get distinct file names even when created
            // at the same moment.
            exportSegmentChanges(param, reportResults, reportFiles, singleLanguageDirectionTxlfs,
                    txlfsPerLanguageDirection.size() > 1,
                    param.getReportNamePrefix(), errorOccured);
            monitor.doneUnits(1);
        }

        monitor.finished(EXPORT_FINISHED_VIEWABLE);

        // If any group failed entirely, only the error message is shown and no report is opened,
        // not even those of the groups that succeeded.
        if (errorOccured.getObject()) {
            displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.ERROR,
                    WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, COULD_NOT_CREATE_REPORTS_FOR_ALL_FILES_VIEWEABLE);
            return;
        }

        openReports(param.isOpenReport(), reportFiles, param.getInitDialogData(), reportResults,
                progressActionData);
    }

    /**
     * A service is cleared only when it equals the one currently held, so removing an older
     * instance does not unset a newer one.
     */
    protected void removeAppResourcesService(AppResourcesService service) {
        if (service.equals(getAppResourcesService())) {
            setAppResourcesService(null);
        }
    }

    protected void removeHtmlPreviewService(HtmlPreviewService service) {
        if (service.equals(getHtmlPreviewService())) {
            setHtmlPreviewService(null);
        }
    }

    protected void removeOpenedXliffRegistryService(
            OpenedXliffRegistryService openedXliffRegistryService) {
        if (openedXliffRegistryService.equals(getOpenedXliffRegistryService())) {
            setOpenedXliffRegistryService(null);
        }
    }

    protected void removeSegmentChangesReportCreatorService(
            SegmentChangesReportCreatorService segmentChangesReportCreatorService) {
        if (segmentChangesReportCreatorService.equals(getSegmentChangesReportCreatorService())) {
            setSegmentChangesReportCreatorService(null);
        }
    }
}
