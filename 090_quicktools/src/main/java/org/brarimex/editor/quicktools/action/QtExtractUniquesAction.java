/*
 * Runs an extraction of unique segments over bilingual files picked in a quick-tools card and
 * shows the outcome. checkParameter validates the request first. longProcess then turns file ids
 * into file infos from the card's grid, and proceedExtractUniques checks those files, opens each
 * one, builds an ExtractUniquesConfiguration and passes it to the extraction service. A run with
 * no errors shows segment counts and opens the generated HTML report; otherwise the collected
 * error messages are shown. A general preference decides between a queued run on the background
 * dispatcher, which reports through notifications and pending items, and an immediate run on the
 * main dispatcher, which reports through dialogs and the HTML previewer.
 */
package org.brarimex.editor.quicktools.action;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.commons.ActionExecutorType;
import org.brarimex.editor.actions.commons.WuiContext;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.exception.ExceptionUtils;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.utils.ReplaceForbiddenCharsUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.name.UniqueNameGenerator;
import org.brarimex.editor.name.creator.SimpleNameCreator;
import org.brarimex.editor.name.matcher.SimpleNameMatcher;
import org.brarimex.editor.preferences.services.items.GeneralPreferencesConfigurationItem;
import org.brarimex.editor.preview.services.HtmlPreviewService;
import org.brarimex.editor.preview.services.PreviewException;
import org.brarimex.editor.project.analyzer.services.ExtractPopulateUniquesService;
import org.brarimex.editor.project.analyzer.services.ExtractUniquesConfiguration;
import org.brarimex.editor.project.analyzer.services.ExtractUniquesResult;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.quicktools.cards.ExtractUniquesCard;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.grids.FileGridExchanger;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.NotificationType;
import org.brarimex.editor.wui.elements.Notifier;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.services.JsDispatcherType;
import org.brarimex.editor.xliff.services.OpenedXliffRegistryService;
import org.brarimex.editor.xliff.services.operator.XliffFileOpenerService;
import org.brarimex.foundation.locale.Locale;

/**
 * Action that overrides the base action's checkParameter and longProcess; the four service
 * references it uses are set and cleared through the protected add and remove methods near the end
 * of the class.
 */
public class QtExtractUniquesAction extends AbstractWuiAction {

    private static final String NOTIFICATION_VIEW_REPORT_HYPERLINK_VIEWABLE =
            Messages.getString("QtExtractUniquesAction.18"); //$NON-NLS-1$

    private static final String ERROR_OCCURRED_WHILE_CREATING_REPORT =
            Messages.getString("QtExtractUniquesAction.19"); //$NON-NLS-1$
    
    protected static final String CHOOSE_OTHER_LOCATION_VIEWABLE =
            Messages.getString("QtExtractUniquesAction.1"); //$NON-NLS-1$

    protected static final String CHOOSE_OTHER_REPORT_LOCATION_VIEWABLE =
            Messages.getString("QtExtractUniquesAction.16"); //$NON-NLS-1$

    protected static final String ERROR_OCCURRED_VIEWABLE =
            Messages.getString("QtExtractUniquesAction.13"); //$NON-NLS-1$

    protected static final String EXTRACT_UNIQUES_ERRORS_VIEWABLE =
            Messages.getString("QtExtractUniquesAction.9"); //$NON-NLS-1$

    protected static final String EXTRACT_UNIQUES_FAILED_VIEWABLE =
            Messages.getString("QtExtractUniquesAction.11"); //$NON-NLS-1$

    protected static final String EXTRACTED_SEGMENTS_MESSAGE_VIEWABLE =
            Messages.getString("QtExtractUniquesAction.2"); //$NON-NLS-1$

    protected static final String EXTRACTING_UNIQUES_VIEWABLE =
            Messages.getString("QtExtractUniquesAction.0"); //$NON-NLS-1$

    protected static final String FILE_CONTENT_ERROR_VIEWABLE =
            Messages.getString("QtExtractUniquesAction.3"); //$NON-NLS-1$

    protected static final String FILE_DOESNT_EXIST_VIEWABLE =
            Messages.getString("QtExtractUniquesAction.4"); //$NON-NLS-1$

    protected static final String INVALID_LOCATION_VIEWABLE =
            Messages.getString("QtExtractUniquesAction.5"); //$NON-NLS-1$

