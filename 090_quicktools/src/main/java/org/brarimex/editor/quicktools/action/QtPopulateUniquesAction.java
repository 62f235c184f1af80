/*
 * Pairs original XLIFF files with uniques files by source and target locale and runs an
 * extract-populate service once per locale direction, each run returning one report path.
 * checkParameter validates the ids, options and report folder. longProcess then resolves the ids
 * to file infos from the PopulateUniquesCard grids, rejects missing or opened files, and maps each
 * direction to its original files before proceedPopulateUniques calls the service. Reports are
 * then previewed directly or, in background execution, stored as a pending item that a notifier
 * link points to. The services live in fields that the add and remove methods set and clear, and
 * background mode follows the general preferences.
 */
package org.brarimex.editor.quicktools.action;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.commons.ActionExecutorType;
import org.brarimex.editor.actions.commons.WuiContext;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.DateUtils;
import org.brarimex.editor.commons.utils.LocalePair;
import org.brarimex.editor.commons.utils.ReplaceForbiddenCharsUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.GeneralPreferencesConfigurationItem;
import org.brarimex.editor.preview.services.HtmlPreviewService;
import org.brarimex.editor.preview.services.PreviewException;
import org.brarimex.editor.project.analyzer.services.ExtractPopulateUniquesService;
import org.brarimex.editor.project.analyzer.services.PopulateUniquesConfiguration;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.quicktools.cards.PopulateUniquesCard;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.grids.FileGridExchanger;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.NotificationType;
import org.brarimex.editor.wui.elements.Notifier;
import org.brarimex.editor.wui.services.JsDispatcherType;
import org.brarimex.editor.xliff.services.OpenedXliffRegistryService;
import org.brarimex.foundation.locale.Locale;

public class QtPopulateUniquesAction extends AbstractWuiAction {

    protected static final String CHOOSE_OTHER_LOCATION_VIEWABLE = Messages.getString("QtPopulateUniquesAction.1"); //$NON-NLS-1$

    protected static final String ERROR_CREATING_REPORT_VIEWABLE = Messages.getString("QtPopulateUniquesAction.2"); //$NON-NLS-1$

    protected static final String FILE_DOESNT_EXIST_VIEWABLE = Messages.getString("QtPopulateUniquesAction.3"); //$NON-NLS-1$

    protected static final String FOLDER_PREFIX_VIEWABLE = Messages.getString("QtPopulateUniquesAction.12"); //$NON-NLS-1$

    protected static final String INVALID_LOCATION_VIEWABLE = Messages.getString("QtPopulateUniquesAction.4"); //$NON-NLS-1$

    protected static final String NOTIFICATION_POPULATE_UNIQUES_FINISHED_SUCCESSFULLY_VIEWABLE = Messages
            .getString("QtPopulateUniquesAction.5"); //$NON-NLS-1$

    protected static final String NOTIFICATION_VIEW_REPORT_HYPERLINK_VIEWABLE = Messages
            .getString("QtPopulateUniquesAction.6"); //$NON-NLS-1$

    /**
     * These four messages are thrown without the extra true argument that the _VIEWABLE messages
     * get. checkParameter uses three of them for null inputs, and checkAddedFiles uses NULL_PATH
     * for an empty path.
     */
    protected static final String NULL_ORIGINAL_FILE_IDS = "Null parameter: originalTxlfFileIds"; //$NON-NLS-1$

    protected static final String NULL_PATH = "Null path"; //$NON-NLS-1$

    protected static final String NULL_POPULATE_UNIQUES_OPTIONS = "Null parameter: Populate Uniques options"; //$NON-NLS-1$

    protected static final String NULL_UNIQUES_FILE_IDS = "Null parameter: uniquesFileIds"; //$NON-NLS-1$

    protected static final String OPENED_FILE_VIEWABLE = Messages.getString("QtPopulateUniquesAction.7"); //$NON-NLS-1$

    protected static final String ORIGINAL_TXLF_AND_UNIQUES_FILE_DIRECTIONS_ERROR_VIEWABLE = Messages
            .getString("QtPopulateUniquesAction.0"); //$NON-NLS-1$

