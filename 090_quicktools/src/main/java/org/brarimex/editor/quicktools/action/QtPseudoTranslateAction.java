/*
 * Pseudotranslates the files the user ticked in the quick-tools pseudotranslate card. longProcess
 * sorts the selection into txlf documents, other XML files grouped by locale pair, and plain
 * source files. Txlf documents are pseudotranslated in place. If any of them already has
 * translated segments and the force flag is off, the user is instead asked which to process,
 * through a dialog or, in background runs, a notification. Non-txlf files go through xliff
 * creation, leveraging, pseudotranslation and optional alignment into target files, but only when
 * no txlf was selected. Error reports from every stage are summed into one dialog or notification.
 */
package org.brarimex.editor.quicktools.action;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.commons.ActionExecutorType;
import org.brarimex.editor.actions.commons.DialogCommon;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.commons.utils.LocalePair;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.editor.name.UniqueNameGenerator;
import org.brarimex.editor.preferences.services.items.GeneralPreferencesConfigurationItem;
import org.brarimex.editor.project.analyzer.services.AnalyzerCleanService;
import org.brarimex.editor.project.analyzer.services.AnalyzerErrorReport;
import org.brarimex.editor.project.analyzer.services.AnalyzerLeverageService;
import org.brarimex.editor.project.analyzer.services.AnalyzerLeveragerServiceConfiguration;
import org.brarimex.editor.project.analyzer.services.AnalyzerPseudoTranslateService;
import org.brarimex.editor.project.analyzer.services.AnalyzerServiceException;
import org.brarimex.editor.project.analyzer.services.CleanupConfiguration;
import org.brarimex.editor.project.analyzer.services.FileReport;
import org.brarimex.editor.project.analyzer.services.PseudoTranslateConfiguration;
import org.brarimex.editor.project.analyzer.services.TmCleanupOptionEnum;
import org.brarimex.editor.project.analyzer.services.Triplet;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.FilterData;
import org.brarimex.editor.quicktools.cards.PseudotranslateCard;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.services.model.FileInfo;
import org.brarimex.editor.quicktools.services.model.PseudotranslateFiles;
import org.brarimex.editor.quicktools.services.model.SourceFileInfo;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.NotificationType;
import org.brarimex.editor.wui.elements.Notifier;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.services.JsDispatcherType;
import org.brarimex.editor.xliff.commons.operator.XliffNameCreator;
import org.brarimex.editor.xliff.commons.operator.XliffNameMatcher;
import org.brarimex.editor.xliff.commons.translate.TranslatedFileNameCreator;
import org.brarimex.editor.xliff.services.FileContentData;
import org.brarimex.editor.xliff.services.OpenedXliffRegistryService;
import org.brarimex.editor.xliff.services.SourceContentChecker;
import org.brarimex.editor.xliff.services.SourceContentCheckerConfig;
import org.brarimex.editor.xliff.services.SourceContentCheckerInfo;
import org.brarimex.editor.xliff.services.XliffCreatorConfiguration;
import org.brarimex.editor.xliff.services.XliffCreatorResult;
import org.brarimex.editor.xliff.services.XliffFileCreator;
import org.brarimex.editor.xliff.services.operator.XliffFileOpenerService;
import org.brarimex.filters3.filterservice.FilterService;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtPseudoTranslateAction extends AbstractWuiAction {

    private static final Logger LOG = LoggerFactory.getLogger(QtPseudoTranslateAction.class);

    /**
     * Texts ending in _VIEWABLE come from the message bundle and are shown to the user.
     * OPENED_FILE_VIEWABLE and ERROR_REPORTER_HEADER_VIEWABLE are String.format patterns with one
     * argument. INVALID_FILES_VIEWABLE and SOURCE_FILES_SKIPPED_MESSAGE_VIEWABLE are joined to
     * other text by concatenation.
     */
    protected static final String CREATING_TXLFS_VIEWABLE = Messages.getString("QtPseudoTranslateAction.1"); //$NON-NLS-1$
    protected static final String ERROR_REPORTER_HEADER_VIEWABLE = Messages.getString("QtPseudoTranslateAction.7"); //$NON-NLS-1$
    /**
     * Keys under which showFilesWithTranslation puts the two file collections from
     * PseudotranslateFiles into the dialog content map.
     */
    protected static final String FILES_WITH_TRANSLATION = "filesWithTranslation"; //$NON-NLS-1$
    protected static final String FILES_WITHOUT_TRANSLATION = "filesWithoutTranslation"; //$NON-NLS-1$
    protected static final String INVALID_FILES_VIEWABLE = Messages.getString("QtPseudoTranslateAction.18"); //$NON-NLS-1$
    protected static final String INVALID_LOCATION_FOR_PSEUDOTRANSLATED_FILES_VIEWABLE = Messages.getString("QtPseudoTranslateAction.5"); //$NON-NLS-1$
    /**
     * The "Null parameter" texts are thrown by checkParameter without the extra true argument that
     * the viewable messages pass to ActionServiceException.
     */
    protected static final String NULL_PARAMETER_FILE_IDS = "Null parameter: fileIds"; //$NON-NLS-1$
    protected static final String NULL_PARAMETER_INIT_DIALOG_DATA = "Null parameter: InitDialogData"; //$NON-NLS-1$
    protected static final String NULL_PSEUDO_TRANSLATE_OPTIONS = "Null parameter: pseudoTranslateOptions"; //$NON-NLS-1$
    protected static final String OPENED_FILE_VIEWABLE = Messages.getString("QtPseudoTranslateAction.14"); //$NON-NLS-1$
    protected static final String OTHER_LOCATION_MESSAGE_VIEWABLE = Messages.getString("QtPseudoTranslateAction.11"); //$NON-NLS-1$
    protected static final String PARAMETERS_ARRAY_CONTAINS_NULL = "Parameter files contains null as an element in the array"; //$NON-NLS-1$
    protected static final String PROCESS_FILES_MONITOR_VIEWABLE = Messages.getString("QtPseudoTranslateAction.2"); //$NON-NLS-1$
    protected static final String PROCESS_TXLF_FILES_MONITOR_VIEWABLE = Messages.getString("QtPseudoTranslateAction.15"); //$NON-NLS-1$
    protected static final String PSEUDO_TRANSL_ADDING_ERROR_VIEWABLE = Messages.getString("QtPseudoTranslateAction.3"); //$NON-NLS-1$
    protected static final String PSEUDOTRANSLATE_FINISHED_MESSAGE_VIEWABLE = Messages.getString("QtPseudoTranslateAction.10"); //$NON-NLS-1$
    protected static final String PSEUDOTRANSLATE_FINISHED_TITLE_VIEWABLE = Messages.getString("QtPseudoTranslateAction.9"); //$NON-NLS-1$
    protected static final String PSEUDOTRANSLATE_UNSUCCESSFUL_VIEWABLE = Messages.getString("QtPseudoTranslateAction.12"); //$NON-NLS-1$
    protected static final String SELECT_AT_LEAST_ONE_FILE_VIEWABLE = Messages.getString("QtPseudoTranslateAction.4"); //$NON-NLS-1$
    protected static final String SELECT_SOURCE_AND_TARGET_LANGUAGE_VIEWABLE = Messages.getString("QtPseudoTranslateAction.8"); //$NON-NLS-1$
    protected static final String SELECT_TXLF_TO_PSEUDOTRANSLATE_VIEWABLE = Messages.getString("QtPseudoTranslateAction.6"); //$NON-NLS-1$
    /**
     * Separator between per-file errors in prepareErrorMessage; the invalid-file messages use the
     * same "; " literal directly.
     */
    protected static final String SEMICOLON_SPACE_SEPARATOR = "; ";
    protected static final String SOURCE_AND_TARGET_MUST_BE_SPECIFIED_VIEWABLE = Messages.getString("QtPseudoTranslateAction.13"); //$NON-NLS-1$
    protected static final String SOURCE_FILES_SKIPPED_MESSAGE_VIEWABLE = Messages.getString("QtPseudoTranslateAction.16"); //$NON-NLS-1$
    /**
     * Passed to XliffNameCreator only when the add-suffix option is on; otherwise the creator
     * receives null.
     */
    protected static final String SUFFIX_PSEUDO = "_pseudo";
    protected static final String TXLF_FILES_WITH_TRANSLATION_NOTIFICATION_VIEWABLE = Messages.getString("QtPseudoTranslateAction.17"); //$NON-NLS-1$

    /**
     * Seven of these collaborators are set by the add methods and cleared by the remove methods.
     * The translated file name creator and the unique name generator are built with the instance
     * and never replaced.
     */
    private AnalyzerCleanService _analyzerCleanService;
    private AnalyzerLeverageService _analyzerLeverageService;
    private AnalyzerPseudoTranslateService _analyzerPseudotranslateService;
    private SourceContentChecker _sourceContentChecker;
    private final TranslatedFileNameCreator _translatedFileNameCreator;
    private final UniqueNameGenerator _uniqueNameGenerator = new UniqueNameGenerator();
    private XliffFileCreator _xliffFileCreator;
    private XliffFileOpenerService _xliffFileOpenerService;
    private OpenedXliffRegistryService _xliffRegistryService;

    public QtPseudoTranslateAction() {
        _translatedFileNameCreator = new TranslatedFileNameCreator();
    }

    /**
     * checkParameter and longProcess both cast the incoming parameter to this class, so any other
     * parameter type fails there with ClassCastException.
     */
    @Override
    public Class<?> getParameterClass() {
        return QtPseudoTranslateParameter.class;
    }

    /**
     * Alignment step: opens and initializes every created txlf and wraps it in a Triplet. A single
     * cleanup run then covers the whole list with the given locale pair, the project's filter
     * configuration and the supplied monitor. The cleanup's error report is returned so the caller
     * can add it to the alignment list.
     */
    private AnalyzerErrorReport allignXliffFiles(List<String> filePaths, Locale sourceLocale, Locale targetLocale,
            ProcessMonitor monitor) {
        List<Bilingment> documentList = instantiateDocuments(filePaths);
        List<Triplet> translationPairs = new ArrayList<>(documentList.size());
        for (Bilingment document : documentList) {
            // Each triplet holds the document, the source path recorded inside it, and a target
            // path derived from the txlf path by provideTargetFile.
            Triplet fileData = new Triplet(document, document.getSourceFilePath(), provideTargetFile(document));
            translationPairs.add(fileData);
        }

        FiltersProjectConfigurationItem filterItem = provideFilterItem();
        CleanupConfiguration cleanupConfig = new CleanupConfiguration();
        cleanupConfig.setFileList(translationPairs);
        cleanupConfig.setSource(sourceLocale);
        cleanupConfig.setTarget(targetLocale);
        // The TM option is APPEND; the flags ask for a target file to be created and for no
        // report.
        cleanupConfig.setTmOption(TmCleanupOptionEnum.APPEND);
        cleanupConfig.setMonitor(monitor);
        cleanupConfig.setCreateReport(false);
        cleanupConfig.setCreateTarget(true);
        cleanupConfig.setFilterItem(filterItem);
        return getAnalyzerCleanService().cleanup(cleanupConfig);
    }

    /**
     * Leveraging step: opens and initializes the created txlfs and passes them to the leverage
     * service with word counting and segmentation switched on. The resulting report is returned to
     * be collected with the xliff-creation reports.
     */
    private AnalyzerErrorReport analyzeXliffFiles(List<String> filePaths, Locale sourceLocale, Locale targetLocale,
            ProcessMonitor monitor) {
        List<Bilingment> documentList = instantiateDocuments(filePaths);

        // leveraging
        AnalyzerLeveragerServiceConfiguration leverageConfiguration = new AnalyzerLeveragerServiceConfiguration();
        leverageConfiguration.setDocuments(documentList);
        leverageConfiguration.setSource(sourceLocale);
        leverageConfiguration.setTarget(targetLocale);
        leverageConfiguration.setMonitor(monitor);
        leverageConfiguration.setWordcounting(true);
        leverageConfiguration.setSegmenting(true);
        AnalyzerErrorReport report = getAnalyzerLeverageService().leverage(leverageConfiguration);
        // Abort is checked only after the service returns. A cancelled run ends in
        // ProcessCancelledException before finished is signalled, so finished is reached only by
        // uncancelled runs; the other steps in this class follow the same pattern.
        if (monitor.isAborted()) {
            throw new ProcessCancelledException();
        }
        monitor.finished();
        return report;
    }

    /**
     * Guards against pseudotranslating txlfs that the editor has open. The map values, which are
     * file paths, are checked, and every open file's name goes into one viewable error.
     */
    private void checkIfFilesAreOpened(Map<String, String> xliffs) {
        String fileNames = provideOpenedFileNames(xliffs);
        if (StringUtils.isNotEmpty(fileNames)) {
            throw new ActionServiceException(String.format(OPENED_FILE_VIEWABLE, fileNames), true);
        }
    }

    private void checkParametersForNonTxlfFiles(QtPseudoTranslateParameter param,
            QtPseudoTranslateOptions options, List<String> sourceFilePaths, Map<LocalePair, List<String>> xmlFiles) {
        // The check passes when no plain source files are selected and every XML locale pair has
        // both locales, or when both the source and target options are non-empty. For example, one
        // plain .docx with an empty target option fails and throws
        // SOURCE_AND_TARGET_MUST_BE_SPECIFIED_VIEWABLE. XML files whose pairs are complete pass
        // even with empty options.
        if (sourceFilePaths.isEmpty()
                && (!xmlFiles.keySet().stream()
                        .anyMatch(localePair -> localePair.getSourceLocale() == null
                                || localePair.getTargetLocale() == null))
                || !StringUtils.isEmpty(options.getSource()) && !StringUtils.isEmpty(options.getTarget())) {

            String pseudoTranslatedDir = param.getPseudoTranslatedDir();
            // With "other location" chosen, the output directory must be non-empty, must exist and
            // must be a directory. Otherwise the xliffs are placed next to their sources and the
            // directory is not checked.
            if (options.isChooseOtherLocation()) {
                if (StringUtils.isEmpty(pseudoTranslatedDir)) {
                    throw new ActionServiceException(OTHER_LOCATION_MESSAGE_VIEWABLE, true);
                } else {
                    File pseudoDir = new File(pseudoTranslatedDir);
                    if (!pseudoDir.exists() || !pseudoDir.isDirectory()) {
                        throw new ActionServiceException(INVALID_LOCATION_FOR_PSEUDOTRANSLATED_FILES_VIEWABLE, true);
                    }
                }
            }
        } else {
            throw new ActionServiceException(SOURCE_AND_TARGET_MUST_BE_SPECIFIED_VIEWABLE, true);
        }
    }

    /**
     * Closes the dialog whose id came with the parameter; reached when the txlf branch goes ahead
     * with pseudotranslation.
     */
    private void closeDialogFilesWithTranslation(QtPseudoTranslateParameter param) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        String dialogId = param.getDialogId();
        atomicCloseDialog(dialog, dialogId);
    }

    private List<String> createXliffFilePaths(String pseudoTranslatedDir, QtPseudoTranslateOptions options,
            Locale sourceLocale, Locale targetLocale, List<String> filePaths, ProcessMonitor monitor) {
        // Creates one txlf per source file through XliffFileCreator and returns their absolute
        // paths. prepareXliffCreatorConfiguration runs first and may throw before anything is
        // created, if a path is not a regular file.
        monitor.started(CREATING_TXLFS_VIEWABLE);
        XliffCreatorConfiguration xliffCreatorConfiguration = prepareXliffCreatorConfiguration(pseudoTranslatedDir,
                options, monitor, filePaths, sourceLocale, targetLocale);
        Map<FileNameString, XliffCreatorResult> xliffsCreationResult = getXliffFileCreator()
                .createXliffs(xliffCreatorConfiguration);
        List<Bilingment> createdDocuments = XliffCreatorResult.extractDocuments(xliffsCreationResult.values());

        // Paths are copied out before each document is disposed; the later leverage,
        // pseudotranslate and align steps reopen the files by these paths.
        List<String> documentPaths = new ArrayList<>(xliffsCreationResult.size());
        for (Bilingment document : createdDocuments) {
            documentPaths.add(document.getAbsoluteFilePath());
            document.dispose();
        }
        // The abort check comes after the dispose loop, so created documents are disposed even
        // when the run was cancelled.
        if (monitor.isAborted()) {
            throw new ProcessCancelledException();
        }
        monitor.finished();
        return documentPaths;
    }

    /**
     * Wraps each path in a File and runs content detection with the project's filter
     * configuration. The result yields one SourceContentCheckerInfo per detected file.
     */
    private List<SourceContentCheckerInfo> detectContent(List<String> filePaths, ProcessMonitor monitor) {
        List<File> filesForContentDetection = new ArrayList<>();
        for (String file : filePaths) {
            filesForContentDetection.add(new File(file));
        }

        FiltersProjectConfigurationItem filterItem = provideFilterItem();

        // The checker gets a sub-monitor taken with weight 20.0 from the monitor passed in.
        SourceContentCheckerConfig checkerConfig = new SourceContentCheckerConfig(monitor.getSubMonitor(20.0),
                filterItem);
        // Xliff inputs are not skipped, and file size and modification date are collected for each
        // file.
        checkerConfig.setSkipXliff(false);
        checkerConfig.setPickFileSize(true);
        checkerConfig.setPickDateModified(true);
        return getSourceContentChecker().checkContent(checkerConfig, filesForContentDetection);
    }

    // maps sourceFile name to xliff file name
    private Map<FileNameString, FileNameString> generateXliffLocationsNextToSource(List<String> filePaths,
            String suffix) {
        Map<FileNameString, FileNameString> xliffNames = new HashMap<>();
        for (String sourcePath : filePaths) {
            File sourceFile = new File(sourcePath);
            String sourceDir = sourceFile.getParent();
            String generatedName = getUniqueNameGenerator().generateName(new File(sourceDir), sourceFile.getName(),
                    new XliffNameMatcher(), new XliffNameCreator(suffix));
            xliffNames.put(new FileNameString(sourcePath),
                    new FileNameString(new File(sourceDir, generatedName).getAbsolutePath()));
        }
        return xliffNames;
    }

    // maps sourceFile name to xliff file name
    private Map<FileNameString, FileNameString> generateXliffNamesInProvidedDir(String xliffDir,
            List<String> filePaths, List<FileNameString> filesList, String suffix) {
        String validXliffDir = xliffDir;
        // With no directory given, the parent of the first path is used, so an empty filePaths
        // list would throw IndexOutOfBoundsException here.
        if (StringUtils.isEmpty(xliffDir)) {
            validXliffDir = new File(filePaths.get(0)).getParent();
        }
        // The names of the .txlf files already in the target directory are handed with the source
        // list to generateNames, which returns the source-to-xliff mapping.
        List<FileNameString> existingXliffs = FileUtils.provideExistingFiles(validXliffDir, "txlf");

        return getUniqueNameGenerator().generateNames(existingXliffs,
                filesList, validXliffDir, new XliffNameMatcher(), new XliffNameCreator(suffix));
    }

    /**
     * The getters and setters for the clean, leverage, pseudotranslate, xliff creator and registry
     * services are synchronized on the instance. Those for the source content checker and the file
     * opener are not.
     */
    private synchronized AnalyzerCleanService getAnalyzerCleanService() {
        return _analyzerCleanService;
    }

    private synchronized AnalyzerLeverageService getAnalyzerLeverageService() {
        return _analyzerLeverageService;
    }

    private synchronized AnalyzerPseudoTranslateService getAnalyzerPseudotranslateService() {
        return _analyzerPseudotranslateService;
    }

    /**
     * Looked up from the global context on every call rather than cached, so each use sees the
     * context's current project manager.
     */
    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    private SourceContentChecker getSourceContentChecker() {
        return _sourceContentChecker;
    }

    private TranslatedFileNameCreator getTranslatedFileNameCreator() {
        return _translatedFileNameCreator;
    }

    private UniqueNameGenerator getUniqueNameGenerator() {
        return _uniqueNameGenerator;
    }

    private synchronized XliffFileCreator getXliffFileCreator() {
        return _xliffFileCreator;
    }

    private XliffFileOpenerService getXliffFileOpenerService() {
        return _xliffFileOpenerService;
    }

    private synchronized OpenedXliffRegistryService getXliffRegistryService() {
        return _xliffRegistryService;
    }

    /**
     * Each document is opened uninitialized and then initialized before it is added. The caller
     * owns the returned documents; they are not disposed here.
     */
    private List<Bilingment> instantiateDocuments(List<String> filePaths) {
        List<Bilingment> documents = new ArrayList<>(filePaths.size());
        for (String path : filePaths) {
            Bilingment bilingment = getXliffFileOpenerService().openUninitializedDocument(path);
            bilingment.initialize();
            documents.add(bilingment);
        }
        return documents;
    }

    /**
     * Builds the per-source input for xliff creation. For each detected file it resolves the
     * filter group from the filter's pretty name, then that group's primary configuration name and
     * its Configuration. The filter's content detector and the generated xliff name are bundled
     * with it, keyed by the source's absolute path.
     */
    private Map<FileNameString, FileContentData> prepareContentDetectorsInfo(ProcessMonitor monitor,
            List<String> filePaths, Map<FileNameString, FileNameString> xliffNames) {
        Map<FileNameString, FileContentData> contentData = new HashMap<>();
        FiltersProjectConfigurationItem filtersItem = provideFilterItem();
        for (SourceContentCheckerInfo info : detectContent(filePaths, monitor)) {
            String filterGroupName = info.getFilter().getPrettyName();
            String filterSymbolicName = filtersItem.getPrimaryFilterConfigurationName(filterGroupName);
            // FilterData gets the group and symbolic names with null as its second argument.
            FilterData filterData = new FilterData(filterGroupName, null, filterSymbolicName);
            FileNameString sourceFile = new FileNameString(info.getFile().getAbsolutePath());
            FileNameString xliff = xliffNames.get(sourceFile);
            Configuration filterConfiguration = filtersItem.getFilterConfiguration(filterData);
            FilterService filterService = info.getFilter().getContentDetector();
            FileContentData data = new FileContentData(filterService, filterConfiguration, xliff);
            contentData.put(sourceFile, data);
        }
        return contentData;
    }

    /**
     * Collects every FileReport error and joins them with "; " into the header pattern. For
     * example, errors "a failed" and "b failed" become the header formatted with "a failed; b
     * failed".
     */
    private String prepareErrorMessage(AnalyzerErrorReport sumErrorReport) {
        List<FileReport> errorFileReports = sumErrorReport.getErrorReports();
        List<String> errorMessages = new ArrayList<>(errorFileReports.size());
        for (FileReport fileReport : errorFileReports) {
            errorMessages.add(fileReport.getError());
        }
        return String.format(ERROR_REPORTER_HEADER_VIEWABLE, StringUtils.join(errorMessages, SEMICOLON_SPACE_SEPARATOR));
    }

    /**
     * Stores a QtLoadDialogParameter carrying the dialog data and content map in the pending pool,
     * named qtLoadDialog, with a NullPreprocessor. The returned id is what the notification link
     * carries, so the dialog can be opened later. The dialog's additional data is updated in the
     * content map before the map is stored.
     */
    private String preparePendingItem(InitDialogData initDialogData, Map<String, Object> dialogContentMap) {
        QtLoadDialogParameter parameter = new QtLoadDialogParameter();
        parameter.setInitDialogData(initDialogData);
        new DialogCommon().updateDialogAdditionalData(dialogContentMap, initDialogData);
        parameter.setDialogContentMap(dialogContentMap);
        PendingItemHolder item = new PendingItemHolder("qtLoadDialog", parameter, new NullPreprocessor());
        return getPendingPoolService().addPendingItem(item);
    }

    /**
     * Picks the closing text from three flags. Skipped plus txlf finished gives the skipped text,
     * a line break, then the finished text. Skipped alone gives only the skipped text. Neither
     * txlf nor source finished gives the adding-error text. Anything else gives the finished text.
     * For example, txlf false, source true, skipped false gives the finished text.
     */
    private String preparePseudotranslationFinishedMessage(boolean xliffPseudotranslationFinished,
            boolean sourcePseudotranslationFinished, boolean sourcePseudotranslationSkipped) {
        String pseudotranslationFinishedMessage = null;
        if (sourcePseudotranslationSkipped && xliffPseudotranslationFinished) {
            pseudotranslationFinishedMessage = SOURCE_FILES_SKIPPED_MESSAGE_VIEWABLE + "<br/>"
                    + PSEUDOTRANSLATE_FINISHED_MESSAGE_VIEWABLE;
        } else if (sourcePseudotranslationSkipped) {
            pseudotranslationFinishedMessage = SOURCE_FILES_SKIPPED_MESSAGE_VIEWABLE;
        } else if (!xliffPseudotranslationFinished && !sourcePseudotranslationFinished) {
            pseudotranslationFinishedMessage = PSEUDO_TRANSL_ADDING_ERROR_VIEWABLE;
        } else {
            pseudotranslationFinishedMessage = PSEUDOTRANSLATE_FINISHED_MESSAGE_VIEWABLE;
        }
        return pseudotranslationFinishedMessage;
    }

    /**
     * Xliff-creation and leveraging reports, which share a list, are summed with the alignment
     * reports into one report. Each pseudotranslation report is then added to that report one by
     * one.
     */
    private AnalyzerErrorReport prepareSumErrorReport(List<AnalyzerErrorReport> pseudoTranslateXliffErrorReports,
            List<AnalyzerErrorReport> allignErrorReports, List<AnalyzerErrorReport> xliffCreationErrorReports) {
        AnalyzerErrorReport xliffCreationErrorReport = AnalyzerErrorReport.sumErrorReports(xliffCreationErrorReports);
        AnalyzerErrorReport allignErrorReport = AnalyzerErrorReport.sumErrorReports(allignErrorReports);
        AnalyzerErrorReport sumErrorReport = AnalyzerErrorReport
                .sumErrorReports(new AnalyzerErrorReport[] { xliffCreationErrorReport, allignErrorReport });
        pseudoTranslateXliffErrorReports.forEach(sumErrorReport::addErrorReport);
        return sumErrorReport;
    }

    /**
     * Checks that every path is a regular file and generates an xliff name per source, in the
     * chosen directory or next to each source. It runs content detection and packs locales,
     * monitor and the per-file content data into the creator configuration.
     */
    private XliffCreatorConfiguration prepareXliffCreatorConfiguration(String xliffDir,
            QtPseudoTranslateOptions pseudoTranslateOptions, ProcessMonitor monitor, List<String> filePaths,
            Locale sourceLocale, Locale targetLocale) {
        List<FileNameString> filesList = new ArrayList<>();
        List<String> invalidFilePaths = new ArrayList<>();
        for (String path : filePaths) {
            if (new File(path).isFile()) {
                filesList.add(new FileNameString(path));
            } else {
                invalidFilePaths.add(path);
            }
        }
        // All invalid paths are gathered before throwing, so one message lists every missing or
        // non-regular file.
        if (!invalidFilePaths.isEmpty()) {
            throw new ActionServiceException(INVALID_FILES_VIEWABLE + StringUtils.join(invalidFilePaths, "; "), true);
        }

        // generating xliff names
        String suffix = pseudoTranslateOptions.isAddPseudoSuffix() ? SUFFIX_PSEUDO : null;
        Map<FileNameString, FileNameString> xliffNames;

        // The pseudo suffix is only used if the add-suffix option is set. Because invalid paths
        // already threw above, filesList and filePaths hold the same files here.
        if (pseudoTranslateOptions.isChooseOtherLocation()) {
            xliffNames = generateXliffNamesInProvidedDir(xliffDir, filePaths, filesList, suffix);
        } else {
            xliffNames = generateXliffLocationsNextToSource(filePaths, suffix);
        }

        // Content detection runs after naming because each FileContentData entry carries the xliff
        // name generated for its source.
        Map<FileNameString, FileContentData> detectorsInfo = prepareContentDetectorsInfo(monitor, filePaths,
                xliffNames);

        XliffCreatorConfiguration xliffCreatorConfiguration = new XliffCreatorConfiguration();
        xliffCreatorConfiguration.setSourceLocale(sourceLocale);
        xliffCreatorConfiguration.setTargetLocale(targetLocale);
        xliffCreatorConfiguration.setProcessMonitor(monitor);
        xliffCreatorConfiguration.setContentData(detectorsInfo);
        return xliffCreatorConfiguration;
    }

    /**
     * Filter settings come from the default configuration item holder. shouldRunActionInBackground
     * reads the current application holder instead.
     */
    private FiltersProjectConfigurationItem provideFilterItem() {
        return getProjectManager().getDefaultConfigurationItemHolder()
                .getProjectConfigurationItem(FiltersProjectConfigurationItem.class);
    }

    /**
     * Returns the file names of the open txlfs, each followed by "<br/>", or an empty string when
     * none is open.
     */
    private String provideOpenedFileNames(Map<String, String> xliffs) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> xliff : xliffs.entrySet()) {
            String xliffPath = xliff.getValue();
            if (getXliffRegistryService().isOpened(xliffPath)) {
                builder.append(FilenameUtils.getName(xliffPath));
                builder.append("<br/>");
            }
        }
        return builder.toString();
    }

    /**
     * Derives the target path by dropping the last extension of the txlf path. For example,
     * /work/a.docx.txlf gives full path /work/ and base name a.docx, so /work/a.docx goes to
     * extensionCheck.
     */
    private String provideTargetFile(Bilingment document) {
        String xliffPath = document.getAbsoluteFilePath();
        String path = FilenameUtils.getFullPath(xliffPath);
        String baseName = FilenameUtils.getBaseName(xliffPath);
        String targetFile = FilenameUtils.concat(path, baseName);
        return getTranslatedFileNameCreator().extensionCheck(targetFile);
    }

    /**
     * Groups the txlfs by the locale pair stored in each document and runs the pseudotranslate
     * service once per group, each on its own linear sub-monitor. One error report per group is
     * appended to the caller's list.
     */
    private void pseudoTranslateXliffFiles(List<String> validFiles, ProcessMonitor mainMonitor,
            List<AnalyzerErrorReport> pseudoTranslateXliffErrorReports) {
        Map<LocalePair, List<Bilingment>> documentListPerLocaleDirection = new HashMap<>();
        for (String path : validFiles) {
            Bilingment document = getXliffFileOpenerService().openUninitializedDocument(path);
            LocalePair localeDirection = new LocalePair(document.getSourceLocale(), document.getTargetLocale());
            // For example, three documents en→de, en→de and en→fr form two groups and get two
            // sub-monitors.
            documentListPerLocaleDirection.computeIfAbsent(localeDirection, k -> new ArrayList<>());
            documentListPerLocaleDirection.get(localeDirection).add(document);
        }

        Iterator<ProcessMonitor> subMonitorsIter = mainMonitor
                .createLinearSubMonitorsIterator(documentListPerLocaleDirection.entrySet().size());
        for (Map.Entry<LocalePair, List<Bilingment>> documentsPerLocaleDirection : documentListPerLocaleDirection
                .entrySet()) {
            ProcessMonitor monitor = subMonitorsIter.next();
            List<Bilingment> documentList = documentsPerLocaleDirection.getValue();
            LocalePair localeDirection = documentsPerLocaleDirection.getKey();
            Locale sourceLocale = localeDirection.getSourceLocale();
            Locale targetLocale = localeDirection.getTargetLocale();

            PseudoTranslateConfiguration config = new PseudoTranslateConfiguration();
            config.setDocuments(documentList);
            config.setSource(sourceLocale);
            config.setTarget(targetLocale);
            config.setMonitor(monitor);
            AnalyzerErrorReport errorReport;
            try {
                errorReport = getAnalyzerPseudotranslateService().pseudotranslate(config);
            } catch (AnalyzerServiceException e) {
                LOG.error(e.getMessage(), e);
                throw new ActionServiceException(PSEUDO_TRANSL_ADDING_ERROR_VIEWABLE, true);
            } finally {
                if (monitor.isAborted()) {
                    throw new ProcessCancelledException();
                }
                monitor.finished();
            }
            pseudoTranslateXliffErrorReports.add(errorReport);
        }
    }

    /**
     * Runs either the txlf branch or the non-txlf branch, never both, and chooses what to show
     * afterwards. The txlf branch refuses to start if any selected txlf is open in the editor.
     */
    private void qtPseudoTranslateFiles(ProgressActionData data, QtPseudoTranslateParameter param,
            ProcessMonitor monitor, Map<String, String> xliffFiles, List<String> sourceFilePaths,
            Map<LocalePair, List<String>> xmlFiles, QtPseudoTranslateOptions options) {

        ObjectHolder<PseudotranslateFiles> filesWithAndWithoutTranslationHolder = new ObjectHolder<>();
        // Starts as TRUE so that when no txlf was selected, the branch counts as finished. Only
        // the txlf branch can set it to false.
        ObjectHolder<Boolean> xliffPseudotranslationFinishedHolder = new ObjectHolder<>(Boolean.TRUE);

        List<AnalyzerErrorReport> pseudoTranslateXliffErrorReports = new ArrayList<>();

        if (!xliffFiles.isEmpty()) {
            checkIfFilesAreOpened(xliffFiles);

            qtPseudoTranslateXliffFiles(param, monitor, filesWithAndWithoutTranslationHolder,
                    xliffPseudotranslationFinishedHolder, pseudoTranslateXliffErrorReports, xliffFiles);
        }

        List<AnalyzerErrorReport> allignErrorReports = new ArrayList<>();
        List<AnalyzerErrorReport> xliffCreationErrorReports = new ArrayList<>();
        boolean sourcePseudotranslationFinished = false;
        // Non-txlf files are processed only when no txlf was selected; the source-finished flag is
        // set only after that branch returns without throwing.
        if (xliffFiles.isEmpty() && (!sourceFilePaths.isEmpty() || !xmlFiles.isEmpty())) {
            qtPseudoTranslateNonTxlfFiles(param, monitor, sourceFilePaths, xmlFiles, options,
                    pseudoTranslateXliffErrorReports, allignErrorReports, xliffCreationErrorReports);
            sourcePseudotranslationFinished = true;
        }

        AnalyzerErrorReport sumErrorReport = prepareSumErrorReport(pseudoTranslateXliffErrorReports, allignErrorReports,
                xliffCreationErrorReports);
        // Set when txlf and plain source files were selected together, since the plain sources
        // were not processed in that case.
        boolean sourcePseudotranslationSkipped = !xliffFiles.isEmpty() && !sourceFilePaths.isEmpty();
        boolean xliffPseudotranslationFinished = xliffPseudotranslationFinishedHolder.getObject();
        // The PseudotranslateFiles holder is filled whenever this flag is false, because the txlf
        // branch fills it before it clears the flag.
        if (!xliffPseudotranslationFinished) {
            showFilesWithTranslation(data, param, filesWithAndWithoutTranslationHolder.getObject());
        }
        // For example, txlfs with translation, no force flag and plain source files also selected
        // give false, false and true. The selection dialog opens and the skipped text is shown
        // too.
        if (xliffPseudotranslationFinished || sourcePseudotranslationFinished || sourcePseudotranslationSkipped) {
            showPseudotranslateFinished(xliffPseudotranslationFinished, sourcePseudotranslationFinished,
                    sourcePseudotranslationSkipped, sumErrorReport, data);
        }
    }

    /**
     * Pipeline for one locale pair: create xliffs, leverage, pseudotranslate, and align when
     * createPseudotranslatedFile is set. Sub-monitors taken with weights 10.0, 30.0 and 10.0 come
     * first; the alignment step takes the remaining one.
     */
    private void qtPseudoTranslateNonTxlfFiles(QtPseudoTranslateParameter param, List<String> sourceFilePaths,
            QtPseudoTranslateOptions options, List<AnalyzerErrorReport> pseudoTranslateXliffErrorReports,
            List<AnalyzerErrorReport> allignErrorReport, List<AnalyzerErrorReport> xliffCreationErrorReport,
            Locale sourceLocale, Locale targetLocale, ProcessMonitor monitor) {
        monitor.message(PROCESS_FILES_MONITOR_VIEWABLE);
        // creating xliffs
        ProcessMonitor xliffCreationSubMonitor = monitor.getSubMonitor(10.0);
        List<String> xliffFilePaths = createXliffFilePaths(param.getPseudoTranslatedDir(), options, sourceLocale,
                targetLocale, sourceFilePaths, xliffCreationSubMonitor);

        // leveraging
        ProcessMonitor xliffAnalyzeSubMonitor = monitor.getSubMonitor(30.0);
        // The leverage report goes into the xliff-creation list, so both stages end up in one
        // summed report.
        xliffCreationErrorReport
                .add(analyzeXliffFiles(xliffFilePaths, sourceLocale, targetLocale, xliffAnalyzeSubMonitor));

        // pseudotranslation
        ProcessMonitor pseudoTranslateSubMonitor = monitor.getSubMonitor(10.0);
        pseudoTranslateXliffFiles(xliffFilePaths, pseudoTranslateSubMonitor, pseudoTranslateXliffErrorReports);

        // aligning xliff files
        ProcessMonitor alignXliffSubMonitor = monitor.getSubMonitor();
        // Without this option the txlfs are pseudotranslated but no target files are produced by
        // alignment.
        if (options.isCreatePseudotranslatedFile()) {
            allignErrorReport.add(allignXliffFiles(xliffFilePaths, sourceLocale, targetLocale, alignXliffSubMonitor));
        }
        if (monitor.isAborted()) {
            throw new ProcessCancelledException();
        }
        monitor.finished();
    }

    /**
     * Splits the non-txlf work into one run per XML locale pair plus one run for all plain source
     * files, each on its own linear sub-monitor.
     */
    private void qtPseudoTranslateNonTxlfFiles(QtPseudoTranslateParameter param, ProcessMonitor mainMonitor,
            List<String> sourceFilePaths, Map<LocalePair, List<String>> xmlFiles, QtPseudoTranslateOptions options,
            List<AnalyzerErrorReport> pseudoTranslateXliffErrorReports, List<AnalyzerErrorReport> allignErrorReport,
            List<AnalyzerErrorReport> xliffCreationErrorReport) {

        // For example, XML files in two locale pairs plus some plain sources give a process size
        // of 3.
        int processSize = xmlFiles.size();
        if (!sourceFilePaths.isEmpty()) {
            processSize++;
        }

        Iterator<ProcessMonitor> mainMonitorIterator = mainMonitor.createLinearSubMonitorsIterator(processSize);
        Locale sourceLocale = null;
        Locale targetLocale = null;
        for (Map.Entry<LocalePair, List<String>> xmlFileEntry : xmlFiles.entrySet()) {
            ProcessMonitor monitor = mainMonitorIterator.next();
            LocalePair localePair = xmlFileEntry.getKey();
            sourceLocale = localePair.getSourceLocale();
            targetLocale = localePair.getTargetLocale();

            // A missing locale in an XML file's pair is filled from the option strings via
            // Locale.makeLocale; checkParametersForNonTxlfFiles has already made sure both options
            // are non-empty in that case.
            if (sourceLocale == null) {
                sourceLocale = Locale.makeLocale(options.getSource());
            }

            if (targetLocale == null) {
                targetLocale = Locale.makeLocale(options.getTarget());
            }

            qtPseudoTranslateNonTxlfFiles(param, xmlFileEntry.getValue(), options, pseudoTranslateXliffErrorReports,
                    allignErrorReport, xliffCreationErrorReport, sourceLocale, targetLocale, monitor);
        }

        // non xml files
        if (!sourceFilePaths.isEmpty()) {
            // Plain source files carry no locale information, so they always use the locales from
            // the options.
            ProcessMonitor monitor = mainMonitorIterator.next();
            sourceLocale = Locale.makeLocale(options.getSource());
            targetLocale = Locale.makeLocale(options.getTarget());
            qtPseudoTranslateNonTxlfFiles(param, sourceFilePaths, options, pseudoTranslateXliffErrorReports,
                    allignErrorReport, xliffCreationErrorReport, sourceLocale, targetLocale, monitor);
        }
    }

    /**
     * Txlf branch: sorts the files into those with and without translated segments and either
     * stops to ask the user or pseudotranslates all of them.
     */
    private void qtPseudoTranslateXliffFiles(QtPseudoTranslateParameter param, ProcessMonitor monitor,
            ObjectHolder<PseudotranslateFiles> filesWithAndWithoutTranslation,
            ObjectHolder<Boolean> xliffPseudotranslationFinished,
            List<AnalyzerErrorReport> pseudoTranslateXliffErrorReports, Map<String, String> validXliffFiles) {
        monitor.message(PROCESS_TXLF_FILES_MONITOR_VIEWABLE);

        filesWithAndWithoutTranslation.setObject(separateFiles(validXliffFiles));
        // With at least one translated txlf and no force flag, the flag is set to false and
        // nothing is pseudotranslated. The caller then shows the selection dialog.
        if (!filesWithAndWithoutTranslation.getObject().getXliffsWithTranslation().isEmpty()
                && !param.isForcePseudoTranslate()) {
            xliffPseudotranslationFinished.setObject(false);
        } else {
            closeDialogFilesWithTranslation(param);
            // When forced, or when no file has translation, every txlf in the map is processed,
            // including already translated ones.
            List<String> xliffPaths = new ArrayList<>(validXliffFiles.values());
            pseudoTranslateXliffFiles(xliffPaths, monitor.getSubMonitor(), pseudoTranslateXliffErrorReports);
        }
        if (monitor.isAborted()) {
            throw new ProcessCancelledException();
        }
        monitor.finished();
    }

    /**
     * Opens each txlf uninitialized to read its translated segment count; more than zero puts it
     * in the "with translation" group under its file id.
     */
    private PseudotranslateFiles separateFiles(Map<String, String> validFiles) {
        PseudotranslateFiles filesWithAndWithoutTranslation = new PseudotranslateFiles();
        List<String> invalidXliffs = new ArrayList<>();
        for (Map.Entry<String, String> xliffFile : validFiles.entrySet()) {
            String id = xliffFile.getKey();
            String path = xliffFile.getValue();
            try {
                Bilingment document = getXliffFileOpenerService().openUninitializedDocument(path);
                int translatedSegs = document.getTranslatedSegmentCount();
                if (translatedSegs > 0) {
                    filesWithAndWithoutTranslation.addXliffWithTranslation(id, path);
                } else {
                    filesWithAndWithoutTranslation.addXliffWithoutTranslation(id, path);
                }
                document.dispose();
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
                invalidXliffs.add(path);
            }
        }
        if (!invalidXliffs.isEmpty()) {
            throw new ActionServiceException(INVALID_FILES_VIEWABLE + StringUtils.join(invalidXliffs, "; "), true);
        }
        return filesWithAndWithoutTranslation;
    }

    private synchronized void setAnalyzerCleanService(AnalyzerCleanService analyzerCleanService) {
        _analyzerCleanService = analyzerCleanService;
    }

    private synchronized void setAnalyzerLeverageService(AnalyzerLeverageService analyzerLeverageService) {
        _analyzerLeverageService = analyzerLeverageService;
    }

    private synchronized void setAnalyzerPseudotranslateService(
            AnalyzerPseudoTranslateService analyzerPseudotranslateService) {
        _analyzerPseudotranslateService = analyzerPseudotranslateService;
    }

    private void setSourceContentChecker(SourceContentChecker sourceContentChecker) {
        _sourceContentChecker = sourceContentChecker;
    }

    private synchronized void setXliffFileCreator(XliffFileCreator xliffFileCreator) {
        _xliffFileCreator = xliffFileCreator;
    }

    private void setXliffFileOpenerService(XliffFileOpenerService xliffFileOpenerService) {
        _xliffFileOpenerService = xliffFileOpenerService;
    }

    private synchronized void setXliffRegistryService(OpenedXliffRegistryService xliffRegistryService) {
        _xliffRegistryService = xliffRegistryService;
    }

    /**
     * Reads the "actions start as background" preference on every call. The executor type and the
     * dispatcher type are both derived from it when they are requested.
     */
    private boolean shouldRunActionInBackground() {
        GeneralPreferencesConfigurationItem genPrefItem = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(GeneralPreferencesConfigurationItem.class);
        return genPrefItem.isActionsStartAsBackground();
    }

    /**
     * Shows the selection dialog with both file groups and the question flag. A background run
     * cannot open a dialog, so the content is stored as a pending item and a notification links to
     * it. In the foreground the dialog is opened first and then filled.
     */
    private void showFilesWithTranslation(ProgressActionData progressActionData, QtPseudoTranslateParameter param,
            PseudotranslateFiles filesWithAndWithoutTranslation) {
        InitDialogData initDialogData = param.getInitDialogData();
        Map<String, Object> dialogContentMap = new HashMap<>();
        dialogContentMap.put("message", SELECT_TXLF_TO_PSEUDOTRANSLATE_VIEWABLE);
        dialogContentMap.put("question", Boolean.TRUE);
        dialogContentMap.put(FILES_WITHOUT_TRANSLATION, filesWithAndWithoutTranslation.getXliffsWithoutTranslation());
        dialogContentMap.put(FILES_WITH_TRANSLATION, filesWithAndWithoutTranslation.getXliffsWithTranslation());
        dialogContentMap.put("display", Boolean.TRUE);
        if (isBackgroundExecution(progressActionData)) {
            String pendingId = preparePendingItem(initDialogData, dialogContentMap);
            showFilesWithTranslationNotification(pendingId);
        } else {
            WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
            atomicOpenDialog(dialog, initDialogData);
            atomicUpdateDialog(dialog, dialogContentMap, initDialogData);
        }
    }

    /**
     * The notification has two fragments: the prompt text, and a link carrying the pending id and
     * the CONTROLLER request type that leads back to the stored dialog.
     */
    private void showFilesWithTranslationNotification(String pendingId) {
        List<Object> message = new ArrayList<>();
        Map<String, String> messageFragment1 = new HashMap<>();
        messageFragment1.put("type", "text");
        messageFragment1.put("content", SELECT_TXLF_TO_PSEUDOTRANSLATE_VIEWABLE);
        message.add(messageFragment1);
        Map<String, String> messageFragment2 = new HashMap<>();
        messageFragment2.put("type", "link");
        messageFragment2.put("content", TXLF_FILES_WITH_TRANSLATION_NOTIFICATION_VIEWABLE);
        messageFragment2.put("pendingId", pendingId);
        messageFragment2.put("requestType", ExecutorCallType.CONTROLLER.name());
        message.add(messageFragment2);
        Notifier notifier = getWuiElementHolder().getElement(Notifier.class);
        notifier.setNotificationType(NotificationType.SUCCESS_NOTIFICATION);
        notifier.setMessage(message);
        notifier.setTitle(PSEUDOTRANSLATE_FINISHED_TITLE_VIEWABLE);
        createState(notifier);
    }

    /**
     * In the background the outcome goes to a notification. In the foreground an info dialog is
     * used when there are no errors, and an error dialog listing every file error otherwise.
     */
    private void showPseudotranslateFinished(boolean xliffPseudotranslationFinished,
            boolean sourcePseudotranslationFinished, boolean sourcePseudotranslationSkipped,
            AnalyzerErrorReport sumErrorReport, ProgressActionData progressActionData) {
        if (isBackgroundExecution(progressActionData)) {
            showPseudotranslationFinishedNotification(xliffPseudotranslationFinished, sourcePseudotranslationFinished,
                    sourcePseudotranslationSkipped, sumErrorReport);
        } else if (sumErrorReport.getErrorReports().isEmpty()) {
            String pseudotranslationFinishedMessage = preparePseudotranslationFinishedMessage(
                    xliffPseudotranslationFinished, sourcePseudotranslationFinished, sourcePseudotranslationSkipped);

            displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.INFO,
                    PSEUDOTRANSLATE_FINISHED_TITLE_VIEWABLE, pseudotranslationFinishedMessage);
        } else {
            displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.ERROR,
                    PSEUDOTRANSLATE_FINISHED_TITLE_VIEWABLE, prepareErrorMessage(sumErrorReport));
        }
    }

    /**
     * Without errors the notification gets the flag-based text as a success notification; with
     * errors it gets the joined error text as an editor alert.
     */
    private void showPseudotranslationFinishedNotification(boolean xliffPseudotranslationFinished,
            boolean sourcePseudotranslationFinished, boolean sourcePseudotranslationSkipped,
            AnalyzerErrorReport sumErrorReport) {
        String notificationText;
        NotificationType notificationType;

        if (sumErrorReport.getErrorReports().isEmpty()) {
            notificationText = preparePseudotranslationFinishedMessage(xliffPseudotranslationFinished,
                    sourcePseudotranslationFinished, sourcePseudotranslationSkipped);
            notificationType = NotificationType.SUCCESS_NOTIFICATION;
        } else {
            notificationText = prepareErrorMessage(sumErrorReport);
            notificationType = NotificationType.EDITOR_ALERT;
        }

        List<Object> message = new ArrayList<>();
        Map<String, String> messageFragment1 = new HashMap<>();
        messageFragment1.put("type", "text");
        messageFragment1.put("content", notificationText);
        message.add(messageFragment1);
        Notifier notifier = getWuiElementHolder().getElement(Notifier.class);
        notifier.setTitle(PSEUDOTRANSLATE_FINISHED_TITLE_VIEWABLE);
        notifier.setMessage(message);
        notifier.setNotificationType(notificationType);
        createState(notifier);
    }

    /**
     * Each add method stores the given instance, replacing any earlier one. The matching remove
     * method clears the field only when an equal instance is passed; a null argument throws
     * NullPointerException in the equals call.
     */
    protected void addAnalyzerCleanService(AnalyzerCleanService service) {
        setAnalyzerCleanService(service);
    }

    protected void addAnalyzerLeverageService(AnalyzerLeverageService service) {
        setAnalyzerLeverageService(service);
    }

    protected void addAnalyzerPseudoTranslateService(AnalyzerPseudoTranslateService analyzerPseudotranslateService) {
        setAnalyzerPseudotranslateService(analyzerPseudotranslateService);
    }

    protected void addOpenedXliffRegistryService(OpenedXliffRegistryService service) {
        setXliffRegistryService(service);
    }

    protected void addSourceContentChecker(SourceContentChecker service) {
        setSourceContentChecker(service);
    }

    protected void addXliffFileCreator(XliffFileCreator creator) {
        setXliffFileCreator(creator);
    }

    protected void addXliffFileOpenerService(XliffFileOpenerService service) {
        setXliffFileOpenerService(service);
    }

    /**
     * Checks run in order: null ids, empty selection, null options, then dialog data. Only the
     * empty selection gives a viewable message.
     */
    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        QtPseudoTranslateParameter param = (QtPseudoTranslateParameter) parameter;
        if (param.getFileIds() == null) {
            throw new ActionServiceException(NULL_PARAMETER_FILE_IDS);
        }
        if (param.getFileIds().isEmpty()) {
            throw new ActionServiceException(SELECT_AT_LEAST_ONE_FILE_VIEWABLE, true);
        }
        QtPseudoTranslateOptions options = param.getPseudoTranslateOptions();
        if (options == null) {
            throw new ActionServiceException(NULL_PSEUDO_TRANSLATE_OPTIONS);
        }

        // Dialog data is needed for the translation-selection dialog. A forced run does not ask
        // again, so it may go without it.
        if (param.getInitDialogData() == null && !param.isForcePseudoTranslate()) {
            throw new ActionServiceException(NULL_PARAMETER_INIT_DIALOG_DATA);
        }
    }

    /**
     * Background runs are queued, while foreground runs execute immediately and are dispatched on
     * the main channel.
     */
    @Override
    protected ActionExecutorType getActionExecutorType() {
        return shouldRunActionInBackground() ? ActionExecutorType.QUEUED : ActionExecutorType.IMMEDIATE;
    }

    @Override
    protected JsDispatcherType getDispatcherType() {
        return shouldRunActionInBackground() ? JsDispatcherType.BACKGROUND : JsDispatcherType.MAIN;
    }

    /**
     * A foreground run may always be moved to the background. The show methods check
     * isBackgroundExecution at the end, not the preference, to choose between dialog and
     * notification.
     */
    @Override
    protected boolean isContinueInBackgroundAvailable() {
        return true;
    }

    /**
     * Resolves every selected id through the pseudotranslate card's file grid and sorts the files
     * by kind. Non-txlf parameters are checked only when no txlf is present, and then the whole
     * run is delegated.
     */
    @Override
    protected void longProcess(ProgressActionData data) throws ActionServiceException {
        QtPseudoTranslateParameter param = (QtPseudoTranslateParameter) data.getActionParam();
        ProcessMonitor monitor = createDefaultProcessMonitor(data);
        notifyStart(data);

        List<String> fileIds = param.getFileIds();
        QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();
        PseudotranslateCard pseudotranslateCard = qtCardsHolder.getQtCard(PseudotranslateCard.class);

        Map<String, String> xliffFiles = new HashMap<>();
        Map<LocalePair, List<String>> xmlFiles = new HashMap<>();
        List<String> sourceFilePaths = new ArrayList<>();
        for (String fileId : fileIds) {
            FileInfo fileInfo = pseudotranslateCard.getFileGrid().getFileInfo(fileId).getFileInfo();
            String path = fileInfo.getPath().toString();
            if (fileInfo instanceof XmlFileInfo xmlFileInfo) {
                // Txlf documents are recognized by an exact match on the display file type and
                // stored by file id. Any other XmlFileInfo is grouped by its own source and target
                // locales.
                if (xmlFileInfo.getDisplayFileType().equals("WF TXLF Document (*.txlf)")) {
                    xliffFiles.put(fileId, path);
                } else {
                    LocalePair localePair = new LocalePair(xmlFileInfo.getSourceLocale(), xmlFileInfo.getTargetLocale());
                    xmlFiles.computeIfAbsent(localePair, k -> new ArrayList<>());
                    xmlFiles.get(localePair).add(path);
                }
            } else if (fileInfo instanceof SourceFileInfo) {
                sourceFilePaths.add(path);
            }
        }

        QtPseudoTranslateOptions options = param.getPseudoTranslateOptions();
        // Same condition as in qtPseudoTranslateFiles, so the locale and output-directory checks
        // run exactly when the non-txlf branch will run.
        if (xliffFiles.isEmpty() && (!sourceFilePaths.isEmpty() || !xmlFiles.isEmpty())) {
            checkParametersForNonTxlfFiles(param, options, sourceFilePaths, xmlFiles);
        }

        qtPseudoTranslateFiles(data, param, monitor, xliffFiles, sourceFilePaths, xmlFiles, options);
        if (monitor.isAborted()) {
            throw new ProcessCancelledException();
        }
        monitor.finished();
    }

    protected void removeAnalyzerCleanService(AnalyzerCleanService service) {
        if (service.equals(getAnalyzerCleanService())) {
            setAnalyzerCleanService(null);
        }
    }

    protected void removeAnalyzerLeverageService(AnalyzerLeverageService service) {
        if (service.equals(getAnalyzerLeverageService())) {
            setAnalyzerLeverageService(null);
        }
    }

    protected void removeAnalyzerPseudoTranslateService(
            AnalyzerPseudoTranslateService analyzerPseudotranslateService) {
        if (analyzerPseudotranslateService.equals(getAnalyzerPseudotranslateService())) {
            setAnalyzerPseudotranslateService(null);
        }
    }

    protected void removeOpenedXliffRegistryService(OpenedXliffRegistryService service) {
        if (service.equals(getXliffRegistryService())) {
            setXliffRegistryService(null);
        }
    }

    protected void removeSourceContentChecker(SourceContentChecker service) {
        if (service.equals(getSourceContentChecker())) {
            setSourceContentChecker(null);
        }
    }

    protected void removeXliffFileCreator(XliffFileCreator creator) {
        if (creator.equals(getXliffFileCreator())) {
            setXliffFileCreator(null);
        }
    }

    protected void removeXliffFileOpenerService(XliffFileOpenerService service) {
        if (service.equals(getXliffFileOpenerService())) {
            setXliffFileOpenerService(null);
        }
    }

}