    protected static final String INVALID_REPORT_LOCATION_VIEWABLE =
            Messages.getString("QtExtractUniquesAction.17"); //$NON-NLS-1$

    /**
     * Appended after two line breaks to every successful extraction message.
     */
    protected static final String NOTE_UNIQUE_FILES_AE_NOT_CREATED =
            Messages.getString("QtExtractUniquesAction.15"); //$NON-NLS-1$

    /**
     * The four non-localized messages below are thrown without the extra true argument that the
     * viewable messages pass.
     */
    protected static final String NULL_EXTRACT_UNIQUES_OPTIONS = "Null parameter: Extract Uniques options"; //$NON-NLS-1$

    protected static final String NULL_EXTRACT_REPORT_OPTIONS = "Null parameter: Extract Uniques Report Options"; //$NON-NLS-1$

    protected static final String NULL_FILE_IDS = "Null parameter: fileIds"; //$NON-NLS-1$

    protected static final String NULL_PATH = "Null path"; //$NON-NLS-1$

    /**
     * Format string that takes the br-separated names of files that are already open in the
     * editor.
     */
    protected static final String OPENED_FILE_VIEWABLE =
            Messages.getString("QtExtractUniquesAction.6"); //$NON-NLS-1$

    protected static final String PLEASE_MOVE_ALL_FILES_IN_THE_SAME_FOLDER =
            Messages.getString("QtExtractUniquesAction.14"); //$NON-NLS-1$

    protected static final String REPETITIONS_THRESHOLD_ERROR_VIEWABLE =
            Messages.getString("QtExtractUniquesAction.12"); //$NON-NLS-1$

    private static final String REPORT_EXT = ".html"; //$NON-NLS-1$

    protected static final String SEGMENT_EXTRACTION_FINISHED_VIEWABLE =
            Messages.getString("QtExtractUniquesAction.7"); //$NON-NLS-1$

    protected static final String SELECT_AT_LEAST_ONE_FILE_VIEWABLE =
            Messages.getString("QtExtractUniquesAction.8"); //$NON-NLS-1$

    protected static final String SEMICOLON_SPACE_SEPARATOR = "; "; //$NON-NLS-1$

    protected static final String UNKNOWN_ERROR_VIEWABLE =
            Messages.getString("QtExtractUniquesAction.10"); //$NON-NLS-1$

    protected static final String UNIQUES_PREFIX_VIEWABLE =
            Messages.getString("QtExtractUniquesAction.20"); //$NON-NLS-1$

    /**
     * Arguments are prefix, source locale code and target locale code; prefix P with codes A and B
     * gives P_A_B.
     */
    protected static final String REPORT_FILENAME_PER_LOCALE_DIRECTION_FORMAT = "%s_%s_%s";

    /**
     * Arguments are the report prefix and the original source file name; used only when exactly
     * one file is extracted.
     */
    protected static final String EXTRACT_UNIQUES_REPORT_NAME_FORMAT = "%s_%s";

    /**
     * Service references bound through the add methods and cleared through the remove methods; a
     * run that happens while one is unbound fails when that accessor returns null.
     */
    private HtmlPreviewService _htmlPreviewService;
    private ExtractPopulateUniquesService _extractPopulateService;
    private OpenedXliffRegistryService _openedXliffRegistryService;
    private XliffFileOpenerService _xliffFileOpenerService;

    /**
     * The casts in checkParameter, proceedExtractUniques and longProcess rely on the parameter
     * being of the class returned here.
     */
    @Override
    public Class<?> getParameterClass() {
        return QtExtractUniquesActionParameter.class;
    }