    /**
     * Filled with the report prefix, the source locale code and the target locale code. With
     * prefix "Report" and codes "en" and "fr" the name becomes "Report_en_fr", before forbidden
     * characters are replaced.
     */
    protected static final String REPORT_FILENAME_PER_LOCALE_DIRECTION_FORMAT = "%s_%s_%s"; //$NON-NLS-1$

    protected static final String SELECT_AT_LEAST_ONE_ORIGINAL_FILE_VIEWABLE = Messages
            .getString("QtPopulateUniquesAction.8"); //$NON-NLS-1$

    protected static final String SELECT_AT_LEAST_ONE_UNIQUES_FILE_VIEWABLE = Messages
            .getString("QtPopulateUniquesAction.9"); //$NON-NLS-1$

    protected static final String UNABLE_TO_CREATE_REPORT_FILE_VIEWABLE = Messages
            .getString("QtPopulateUniquesAction.10"); //$NON-NLS-1$

    protected static final String UNIQUES_PREFIX_VIEWABLE = Messages.getString("QtPopulateUniquesAction.11"); //$NON-NLS-1$

    /**
     * Set by addExtractPopulateService and cleared by removeExtractPopulateService. Its accessor
     * and setter are synchronized, as are those of the opened-file registry, while the preview
     * service's are not.
     */
    private ExtractPopulateUniquesService _extractPopulateService;

    private HtmlPreviewService _htmlPreviewService;

    private OpenedXliffRegistryService _openedXliffRegistryService;

    @Override
    public Class<?> getParameterClass() {
        return QtPopulateUniquesParameter.class;
    }

    /**
     * Checks resolved files in list order. An empty path or a file missing on disk throws at once,
     * while files currently open in the XLIFF registry are collected so that one error names all
     * of them, separated by <br/>. An empty list passes without error.
     */
    private void checkAddedFiles(List<XmlFileInfo> files) {
        StringBuilder messageBuilder = new StringBuilder();

        for (final XmlFileInfo fileInfo : files) {
            final String filePath = fileInfo.getPath().toString();

            if (StringUtils.isEmpty(filePath)) {
                throw new ActionServiceException(NULL_PATH);
            }

            // Existence is checked before the opened state, so a missing later file is reported
            // even when earlier files in the list were open.
            if (!new File(filePath).exists()) {
                throw new ActionServiceException(String.format(FILE_DOESNT_EXIST_VIEWABLE, filePath), true);
            }

            if (getOpenedXliffRegistryService().isOpened(filePath)) {
                messageBuilder.append(FilenameUtils.getName(filePath));
                messageBuilder.append("<br/>"); //$NON-NLS-1$
            }
        }

        final String openedXliffFilesMessage = messageBuilder.toString();
        if (StringUtils.isNotEmpty(openedXliffFilesMessage)) {
            throw new ActionServiceException(String.format(OPENED_FILE_VIEWABLE, openedXliffFilesMessage), true);
        }
    }

    /**
     * Throws unless at least one file in the list has exactly the given source and target locale;
     * Objects.equals makes two null locales count as equal.
     */
    private void checkForPairWithSameDirection(Locale xliffSourceLocale, Locale xliffTargetLocale,
            List<XmlFileInfo> files) {

        boolean pairExist = files.stream() //
                .anyMatch(xliffFile -> Objects.equals(xliffFile.getSourceLocale(), xliffSourceLocale)
                        && Objects.equals(xliffFile.getTargetLocale(), xliffTargetLocale));

        if (!pairExist) {
            throw new ActionServiceException(ORIGINAL_TXLF_AND_UNIQUES_FILE_DIRECTIONS_ERROR_VIEWABLE, true);
        }
    }