    /**
     * Fills the collections through checkFilesInternal, then rejects the selection in a fixed
     * order: open files first, so every open file name is reported together, then mixed locales,
     * then files spread over several folders.
     */
    private void checkAddedFiles(List<XmlFileInfo> files,
            QtExtractUniquesActionParameter param) {
        StringBuilder messageBuilder = new StringBuilder();
        Set<Locale> sourceLocales = new HashSet<>();
        Set<Locale> targetLocales = new HashSet<>();
        Set<String> folderPaths = new HashSet<>();

        checkFilesInternal(files, param, messageBuilder, sourceLocales,
                targetLocales, folderPaths);
        String openedXliffFilesMessage = messageBuilder.toString();
        if (StringUtils.isNotEmpty(openedXliffFilesMessage)) {
            throw new ActionServiceException(
                    String.format(OPENED_FILE_VIEWABLE, openedXliffFilesMessage),
                    true);
        }

        // A HashSet keeps one entry per distinct locale, so a size above one means mixed
        // directions; for example, files going to two different target locales give a size of two
        // and fail here.
        if (sourceLocales.size() > 1 || targetLocales.size() > 1) {
            throw new ActionServiceException(EXTRACT_UNIQUES_FAILED_VIEWABLE,
                    true);
        }

        // Only checked when uniques go next to the files, because provideBaseName then uses the
        // single folder path stored on the parameter.
        if (folderPaths.size() > 1
                && param.getExtractUniquesOptions().isNextToTxlf()) {
            throw new ActionServiceException(
                    PLEASE_MOVE_ALL_FILES_IN_THE_SAME_FOLDER, true);
        }

    }

    /**
     * Walks the files in list order. A missing path or a missing file throws at once, so later
     * files are not examined. Files that are already open are only collected into messageBuilder,
     * so checkAddedFiles can list all of them in one message.
     */
    private void checkFilesInternal(List<XmlFileInfo> files,
            QtExtractUniquesActionParameter param,
            StringBuilder messageBuilder, Set<Locale> sourceLocales,
            Set<Locale> targetLocales, Set<String> folderPaths) {

        files.forEach(fileInfo -> {
            String filePath = fileInfo.getPath().toString();
            if (StringUtils.isEmpty(filePath)) {
                throw new ActionServiceException(NULL_PATH);
            }
            File file = new File(filePath);
            if (!file.exists()) {
                throw new ActionServiceException(
                        String.format(FILE_DOESNT_EXIST_VIEWABLE, filePath),
                        true);
            }

            // Names are joined with a br tag because the message is shown as HTML.
            if (getOpenedXliffRegistryService().isOpened(filePath)) {
                messageBuilder.append(FilenameUtils.getName(filePath));
                messageBuilder.append("<br/>"); //$NON-NLS-1$
            }

            String parentFolderPath = file.getParent();
            Locale sourceLocale = fileInfo.getSourceLocale();
            Locale targetLocale = fileInfo.getTargetLocale();

            sourceLocales.add(sourceLocale);
            targetLocales.add(targetLocale);
            folderPaths.add(parentFolderPath);

            // Each iteration overwrites these values, so the parameter ends up with the last
            // file's folder and locales. checkAddedFiles makes the locales representative of all
            // files; the folder is representative only when the next-to-file option forces a
            // single folder.
            param.setParentFolderPath(parentFolderPath);
            param.setSourceLocale(sourceLocale);
            param.setTargetLocale(targetLocale);
        });

    }

    /**
     * Rejects null report options as a non-viewable error. When the report does not go next to the
     * files, the location must be non-empty and must name an existing directory.
     */
    private void checkReportOptions(QtExtractUniquesActionParameter param) {
        QtExtractUniquesReportOptions reportOptions =
                param.getReportOptions();
        if (reportOptions == null) {
            throw new ActionServiceException(NULL_EXTRACT_REPORT_OPTIONS);
        }

        String reportFileLocation = reportOptions.getReportLocation();
        if (!reportOptions.isReportLocationNextToTxlf()
                && StringUtils.isEmpty(reportFileLocation)) {
            throw new ActionServiceException(
                    CHOOSE_OTHER_REPORT_LOCATION_VIEWABLE, true);
        }

        if (!reportOptions.isReportLocationNextToTxlf()
                && StringUtils.isNotEmpty(reportFileLocation)) {
            File reportFile = new File(reportFileLocation);
            if (!reportFile.exists() || !reportFile.isDirectory()) {
                throw new ActionServiceException(
                        INVALID_REPORT_LOCATION_VIEWABLE, true);
            }
        }
    }

    /**
     * An empty name falls back to the default uniques prefix. Forbidden characters are then
     * replaced over the whole result, which includes the locale codes and any source file name.
     */
    private String prepareReportName(Locale source, Locale target,
            String reportName) {
        if (StringUtils.isEmpty(reportName)) {
            reportName = UNIQUES_PREFIX_VIEWABLE;
        }

        reportName =
                prepareReportNameWithLanguageDirection(source, target, reportName);
        return ReplaceForbiddenCharsUtils.replaceForbiddenChars(reportName);
    }

    private String prepareReportNameWithLanguageDirection(Locale source,
            Locale target, String prefix) {
        return String.format(REPORT_FILENAME_PER_LOCALE_DIRECTION_FORMAT,
                prefix, source.getCode(), target.getCode());
    }

    /**
     * Reads the locales that checkFilesInternal stored on the parameter, so it has to run after
     * checkAddedFiles. Both base names are computed here before the service runs, which means the
     * report name is chosen while this configuration is being built.
     */
    private ExtractUniquesConfiguration createExtractUniquesConfiguration(
            ProcessMonitor monitor, QtExtractUniquesActionParameter param,
            List<Bilingment> bilingments) {

        QtExtractUniquesOptions options = param.getExtractUniquesOptions();
        String baseName = provideBaseName(param);
        String reportBaseName = provideReportBaseName(param, bilingments);

        ExtractUniquesConfiguration config = new ExtractUniquesConfiguration();

        config.setBilingments(bilingments);
        config.setExcludeContextTmMatches(options.isExcludeContextTmMatches());
        config.setExcludeExactTmMatches(options.isExcludeExactTmMatches());
        config.setExcludeLockedSegments(options.isExcludeLockedSegments());
        config.setOneUniquesFilePerTxlf(options.isOneUniquesFilePerTxlf());
        config.setRepetitionsThreshold(options.getRepetitionsThreshold());
        config.setSegmentsNumber(options.getSegmentsNumber());

        config.setBaseName(baseName);
        config.setReportBaseName(reportBaseName);

        config.setSourceLocale(param.getSourceLocale());
        config.setTargetLocale(param.getTargetLocale());

        config.setMonitor(monitor);

        return config;
    }

    /**
     * Any runtime failure while opening a document is rethrown with the file path in a viewable
     * message, which ends the whole run at the first unreadable file.
     */
    private Bilingment getBilingment(FileNameString fileInfoPath) {
        try {
            return getXliffFileOpenerService()
                    .openUninitializedDocument(fileInfoPath.toString());
        } catch (RuntimeException e) {
            throw new ActionServiceException(
                    String.format(FILE_CONTENT_ERROR_VIEWABLE, fileInfoPath), e,
                    true);
        }
    }

    /**
     * This accessor and the matching setters for the extraction, registry and opener services are
     * synchronized; the HTML preview accessor and setter are not.
     */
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
     * Looked up from the global context holder on each call rather than held in a field.
     */
    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    private synchronized XliffFileOpenerService getXliffFileOpenerService() {
        return _xliffFileOpenerService;
    }

    /**
     * The notifier message is a list of fragment maps; this builds one fragment of type text,
     * holding the error as its content.
     */
    private void notifyErrorOccurred(String errorMessage) {
        List<Object> message = new ArrayList<>();
        Map<String, String> messageFragment = new HashMap<>();
        messageFragment.put("type", "text"); //$NON-NLS-1$ //$NON-NLS-2$
        messageFragment.put("content", errorMessage); //$NON-NLS-1$
        message.add(messageFragment);

        Notifier notifier =
                getWuiElementHolder().getElement(Notifier.class);
        notifier.setNotificationType(NotificationType.EDITOR_ALERT);
        notifier.setTitle(ERROR_OCCURRED_VIEWABLE);
        notifier.setMessage(message);
        createState(notifier);
    }

    /**
     * Same single text fragment as notifyErrorOccurred, but sent as a success notification with
     * the extraction-finished title.
     */
    private void notifySegmentExtractionSuccess(String successMessage) {
        List<Object> message = new ArrayList<>();
        Map<String, String> messageFragment = new HashMap<>();
        messageFragment.put("type", "text"); //$NON-NLS-1$ //$NON-NLS-2$
        messageFragment.put("content", successMessage); //$NON-NLS-1$
        message.add(messageFragment);

        Notifier notifier =
                getWuiElementHolder().getElement(Notifier.class);
        notifier.setNotificationType(NotificationType.SUCCESS_NOTIFICATION);
        notifier.setTitle(SEGMENT_EXTRACTION_FINISHED_VIEWABLE);
        notifier.setMessage(message);
        createState(notifier);
    }