    /**
     * Builds the service configuration for one direction. originalFiles must not be empty, because
     * the report folder may be taken from its first entry. The call also creates the report file
     * through the preview service before populate runs.
     */
    private PopulateUniquesConfiguration createPopulateUniquesConfig( //
            ProcessMonitor subMonitor, //
            LocalePair localeDirection, //
            List<XmlFileInfo> originalFiles, //
            List<XmlFileInfo> uniqueFiles, //
            QtPopulateUniquesParameter param) {

        PopulateUniquesConfiguration config = new PopulateUniquesConfiguration();
        QtPopulateUniquesOptions options = param.getPopulateUniquesOptions();
        Locale sourceLocale = localeDirection.getSourceLocale();
        Locale targetLocale = localeDirection.getTargetLocale();

        List<String> originalFilesPaths = prepareOriginalXliffFiles(originalFiles);
        // Only uniques files of this exact direction are passed on; for en to fr, an en to de
        // uniques file is dropped.
        List<String> uniquesFilesPath = prepareUniquesFiles(uniqueFiles, sourceLocale, targetLocale);
        String reportName = prepareReportName(sourceLocale, targetLocale, param.getReportPrefix());
        // With the next-to option the report goes into the parent folder of the first original
        // file of this direction; otherwise it goes into the parameter's report location.
        String reportFileLocation = options.isPlaceReportFileNextToTxlf()
                ? new File(originalFilesPaths.get(0)).getParent()
                : param.getPopulateUniquesReportLocation();
        String reportFilePath = prepareReportLocation(reportName, reportFileLocation);
        // Null when the new-folder option is off. Otherwise the timestamped name is built again
        // for each direction, at the time of that call.
        String populatedDirName = options.isPopulateTxlfInNewFolder() ? prepareUniquesFileNameWithDateAndTime() : null;

        config.setMonitor(subMonitor);
        config.setReportNonPopulatedSegments(options.isReportNonPopulatedSegments());
        config.setSource(sourceLocale);
        config.setTarget(targetLocale);
        config.setOriginalFilesList(originalFilesPaths);
        config.setUniqueFilesList(uniquesFilesPath);
        config.setReportFileLocation(reportFilePath);
        config.setPopulateDirName(populatedDirName);

        return config;
    }

    private synchronized ExtractPopulateUniquesService getExtractPopulateService() {
        return _extractPopulateService;
    }

    private HtmlPreviewService getHtmlPreviewService() {
        return _htmlPreviewService;
    }

    private synchronized OpenedXliffRegistryService getOpenedXliffRegistryService() {
        return _openedXliffRegistryService;
    }

    /**
     * Fetched from the global context on every call rather than kept in a field.
     */
    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * In background execution the paths become a pending item and a success notification links to
     * it; otherwise each report is previewed in turn. The catch surrounds the whole forEach, so a
     * PreviewException stops the remaining previews and is rethrown as ActionServiceException.
     */
    private void openReportDialog(List<String> reportPaths, ProgressActionData progressActionData) {
        if (isBackgroundExecution(progressActionData)) {
            final String pendingId = preparePendingItem(reportPaths);
            showFinishedNotification(pendingId);
        } else {
            final WuiContext wuiContext = new WuiContext(this, progressActionData);
            try {
                reportPaths.forEach(reportFilePath -> getHtmlPreviewService().provideHtmlPreviewer()
                        .previewHtmlFile(reportFilePath, wuiContext));
            } catch (PreviewException e) {
                throw new ActionServiceException(ERROR_CREATING_REPORT_VIEWABLE, e, true);
            }
        }
    }