    /**
     * In a background run the report is not opened directly: the paths are stored as a pending
     * item and a notification carries a link to it. Otherwise each report is previewed in a
     * context built from this action.
     */
    private void openReportDialog(List<String> reportPaths,
            ProgressActionData progressActionData) {
        if (isBackgroundExecution(progressActionData)) {
            String pendingId = preparePendingItem(reportPaths);
            showFinishedNotification(pendingId);
        } else {
            WuiContext wuiContext =
                    new WuiContext(this, progressActionData);

            try {
                // A PreviewException thrown inside the lambda leaves forEach at once, so reports
                // after the failing one are not previewed.
                reportPaths.forEach(reportFilePath -> {
                    getHtmlPreviewService().provideHtmlPreviewer()
                            .previewHtmlFile(reportFilePath, wuiContext);
                });
            } catch (PreviewException e) {
                throw new ActionServiceException(
                        ERROR_OCCURRED_WHILE_CREATING_REPORT, e, true);
            }

        }
    }

    /**
     * Takes the cause found by ExceptionUtils.findCause for each error and uses its localized
     * message, or the unknown-error text when that is empty. The map keys are ignored, and the
     * order follows the map's iteration. For example, messages "A" and an empty one give "A; "
     * followed by the unknown-error text, placed into the errors format.
     */
    private String prepareErrorMessage(Map<String, Throwable> errors) {
        List<String> errorMessages = new ArrayList<>();
        errors.values().forEach(throwable -> {
            Throwable cause = ExceptionUtils.findCause(throwable);
            String errorMessage = cause.getLocalizedMessage();
            if (StringUtils.isEmpty(errorMessage)) {
                errorMessage = UNKNOWN_ERROR_VIEWABLE;
            }
            errorMessages.add(errorMessage);
        });
        return String.format(EXTRACT_UNIQUES_ERRORS_VIEWABLE,
                StringUtils.join(errorMessages, SEMICOLON_SPACE_SEPARATOR));
    }

    /**
     * Registers a loadReport request holding the report paths with the pending pool; the returned
     * id goes into the notification link so the report can be loaded later.
     */
    private String preparePendingItem(List<String> reportPaths) {
        LoadReportParameter parameter = new LoadReportParameter();
        parameter.setReportPaths(reportPaths.toArray(new String[0]));
        PendingItemHolder item = new PendingItemHolder(
                "loadReport", parameter, new NullPreprocessor()); //$NON-NLS-1$
        return getPendingPoolService().addPendingItem(item);
    }

    /**
     * Steps run in a fixed order: file checks, opening documents, building the configuration,
     * extraction, then reporting. An exception from any step skips the rest, including
     * monitor.finished.
     */
    private void proceedExtractUniques(List<XmlFileInfo> files,
            ProgressActionData data, ProcessMonitor monitor) {
        QtExtractUniquesActionParameter param =
                (QtExtractUniquesActionParameter) data.getActionParam();

        monitor.started(EXTRACTING_UNIQUES_VIEWABLE);

        checkAddedFiles(files, param);

        List<Bilingment> bilingments = provideBilingmets(files);

        ExtractUniquesConfiguration config =
                createExtractUniquesConfiguration(monitor, param, bilingments);

        // The errors map in the result alone decides between the success path and the error path.
        ExtractUniquesResult frequensInfo =
                getExtractPopulateService().extract(config);
        Map<String, Throwable> errors = frequensInfo.getErrors();

        if (errors.isEmpty()) {
            showSegmentExtractionMessage(data, frequensInfo);
            List<String> reportPaths = new ArrayList<>();
            // Only one report path is passed on: the unique base name chosen in
            // provideReportBaseName plus the .html extension.
            reportPaths.add(config.getReportBaseName() + REPORT_EXT);
            openReportDialog(reportPaths, data);
        } else {
            showErrorMessage(data, errors);
        }

        monitor.finished();
    }

    /**
     * Joins with "/", so folder F and prefix U give F/U. The prefix is not passed through the
     * forbidden-character replacement used for report names.
     */
    private String provideBaseName(QtExtractUniquesActionParameter param) {
        return provideParentDirectory(param) + "/" //$NON-NLS-1$
                + param.getUniquesFilePrefix();
    }

    /**
     * Documents are opened in the same order as the files, so bilingments.get(0) in
     * provideReportBaseName is the first selected file.
     */
    private List<Bilingment> provideBilingmets(List<XmlFileInfo> files) {
        List<Bilingment> bilingments = new ArrayList<Bilingment>();
        for (XmlFileInfo fileInfo : files) {
            Bilingment bilingment = getBilingment(fileInfo.getPath());
            bilingments.add(bilingment);
        }
        return bilingments;
    }

    /**
     * Resolves each id through the Extract Uniques card's file grid at run time, so the grid must
     * still hold every id. Result order follows the ids, and the list returned by toList cannot be
     * modified.
     */
    private List<XmlFileInfo> provideFilesList(List<String> fileIds) {
        QtCardsHolder cardHolder = QtCardsHolder.provideQtCardsHolder();
        ExtractUniquesCard extractCard =
                cardHolder
                        .getQtCard(ExtractUniquesCard.class);
        FileGridExchanger<XmlFileInfo> xliffFileGrid =
                extractCard.getFileGrid();
        return fileIds.stream()
                .map(id -> xliffFileGrid.getFileInfo(id)
                        .getFileInfo())
                .toList();
    }

    /**
     * Chooses the folder of the last checked file when uniques go next to the files, and the
     * user-chosen location otherwise.
     */
    private String
            provideParentDirectory(QtExtractUniquesActionParameter param) {
        QtExtractUniquesOptions options =
                param.getExtractUniquesOptions();
        return options.isNextToTxlf() ? param.getParentFolderPath()
                : param.getUniquesFileLocation();
    }

    /**
     * Builds the full report path without its extension. With one file, prefix R and source file
     * name S, the name becomes R_S, then R_S_A_B with locale codes A and B, then forbidden
     * characters are replaced. The generator receives R_S_A_B.html for the report directory, and
     * the last extension of the name it returns is removed before the directory is prepended. With
     * one file the name is never empty, so the default prefix applies only to multi-file runs.
     */
    private String provideReportBaseName(QtExtractUniquesActionParameter param,
            List<Bilingment> bilingments) {

        QtExtractUniquesReportOptions options = param.getReportOptions();
        String name = param.getReportOptions().getReportPrefix();
        if (bilingments.size() == 1) {
            name = String.format(EXTRACT_UNIQUES_REPORT_NAME_FORMAT, name,
                    bilingments.get(0).getOriginalSourceFileName());
        }
        String reportName = prepareReportName(param.getSourceLocale(),
                param.getTargetLocale(), name);
        String reportDirectory =
                provideReportDirectory(param.getParentFolderPath(), options);

        UniqueNameGenerator uniqueNameGenerator = new UniqueNameGenerator();
        File directoryFile = new File(reportDirectory);
        String uniqueReportName = uniqueNameGenerator.generateName(directoryFile,
                reportName + REPORT_EXT, new SimpleNameMatcher(),
                new SimpleNameCreator());

        // Uses the platform separator, whereas provideBaseName uses "/".
        return reportDirectory + File.separator
                + FilenameUtils.removeExtension(uniqueReportName);
    }

    /**
     * A report placed next to the files goes into the folder stored by checkFilesInternal, which
     * is the last file's folder.
     */
    private String provideReportDirectory(String parentDir,
            QtExtractUniquesReportOptions options) {
        return options.isReportLocationNextToTxlf() ? parentDir
                : options.getReportLocation();
    }

    private synchronized void setExtractPopulateService(
            ExtractPopulateUniquesService extractPopulateService) {
        this._extractPopulateService = extractPopulateService;
    }

    private void setHtmlPreviewService(HtmlPreviewService htmlPreviewService) {
        this._htmlPreviewService = htmlPreviewService;
    }

    private synchronized void setOpenedXliffRegistryService(
            OpenedXliffRegistryService openedXliffRegistyService) {
        this._openedXliffRegistryService = openedXliffRegistyService;
    }