    /**
     * Creates one empty list for each distinct direction found in either list and requires each
     * direction to appear on both sides. Example: originals en to de and en to fr, with uniques
     * only en to de, throws on the en to fr original. A repeated direction just replaces its entry
     * with another empty list, which does no harm because the lists are filled only afterwards.
     */
    private void prepareAllLocaleDirections(List<XmlFileInfo> originalFiles, List<XmlFileInfo> uniquesFiles,
            Map<LocalePair, List<XmlFileInfo>> filesPerLocaleDirections) {

        for (final XmlFileInfo xliffFileInfo : originalFiles) {
            final Locale xliffSourceLocale = xliffFileInfo.getSourceLocale();
            final Locale xliffTargetLocale = xliffFileInfo.getTargetLocale();

            checkForPairWithSameDirection(xliffSourceLocale, xliffTargetLocale, uniquesFiles);

            final LocalePair localeDirection = new LocalePair(xliffSourceLocale, xliffTargetLocale);

            filesPerLocaleDirections.put(localeDirection, //
                    new ArrayList<XmlFileInfo>());
        }

        for (final XmlFileInfo xliffFileInfo : uniquesFiles) {
            final Locale xliffSourceLocale = xliffFileInfo.getSourceLocale();
            final Locale xliffTargetLocale = xliffFileInfo.getTargetLocale();

            checkForPairWithSameDirection(xliffSourceLocale, xliffTargetLocale, originalFiles);

            final LocalePair localeDirection = new LocalePair(xliffSourceLocale, xliffTargetLocale);

            filesPerLocaleDirections.put(localeDirection, //
                    new ArrayList<XmlFileInfo>());
        }
    }

    private List<String> prepareOriginalXliffFiles(List<XmlFileInfo> originalFiles) {
        List<String> originalFilePaths = new ArrayList<String>();
        originalFiles //
                .forEach(file -> originalFilePaths//
                        .add(file.getPath().toString()));
        return originalFilePaths;
    }

    /**
     * Must run after prepareAllLocaleDirections. It looks up each original's direction key without
     * creating it, so a missing key would make get return null and the add fail.
     */
    private void prepareOriginalXliffsForLocaleDirectionPairing(List<XmlFileInfo> files,
            Map<LocalePair, List<XmlFileInfo>> filesPerLocaleDirections) {
        for (final XmlFileInfo xliffFileInfo : files) {
            final Locale xliffSourceLocale = xliffFileInfo.getSourceLocale();
            final Locale xliffTargetLocale = xliffFileInfo.getTargetLocale();
            final LocalePair localeDirection = new LocalePair(xliffSourceLocale, xliffTargetLocale);

            filesPerLocaleDirections//
                    .get(localeDirection).add(xliffFileInfo);
        }
    }

    /**
     * Registers a "loadReport" pending item that holds the report paths as an array, with a
     * NullPreprocessor, and returns the id that the notification link carries.
     */
    private String preparePendingItem(List<String> reportPaths) {
        LoadReportParameter parameter = new LoadReportParameter();
        parameter.setReportPaths(reportPaths.toArray(new String[0]));
        PendingItemHolder item = new PendingItemHolder("loadReport", parameter, new NullPreprocessor()); //$NON-NLS-1$
        return getPendingPoolService().addPendingItem(item);
    }

    /**
     * The preview service creates the HTML document in the given folder under the given name; its
     * absolute path becomes the configuration's report location.
     */
    private String prepareReportLocation(String reportName, String reportFileLocation) {
        File reportFile;
        try {
            reportFile = getHtmlPreviewService().createHtmlDocument(reportFileLocation, reportName);
        } catch (PreviewException e) {
            throw new ActionServiceException(UNABLE_TO_CREATE_REPORT_FILE_VIEWABLE, e, true);
        }

        return reportFile.getAbsolutePath();
    }

    /**
     * An empty prefix falls back to UNIQUES_PREFIX_VIEWABLE. Forbidden characters are replaced in
     * the full name, locale codes included.
     */
    private String prepareReportName(Locale source, Locale target, String reportName) {
        if (StringUtils.isEmpty(reportName)) {
            reportName = UNIQUES_PREFIX_VIEWABLE;
        }
        reportName = prepareReportNameWithLanguageDirection(source, target, reportName);

        return ReplaceForbiddenCharsUtils.replaceForbiddenChars(reportName);
    }

    private String prepareReportNameWithLanguageDirection(Locale source, Locale target, String prefix) {
        return String.format(REPORT_FILENAME_PER_LOCALE_DIRECTION_FORMAT, //
                prefix, //
                source.getCode(), //
                target.getCode());
    }

    /**
     * Gives FOLDER_PREFIX_VIEWABLE, an underscore and the current date and time in the report
     * filename format from DateUtils.
     */
    private String prepareUniquesFileNameWithDateAndTime() {
        return FOLDER_PREFIX_VIEWABLE + "_" + //$NON-NLS-1$
                DateUtils.getReportFilenameDateTimeFormat().format(new Date());
    }

    private List<String> prepareUniquesFiles(List<XmlFileInfo> uniqueFiles, Locale sourceLocale, Locale targetLocale) {
        List<String> uniqueFilePaths = new ArrayList<String>();

        for (final XmlFileInfo file : uniqueFiles) {
            final Locale xliffSourceLocale = file.getSourceLocale();
            final Locale xliffTargetLocale = file.getTargetLocale();

            if (Objects.equals(sourceLocale, xliffSourceLocale) //
                    && Objects.equals(targetLocale, xliffTargetLocale)) {
                uniqueFilePaths.add(file.getPath().toString());
            }
        }

        return uniqueFilePaths;
    }

    /**
     * Creates one linear sub-monitor for each map entry and runs the service once for each
     * direction that has originals. HashMap iteration order is unspecified, so the report order
     * need not follow the selection order. A service exception ends the loop before any report is
     * shown, and the parent monitor is finished only after the reports are opened.
     */
    private void proceedPopulateUniques(ProgressActionData data, //
            List<XmlFileInfo> uniqueFiles, //
            Map<LocalePair, List<XmlFileInfo>> originalFilesWithLocales, //
            ProcessMonitor monitor) {

        final List<String> reportPaths = new ArrayList<String>();
        QtPopulateUniquesParameter param = (QtPopulateUniquesParameter) data.getActionParam();

        final Iterator<ProcessMonitor> subMonitors = monitor //
                .createLinearSubMonitorsIterator(originalFilesWithLocales.size());

        for (final Map.Entry<LocalePair, List<XmlFileInfo>> orignalFileWithLocales : originalFilesWithLocales//
                .entrySet()) {

            final ProcessMonitor subMonitor = subMonitors.next();
            final LocalePair localeDirection = orignalFileWithLocales.getKey();
            final List<XmlFileInfo> originalFiles = orignalFileWithLocales.getValue();
            // A skipped entry still finishes its sub-monitor, which keeps the iterator and the
            // progress in step with the map size.
            if (originalFiles.isEmpty()) {
                subMonitor.finished();
                continue;
            }

            PopulateUniquesConfiguration populateUniquesConfig = //
                    createPopulateUniquesConfig(//
                            subMonitor, //
                            localeDirection, //
                            originalFiles, //
                            uniqueFiles, //
                            param);

            String reportPath = getExtractPopulateService().populate(populateUniquesConfig);
            reportPaths.add(reportPath);
        }

        // No preview or notification happens when no report was produced.
        if (CollectionUtils.isNotEmpty(reportPaths)) {
            openReportDialog(reportPaths, data);
        }

        monitor.finished();
    }

    /**
     * Maps each selected id to its file info through the original-file grid of the
     * PopulateUniquesCard, keeping id order; Stream.toList returns an unmodifiable list.
     */
    private List<XmlFileInfo> provideOriginalFilesList(List<String> fileIds) {
        QtCardsHolder cardHolder = QtCardsHolder.provideQtCardsHolder();
        PopulateUniquesCard populateCard = cardHolder.getQtCard(PopulateUniquesCard.class);
        FileGridExchanger<XmlFileInfo> xliffFileGrid = populateCard.getOriginalXliffFileGrid();

        return fileIds.stream() //
                .map(id -> xliffFileGrid.getFileInfo(id).getFileInfo()) //
                .toList();
    }

    /**
     * Same lookup as provideOriginalFilesList, but through the card's uniques grid.
     */
    private List<XmlFileInfo> provideUniqueFilesList(List<String> fileIds) {
        QtCardsHolder cardHolder = QtCardsHolder.provideQtCardsHolder();
        PopulateUniquesCard populateCard = cardHolder.getQtCard(PopulateUniquesCard.class);
        FileGridExchanger<XmlFileInfo> xliffFileGrid = populateCard.getUniquesFileFrid();

        return fileIds.stream() //
                .map(id -> xliffFileGrid.getFileInfo(id).getFileInfo()) //
                .toList();
    }