    private synchronized void setXliffFileOpenerService(
            XliffFileOpenerService xliffFileOpenerService) {
        this._xliffFileOpenerService = xliffFileOpenerService;
    }

    /**
     * Reads the preference from the current application configuration on every call;
     * getActionExecutorType and getDispatcherType each call it separately.
     */
    private boolean shouldRunActionInBackground() {
        GeneralPreferencesConfigurationItem genPrefItem =
                getProjectManager().getCurrentApplicationConfigurationItemHolder()
                        .getProjectConfigurationItem(GeneralPreferencesConfigurationItem.class);
        return genPrefItem.isActionsStartAsBackground();
    }

    /**
     * Background runs report the error through a notifier alert; foreground runs show a modal
     * error dialog.
     */
    private void showErrorMessage(ProgressActionData data,
            Map<String, Throwable> errors) {

        String errorMessage = prepareErrorMessage(errors);

        if (isBackgroundExecution(data)) {
            notifyErrorOccurred(errorMessage);
        } else {
            displaySimpleMessage(data, WuiMessageDialogParam.DialogType.ERROR,
                    WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, errorMessage);
        }

    }

    /**
     * Sends two fragments: a text line and a link that carries the pending item id and the
     * CONTROLLER request type, so following the link can load the stored report.
     */
    private void showFinishedNotification(String pendingId) {

        List<Object> message = new ArrayList<Object>();

        Map<String, String> messageFragment1 = new HashMap<String, String>();
        messageFragment1.put("type", "text"); //$NON-NLS-1$ //$NON-NLS-2$
        messageFragment1.put("content", SEGMENT_EXTRACTION_FINISHED_VIEWABLE); //$NON-NLS-1$
        message.add(messageFragment1);

        Map<String, String> messageFragment2 = new HashMap<String, String>();
        messageFragment2.put("type", "link"); //$NON-NLS-1$ //$NON-NLS-2$
        messageFragment2.put("content",
                NOTIFICATION_VIEW_REPORT_HYPERLINK_VIEWABLE);
        messageFragment2.put("pendingId", pendingId); //$NON-NLS-1$
        messageFragment2.put("requestType", ExecutorCallType.CONTROLLER.name()); //$NON-NLS-1$
        message.add(messageFragment2);

        Notifier notifier =
                getWuiElementHolder().getElement(Notifier.class);
        notifier.setNotificationType(NotificationType.SUCCESS_NOTIFICATION);
        notifier.setMessage(message);
        notifier.setTitle(SEGMENT_EXTRACTION_FINISHED_VIEWABLE);
        createState(notifier);
    }

    private void showSegmentExtractionMessage(ProgressActionData data,
            ExtractUniquesResult frequensInfo) {

        // Ignored segments are subtracted from the total; for example, 120 segments with 20
        // ignored give 100 extractable segments, shown after the repetition count.
        int extractableSegments = frequensInfo.getSegmentCount()
                - frequensInfo.getIgnoredCount();
        String segmentExtractionMessageBase =
                String.format(EXTRACTED_SEGMENTS_MESSAGE_VIEWABLE,
                        frequensInfo.getRepetitionCount(),
                        extractableSegments);

        StringBuilder segmentExtractionMessageBuilder =
                new StringBuilder(segmentExtractionMessageBase);
        
        segmentExtractionMessageBuilder.append("<br/>");
        segmentExtractionMessageBuilder.append("<br/>");
        segmentExtractionMessageBuilder.append(NOTE_UNIQUE_FILES_AE_NOT_CREATED);

        String segmentExtractionMessage = segmentExtractionMessageBuilder.toString();

        if (isBackgroundExecution(data)) {
            notifySegmentExtractionSuccess(segmentExtractionMessage);
        } else {
            displaySimpleMessage(data, WuiMessageDialogParam.DialogType.INFO,
                    WuiMessageDialogParam.INFO_TITLE_VIEWABLE,
                    segmentExtractionMessage);
        }
    }

    /**
     * The add and remove methods below bind and unbind the services held in the private fields.
     */
    protected void addExtractPopulateService(
            ExtractPopulateUniquesService service) {
        setExtractPopulateService(service);
    }

    protected void addHtmlPreviewService(HtmlPreviewService htmlPreviewService) {
        setHtmlPreviewService(htmlPreviewService);
    }