    private synchronized void setExtractPopulateService(ExtractPopulateUniquesService extractPopulateService) {
        _extractPopulateService = extractPopulateService;
    }

    private void setHtmlPreviewService(HtmlPreviewService htmlPreviewService) {
        _htmlPreviewService = htmlPreviewService;
    }

    private synchronized void setOpenedXliffRegistryService(OpenedXliffRegistryService openedXliffRegistyService) {
        _openedXliffRegistryService = openedXliffRegistyService;
    }

    /**
     * Read from the current general preferences on every call, so the executor type and the
     * dispatcher type are each decided from the value at the moment they are asked for.
     */
    private boolean shouldRunActionInBackground() {
        GeneralPreferencesConfigurationItem genPrefItem = getProjectManager()//
                .getCurrentApplicationConfigurationItemHolder()//
                .getProjectConfigurationItem(GeneralPreferencesConfigurationItem.class);
        return genPrefItem.isActionsStartAsBackground();
    }

    /**
     * The message is a list of two maps: a text fragment with the success message, and a link
     * fragment with the pending id of the stored item and the CONTROLLER request type. createState
     * then applies the configured notifier.
     */
    private void showFinishedNotification(String pendingId) {
        final List<Object> message = new ArrayList<Object>();
        final Map<String, String> messageFragment1 = new HashMap<String, String>();
        messageFragment1.put("type", "text"); //$NON-NLS-1$ //$NON-NLS-2$
        messageFragment1.put("content", NOTIFICATION_POPULATE_UNIQUES_FINISHED_SUCCESSFULLY_VIEWABLE); //$NON-NLS-1$
        message.add(messageFragment1);
        final Map<String, String> messageFragment2 = new HashMap<String, String>();
        messageFragment2.put("type", "link"); //$NON-NLS-1$ //$NON-NLS-2$
        messageFragment2.put("content", NOTIFICATION_VIEW_REPORT_HYPERLINK_VIEWABLE); //$NON-NLS-1$
        messageFragment2.put("pendingId", pendingId); //$NON-NLS-1$
        messageFragment2.put("requestType", ExecutorCallType.CONTROLLER.name()); //$NON-NLS-1$
        message.add(messageFragment2);

        final Notifier notifier = getWuiElementHolder().getElement(Notifier.class);
        notifier.setNotificationType(NotificationType.SUCCESS_NOTIFICATION);
        notifier.setMessage(message);
        notifier.setTitle(NOTIFICATION_POPULATE_UNIQUES_FINISHED_SUCCESSFULLY_VIEWABLE);
        createState(notifier);
    }

    /**
     * Each add method only stores the given service through its setter, replacing any earlier one.
     */
    protected void addExtractPopulateService(ExtractPopulateUniquesService service) {
        setExtractPopulateService(service);
    }

    protected void addHtmlPreviewService(HtmlPreviewService htmlPreviewService) {
        setHtmlPreviewService(htmlPreviewService);
    }

    protected void addOpenedXliffRegistryService(OpenedXliffRegistryService service) {
        setOpenedXliffRegistryService(service);
    }

    /**
     * Checks run in order: null id lists or null options throw plain messages, and empty id lists
     * throw user-facing ones. The report folder is checked only when the report is not placed next
     * to the original file. An empty folder asks the user to choose a location, and a path that is
     * missing or is not a directory is rejected.
     */
    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        final QtPopulateUniquesParameter param = (QtPopulateUniquesParameter) parameter;

        final List<String> originalFileIds = param.getOriginalTxlfFileIds();
        if (originalFileIds == null) {
            throw new ActionServiceException(NULL_ORIGINAL_FILE_IDS);
        }
        if (originalFileIds.isEmpty()) {
            throw new ActionServiceException(SELECT_AT_LEAST_ONE_ORIGINAL_FILE_VIEWABLE, true);
        }