    protected void addOpenedXliffRegistryService(
            OpenedXliffRegistryService service) {
        setOpenedXliffRegistryService(service);
    }

    protected void addXliffFileOpenerService(XliffFileOpenerService service) {
        setXliffFileOpenerService(service);
    }

    /**
     * Checks run in order: null ids, an empty id list, null options, uniques location, repetitions
     * threshold, then report options. The uniques location must be non-empty and an existing
     * directory unless output goes next to the files. Only a threshold of exactly zero is rejected
     * here.
     */
    @Override
    protected void checkParameter(Object parameter)
            throws ActionServiceException {
        QtExtractUniquesActionParameter param =
                (QtExtractUniquesActionParameter) parameter;

        List<String> fileIds = param.getFileIds();
        if (fileIds == null) {
            throw new ActionServiceException(NULL_FILE_IDS);
        }

        if (fileIds.isEmpty()) {
            throw new ActionServiceException(SELECT_AT_LEAST_ONE_FILE_VIEWABLE,
                    true);
        }

        QtExtractUniquesOptions options = param.getExtractUniquesOptions();
        if (options == null) {
            throw new ActionServiceException(NULL_EXTRACT_UNIQUES_OPTIONS);
        }

        if (!options.isNextToTxlf()
                && StringUtils.isEmpty(param.getUniquesFileLocation())) {
            throw new ActionServiceException(CHOOSE_OTHER_LOCATION_VIEWABLE,
                    true);
        }

        String extractFileLocation = param.getUniquesFileLocation();
        if (!options.isNextToTxlf()
                && StringUtils.isNotEmpty(extractFileLocation)) {
            File extractFile = new File(extractFileLocation);
            if (!extractFile.exists() || !extractFile.isDirectory()) {
                throw new ActionServiceException(INVALID_LOCATION_VIEWABLE,
                        true);
            }
        }

        if (options.getRepetitionsThreshold() == 0) {
            throw new ActionServiceException(
                    REPETITIONS_THRESHOLD_ERROR_VIEWABLE, true);
        }

        checkReportOptions(param);
    }

    /**
     * A true background preference queues the action; otherwise it runs immediately.
     */
    protected ActionExecutorType getActionExecutorType() {
        return shouldRunActionInBackground() ? ActionExecutorType.QUEUED
                : ActionExecutorType.IMMEDIATE;
    }

    /**
     * Follows the same preference as getActionExecutorType, pairing a queued run with the
     * background dispatcher.
     */
    protected JsDispatcherType getDispatcherType() {
        return shouldRunActionInBackground() ? JsDispatcherType.BACKGROUND
                : JsDispatcherType.MAIN;
    }

    @Override
    protected boolean isContinueInBackgroundAvailable() {
        return true;
    }

    /**
     * Creates the monitor and signals the start before resolving file ids, so the files are looked
     * up in the card's grid only when the long process actually runs.
     */
    @Override
    protected void longProcess(ProgressActionData data)
            throws ActionServiceException {

        QtExtractUniquesActionParameter param =
                (QtExtractUniquesActionParameter) data.getActionParam();
        ProcessMonitor monitor = createDefaultProcessMonitor(data);

        notifyStart(data);

        List<XmlFileInfo> files = provideFilesList(param.getFileIds());

        proceedExtractUniques(files, data, monitor);
    }

    /**
     * Clears the reference only when it equals the service being removed, so removing some other
     * instance leaves the current binding in place.
     */
    protected void removeExtractPopulateService(
            ExtractPopulateUniquesService service) {
        if (service.equals(getExtractPopulateService())) {
            setExtractPopulateService(null);
        }
    }

    protected void removeHtmlPreviewService(
            HtmlPreviewService htmlPreviewService) {
        if (htmlPreviewService.equals(getHtmlPreviewService())) {
            setHtmlPreviewService(null);
        }
    }

    protected void removeOpenedXliffRegistryService(
            OpenedXliffRegistryService service) {
        if (service.equals(getOpenedXliffRegistryService())) {
            setOpenedXliffRegistryService(null);
        }
    }

    protected void removeXliffFileOpenerService(
            XliffFileOpenerService service) {
        if (service.equals(getXliffFileOpenerService())) {
            setXliffFileOpenerService(null);
        }
    }

}