        final List<String> uniquesFileIds = param.getUniquesFileIds();
        if (uniquesFileIds == null) {
            throw new ActionServiceException(NULL_UNIQUES_FILE_IDS);
        }

        if (uniquesFileIds.isEmpty()) {
            throw new ActionServiceException(SELECT_AT_LEAST_ONE_UNIQUES_FILE_VIEWABLE, true);
        }

        final QtPopulateUniquesOptions options = param.getPopulateUniquesOptions();
        if (options == null) {
            throw new ActionServiceException(NULL_POPULATE_UNIQUES_OPTIONS);
        }

        final String reportFileLocation = param.getPopulateUniquesReportLocation();

        if (!options.isPlaceReportFileNextToTxlf() //
                && StringUtils.isEmpty(reportFileLocation)) {
            throw new ActionServiceException(CHOOSE_OTHER_LOCATION_VIEWABLE, true);
        }

        if (!options.isPlaceReportFileNextToTxlf() //
                && StringUtils.isNotEmpty(reportFileLocation)) {
            File reportFile = new File(reportFileLocation);
            if (!reportFile.exists() || !reportFile.isDirectory()) {
                throw new ActionServiceException(INVALID_LOCATION_VIEWABLE, true);
            }
        }
    }

    @Override
    protected ActionExecutorType getActionExecutorType() {
        // The background preference selects the queued executor; otherwise execution is immediate.
        return shouldRunActionInBackground() ? ActionExecutorType.QUEUED : ActionExecutorType.IMMEDIATE;
    }

    @Override
    protected JsDispatcherType getDispatcherType() {
        return shouldRunActionInBackground() ? JsDispatcherType.BACKGROUND : JsDispatcherType.MAIN;
    }

    @Override
    protected boolean isContinueInBackgroundAvailable() {
        return true;
    }

    /**
     * Start is notified before the files are resolved and validated, so file errors arise inside
     * the running action. The order matters: existence and opened checks come first, then
     * direction pairing, then filling the originals per direction, then population.
     */
    @Override
    protected void longProcess(ProgressActionData data) throws ActionServiceException {

        QtPopulateUniquesParameter param = (QtPopulateUniquesParameter) data.getActionParam();

        final ProcessMonitor monitor = createDefaultProcessMonitor(data);
        notifyStart(data);

        List<XmlFileInfo> originalXlifffiles = provideOriginalFilesList(param.getOriginalTxlfFileIds());
        List<XmlFileInfo> uniqueFiles = provideUniqueFilesList(param.getUniquesFileIds());

        checkAddedFiles(originalXlifffiles);
        checkAddedFiles(uniqueFiles);

        final Map<LocalePair, List<XmlFileInfo>> originalFilesWithLocales = new HashMap<>();
        prepareAllLocaleDirections(originalXlifffiles, //
                uniqueFiles, //
                originalFilesWithLocales);
        prepareOriginalXliffsForLocaleDirectionPairing(//
                originalXlifffiles, //
                originalFilesWithLocales);
        proceedPopulateUniques(data, //
                uniqueFiles, //
                originalFilesWithLocales, //
                monitor);
    }

    /**
     * Clears the field only when the removed service equals the current one, so removing a service
     * that was already replaced does not drop its successor.
     */
    protected void removeExtractPopulateService(ExtractPopulateUniquesService service) {
        if (service.equals(getExtractPopulateService())) {
            setExtractPopulateService(null);
        }
    }

    protected void removeHtmlPreviewService(HtmlPreviewService htmlPreviewService) {
        if (htmlPreviewService.equals(getHtmlPreviewService())) {
            setHtmlPreviewService(null);
        }
    }

    /**
     * Same equality guard as removeExtractPopulateService.
     */
    protected void removeOpenedXliffRegistryService(OpenedXliffRegistryService service) {
        if (service.equals(getOpenedXliffRegistryService())) {
            setOpenedXliffRegistryService(null);
        }
    }
}
