/*
 * Runs the quick-tools cleanup on XLIFF files picked in the cleanup card's grid: depending on the
 * cleanup mode it updates translation memories from them, writes translated target files, or does
 * both. longProcess resolves file and TM ids, groups the files by source/target locale pair,
 * matches TMs to each pair, and checks source files and TMs before any work starts. Each locale
 * pair then gets its own sub-monitor, its own CleanupConfiguration and one AnalyzerCleanService
 * call. The results are merged into reports, a dialog or a background notification. Services
 * arrive through the add/remove hooks and live in synchronized fields, and sourceFilePerTxlfMap,
 * filled during the checks, is read later when target paths are built.
 */
package org.brarimex.editor.quicktools.action;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.commons.ActionExecutorType;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.commons.utils.LocalePair;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.editor.name.NameCreator;
import org.brarimex.editor.name.UniqueNameGenerator;
import org.brarimex.editor.name.creator.DirNameCreator;
import org.brarimex.editor.name.matcher.SimpleNameMatcher;
import org.brarimex.editor.preferences.services.items.GeneralPreferencesConfigurationItem;
import org.brarimex.editor.project.analyzer.services.AnalyzerCleanService;
import org.brarimex.editor.project.analyzer.services.AnalyzerErrorReport;
import org.brarimex.editor.project.analyzer.services.AnalyzerServiceException;
import org.brarimex.editor.project.analyzer.services.CleanupConfiguration;
import org.brarimex.editor.project.analyzer.services.CleanupModeEnum;
import org.brarimex.editor.project.analyzer.services.CleanupResultHolder;
import org.brarimex.editor.project.analyzer.services.FileReport;
import org.brarimex.editor.project.analyzer.services.TmCleanupOptionEnum;
import org.brarimex.editor.project.analyzer.services.Triplet;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.report.services.commons.ReportFileType;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.quicktools.cards.CleanupCard;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.files.cleanup.SourceFileData;
import org.brarimex.editor.quicktools.grids.FileGridExchanger;
import org.brarimex.editor.quicktools.services.items.QtTmConfigurationItem;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.tm.services.GlTmConnectionDescriptor;
import org.brarimex.editor.tm.services.HttpTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmLocaleAcceptanceLevelDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmRestrictionsService;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.tm.services.TmUrlHelper;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.NotificationType;
import org.brarimex.editor.wui.elements.Notifier;
import org.brarimex.editor.wui.elements.QtCleanupElement;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.services.JsDispatcherType;
import org.brarimex.editor.xliff.commons.saver.NonSourceBasedDatatypes;
import org.brarimex.editor.xliff.commons.services.XliffRegistryService;
import org.brarimex.editor.xliff.services.OpenedXliffRegistryService;
import org.brarimex.editor.xliff.services.operator.XliffFileOpenerService;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.configuration.attributes.FilenameValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtCleanupAction extends AbstractWuiAction {

    /**
     * Label handed to monitor.started when longProcess begins, so it is the first text the
     * progress display shows.
     */
    private static final String CLEANING_FILES_VIEWABLE = Messages
	    .getString("QtCleanupAction.7"); //$NON-NLS-1$
    private static final Logger LOG = LoggerFactory
	    .getLogger(QtCleanupAction.class);
    private static final String PLACE_SOURCE_FILES_NEXT_TO_TXLF_MESSAGE_VIEWABLE = Messages
	    .getString("QtCleanupAction.25"); //$NON-NLS-1$
    private static final String TM_UPDATE_REPORT_TITLE_VIEWABLE = Messages
	    .getString("QtCleanupAction.23"); //$NON-NLS-1$

    protected static final String ADD_ATTRIBUTE_VIEWABLE = Messages
	    .getString("QtCleanupAction.1"); //$NON-NLS-1$
    /**
     * Filled with the raw report type string that failed ReportFileType.isValid in checkParameter;
     * not localized because it is thrown as a non-viewable exception.
     */
    protected static final String BAD_REPORT_TYPE = "Bad report type: %s"; //$NON-NLS-1$
    protected static final String CREATE_TRANSLATED_FILES_ERROR_OCCURED_VIEWABLE = Messages
	    .getString("QtCleanupAction.21"); //$NON-NLS-1$
    protected static final String CREATE_TRANSLATED_FILES_ERROR_TITLE_VIEWABLE = Messages
	    .getString("QtCleanupAction.24"); //$NON-NLS-1$
    protected static final String CREATE_TRANSLATED_FILES_FINISHED_SUCESSFULLY_VIEWABLE = Messages
	    .getString("QtCleanupAction.8"); //$NON-NLS-1$
    protected static final String FILE_CONTENT_ERROR_VIEWABLE = Messages
	    .getString("QtCleanupAction.11"); //$NON-NLS-1$
    protected static final String FILE_DOESNT_EXIST_VIEWABLE = Messages
	    .getString("QtCleanupAction.12"); //$NON-NLS-1$
    protected static final String FILE_ERROR_HEADER_VIEWABLE = Messages
	    .getString("QtCleanupAction.14"); //$NON-NLS-1$
    protected static final String INVALID_REPORT_LOC_VIEWABLE = Messages
	    .getString("QtCleanupAction.10"); //$NON-NLS-1$
    /**
     * Non-viewable message thrown by checkParameter when the storing type is invalid and the mode
     * is not TM_UPDATE.
     */
    protected static final String INVALID_TXLF_STORING_OPTION = "Invalid txlf storing location option"; //$NON-NLS-1$
    protected static final String NO_SELECTED_TM_UPDATE_TYPE = "CleanupType is invalid or null!"; //$NON-NLS-1$
    protected static final String NO_TMS_SELECTED_FOR_UPDATE_VIEWABLE = Messages
	    .getString("QtCleanupAction.5"); //$NON-NLS-1$
    protected static final String NO_TXLF_FILE_SELECTED_VIEWABLE = Messages
	    .getString("QtCleanupAction.9"); //$NON-NLS-1$
    protected static final String NOTIFICATION_UPDATE_AND_CREATE_FINISHED_SUCCESSFULLY_VIEWABLE = Messages
	    .getString("QtCleanupAction.18"); //$NON-NLS-1$
    protected static final String NOTIFICATION_VIEW_REPORT_HYPERLINK_VIEWABLE = Messages
	    .getString("QtCleanupAction.19"); //$NON-NLS-1$
    protected static final String NULL_CLEANUP_OPTS = "Null parameter: cleanupOpts"; //$NON-NLS-1$
    protected static final String NULL_FILES = "Null parameter: fileIds"; //$NON-NLS-1$
    protected static final String NULL_PATH = "Null path"; //$NON-NLS-1$
    protected static final String NULL_TM_IDS = "Null parameter: tmIds"; //$NON-NLS-1$
    protected static final String OPENED_FILE_VIEWABLE = Messages
	    .getString("QtCleanupAction.16"); //$NON-NLS-1$
    /**
     * Passed to createTempFile together with the user temp dir name, so every REPORT_ONLY report
     * for a run is created through the same temp location.
     */
    protected static final String OPENING_REPORTS = "openingReports"; //$NON-NLS-1$
    /**
     * Formatted with the source and target locale codes, so codes "en" and "de" give "_en_de",
     * which provideReportPath hands to appendSufixBeforeExtension for the per-pair report name.
     */
    protected static final String REPORT_FILENAME_PER_LOCALE_DIRECTION_FORMAT = "_%s_%s"; //$NON-NLS-1$
    protected static final String REPORT_LABEL_FORMAT_VIEWABLE = Messages
	    .getString("QtCleanupAction.22"); //$NON-NLS-1$
    protected static final String REPORT_LOCATION_MUST_BE_SPECIFIED_VIEWABLE = Messages
	    .getString("QtCleanupAction.13"); //$NON-NLS-1$
    protected static final String SELECT_TMS_OR_CREATE_TRANSLATED_FILES_VIEWABLE = Messages
	    .getString("QtCleanupAction.4"); //$NON-NLS-1$
    protected static final String SOURCE_TARGET_NOT_SPECIFIED = "source and target must be specified"; //$NON-NLS-1$
    protected static final String TEMP_FILE_ERROR_VIEWABLE = Messages
	    .getString("QtCleanupAction.2"); //$NON-NLS-1$
    protected static final String TM_UPDATE_ERROR_OCCURRED_VIEWABLE = Messages
	    .getString("QtCleanupAction.15"); //$NON-NLS-1$
    protected static final String TM_UPDATE_ERROR_TITLE_VIEWABLE = Messages
	    .getString("QtCleanupAction.17"); //$NON-NLS-1$
    protected static final String TM_UPDATE_FINISHED_SUCESSFULLY_VIEWABLE = Messages
	    .getString("QtCleanupAction.20"); //$NON-NLS-1$
    protected static final String USE_ONE_GLTM_WARNING_VIEWABLE = Messages
	    .getString("QtCleanupAction.3"); //$NON-NLS-1$

    /**
     * Each service field is null until its add hook runs and is reset to null by the matching
     * remove hook, and all but the XLIFF opener are read and written through synchronized
     * accessors.
     */
    private AnalyzerCleanService _analyzerCleanService;

    private AppResourcesService _appResourcesService;

    private OpenedXliffRegistryService _openedXliffRegistryService;

    /**
     * Shared matcher used by provideXliffPath for file names; generateNewDirPath builds a fresh
     * SimpleNameMatcher on each call instead of using this one.
     */
    private final SimpleNameMatcher _simpleNameMatcher;

    private TmRestrictionsService _tmRestrictionsService;

    private TmService _tmService;

    /**
     * One generator per action instance, used both for target file names in provideXliffPath and
     * for new directory names in generateNewDirPath.
     */
    private final UniqueNameGenerator _uniqueNameGenerator = new UniqueNameGenerator();

    private XliffFileOpenerService _xliffFileOpenerService;

    private XliffRegistryService _xliffRegistryService;

    public QtCleanupAction() {
	_simpleNameMatcher = new SimpleNameMatcher();
    }

    /**
     * The casts to QtCleanupParameter in checkParameter, longProcess and
     * proceedSingleLanguagePairCleanup depend on the base class supplying a parameter of the class
     * returned here.
     */
    @Override
    public Class<?> getParameterClass() {
	return QtCleanupParameter.class;
    }

    /**
     * Appends the absolute path of every immediate subdirectory of dirPath and ignores plain
     * files. listFiles returns null when dirPath is not a readable directory, in which case
     * nothing is added and the search simply has no children to follow there.
     */
    private void addChildDirectoriesToQueue(
	    final Queue<String> childDirectoriesPathQueue,
	    final String dirPath) {
	File[] files = new File(dirPath).listFiles();
	if (files != null) {
	    for (File file : files) {
		if (file.isDirectory()) {
		    childDirectoriesPathQueue.add(file.getAbsolutePath());
		}
	    }
	}
    }

    /**
     * Opens every descriptor in list order with the connect flag set, stopping at the first
     * TmServiceException. It shows at most one error dialog and returns true only when every
     * descriptor opened; an empty list returns true without opening anything.
     */
    private boolean checkConnectionToTms(final ProgressActionData data,
	    final List<TmConnectionDescriptor> tmDescriptors,
	    ProcessMonitor monitor) {
	ObjectHolder<String> errorMessage = new ObjectHolder<String>();
	boolean errorFound = false;
	boolean connectInd = true;
	for (TmConnectionDescriptor tmDescriptor : tmDescriptors) {
	    try {

		// The TM options item is re-read from the default configuration holder on every iteration
		// and passed along to openDescriptor.
		TmOptionsConfigurationItem tmOptionsItem = ContextHolder
			.getContext().getProjectManager()
			.getDefaultConfigurationItemHolder()
			.getProjectConfigurationItem(
				TmOptionsConfigurationItem.class);
		getTmService().openDescriptor(tmDescriptor, connectInd, monitor,
			tmOptionsItem);
	    } catch (TmServiceException e) {
		LOG.error(e.getMessage(), e);
		// A viewable exception shows its own message; otherwise the user sees a generic localized
		// prefix followed by the TM's symbolic name, and the full exception goes only to the log.
		errorMessage.setObject(e.isViewable() ? e.getMessage()
			: Messages.getString("QtCleanupAction.0") //$NON-NLS-1$
				+ tmDescriptor.getSymbolicName());
		errorFound = true;
		break;
	    }
	}
	if (errorFound) {
	    displaySimpleMessage(data, WuiMessageDialogParam.DialogType.ERROR,
		    WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
		    errorMessage.getObject());
	}
	return !errorFound;
    }

    /**
     * Validates the files of one locale pair before their documents are opened. An empty path
     * throws a non-viewable error and a missing file throws a viewable one at once, so checking
     * stops at the first such file. Files open in the editor are instead collected across the
     * whole list and reported together in one message.
     */
    private void checkFiles(final List<XmlFileInfo> files) {
	StringBuilder openedXliffFilesMessage = new StringBuilder();
	for (XmlFileInfo fileInfo : files) {
	    String filePath = fileInfo.getPath().toString();
	    if (StringUtils.isEmpty(filePath)) {
		throw new ActionServiceException(NULL_PATH);
	    } else {
		if (!new File(filePath).exists()) {
		    throw new ActionServiceException(String
			    .format(FILE_DOESNT_EXIST_VIEWABLE, filePath), true);
		}
	    }
	    if (getOpenedXliffRegistryService().isOpened(filePath)) {
		// Only the file name is shown, with names joined as "a.txlf<br/>b.txlf<br/>" because the
		// message is rendered as HTML.
		openedXliffFilesMessage.append(FilenameUtils.getName(filePath));
		openedXliffFilesMessage.append("<br/>"); //$NON-NLS-1$
	    }
	}
	if (StringUtils.isNotEmpty(openedXliffFilesMessage.toString())) {
	    throw new ActionServiceException(
		    String.format(OPENED_FILE_VIEWABLE,
			    openedXliffFilesMessage.toString()),
		    true);
	}
    }

    /**
     * Breadth-first search for sourceFileName: each call checks every directory in the queue,
     * collecting the children of those that lack the file, then recurses on the next level. For
     * example, starting from /p it tries /p/x.docx, then /p/a/x.docx and /p/b/x.docx, and so on.
     * The first hit in queue order wins; null means the whole tree was searched without a match.
     * Recursion depth equals the depth of the directory tree.
     */
    private String checkForSourceFilesInsideRootDirectoryRecursively(
	    String sourceFileName, Queue<String> directoryPathsQueue,
	    ProcessMonitor monitor) {
	String sourceFilePath = null;
	Queue<String> childDirectoriesPathQueue = new LinkedList<>();
	// The break leaves the remaining directories of this level unchecked and their children
	// uncollected, since the file has already been found.
	for (String dirPath : directoryPathsQueue) {
	    File sourceFile = new File(dirPath, sourceFileName);

	    if (sourceFile.exists()) {
		sourceFilePath = sourceFile.getAbsolutePath();
		break;
	    } else {
		addChildDirectoriesToQueue(childDirectoriesPathQueue, dirPath);
	    }
	}
	// Cancellation is checked once per directory level, so aborting a deep scan throws
	// ProcessCancelledException before the next level is walked.
	if (monitor.isAborted()) {
	    throw new ProcessCancelledException();
	}
	if ((sourceFilePath == null) && (!childDirectoriesPathQueue.isEmpty())) {
	    sourceFilePath = checkForSourceFilesInsideRootDirectoryRecursively(
		    sourceFileName, childDirectoriesPathQueue, monitor);
	}
	return sourceFilePath;
    }

    /**
     * Counts GlTm descriptors separately for each locale pair; more than one in any pair shows a
     * warning dialog and returns false. For example, a pair en→de matched by two GlTm TMs and one
     * other TM counts 2 and fails. Although shown as a warning, the false result stops the run
     * through checkTmsAndTxlfFiles.
     */
    private boolean checkGlTms(
	    final Map<LocalePair, List<TmConnectionDescriptor>> tmsPerFilesLanguageDirection,
	    ProgressActionData progressActionData) {
	boolean warningFound = false;
	for (Map.Entry<LocalePair, List<TmConnectionDescriptor>> entry : tmsPerFilesLanguageDirection
		.entrySet()) {
	    int gltmsPerDirection = 0;
	    for (TmConnectionDescriptor tmConnectionDescriptor : entry
		    .getValue()) {
		if (tmConnectionDescriptor instanceof GlTmConnectionDescriptor) {
		    gltmsPerDirection++;
		}
	    }
	    if (gltmsPerDirection > 1) {
		warningFound = true;
		break;
	    }
	}
	if (warningFound) {
	    displaySimpleMessage(progressActionData,
		    WuiMessageDialogParam.DialogType.WARNING,
		    WuiMessageDialogParam.WARNING_TITLE_VIEWABLE,
		    USE_ONE_GLTM_WARNING_VIEWABLE);
	}
	return !warningFound;
    }

    /**
     * Delegates to the restrictions service with the local TM size calculator and the TM options
     * item; on failure the service leaves the text in the holder, which is shown as an error
     * dialog.
     */
    private boolean checkTmRestrictions(final ProgressActionData data,
	    final List<TmConnectionDescriptor> tmDescriptors,
	    ProcessMonitor monitor) {
	ObjectHolder<String> errorMessage = new ObjectHolder<String>();

	TmOptionsConfigurationItem tmOptionsItem = ContextHolder.getContext()
		.getProjectManager().getDefaultConfigurationItemHolder()
		.getProjectConfigurationItem(TmOptionsConfigurationItem.class);

	boolean successful = getTmRestrictionsService()
		.canWorkWithSelectedTms(tmDescriptors,
			getTmService().getLocalTmSizeCalculator(), errorMessage,
			monitor, tmOptionsItem);
	if (!successful) {

	    displaySimpleMessage(data, WuiMessageDialogParam.DialogType.ERROR,
		    WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
		    errorMessage.getObject());
	}
	return successful;
    }

    /**
     * Flattens the per-pair TM lists, so a TM that matches several pairs is checked once per pair.
     * The && chain runs restrictions, then connections, then the GlTm count and stops at the first
     * failure, so the user sees only one dialog.
     */
    private boolean checkTms(final ProgressActionData data,
	    final Map<LocalePair, List<TmConnectionDescriptor>> tmsPerFilesLanguageDirection,
	    final ProcessMonitor monitor) {
	List<TmConnectionDescriptor> tmList = new ArrayList<TmConnectionDescriptor>();
	tmsPerFilesLanguageDirection.values().forEach(tmList::addAll);
	return checkTmRestrictions(data, tmList, monitor)
		&& checkConnectionToTms(data, tmList, monitor)
		&& checkGlTms(tmsPerFilesLanguageDirection, data);
    }

    /**
     * Fills sourceFilePerTxlfMap as a side effect, and later steps read that map. Returns true
     * when something failed, which is the opposite sense of the check methods it calls.
     */
    private boolean checkTmsAndTxlfFiles(final ProgressActionData data,
	    ProcessMonitor monitor, final CleanupModeEnum cleanupMode,
	    final List<XmlFileInfo> files,
	    final Map<LocalePair, List<TmConnectionDescriptor>> tmsPerFilesLanguageDirection,
	    final Map<XmlFileInfo, String> sourceFilePerTxlfMap) {
	boolean txlfFilesErrorOccured = false;
	// Runs for every mode, including TM_UPDATE, because createFileDataList later reads a source
	// path for every file from the filled map.
	List<String> sourceFileErrorIds = populateSourceFilePerTxlfMap(monitor,
		files, sourceFilePerTxlfMap);

	// Missing source files only block the run when translated files are to be created; in
	// TM_UPDATE the ids are collected and then ignored.
	if (isCreateTranslatedFilesRequested(cleanupMode)) {
	    txlfFilesErrorOccured = displayTxlfSourceFilesExistanceErrorMessage(
		    data, txlfFilesErrorOccured, sourceFileErrorIds);
	}
	boolean tmsSucessfullyChecked = true;
	// TM checks are skipped once source-file errors were reported, so a run never shows both the
	// source-file dialog and a TM dialog.
	if (isUpdateTmRequested(cleanupMode) && (!txlfFilesErrorOccured)) {
	    tmsSucessfullyChecked = checkTms(data, tmsPerFilesLanguageDirection,
		    monitor);
	}
	return !tmsSucessfullyChecked || txlfFilesErrorOccured;
    }

    /**
     * A null or empty list means groupTMsPerFilesLanguageDirection found no TM whose locales match
     * this pair. It is called only on the two TM paths, so it ends that run with a viewable
     * message naming both locales.
     */
    private void chekcTmConnectionDescriptor(
	    final List<TmConnectionDescriptor> tmConnectionDescriptors,
	    final Locale sourceLocale, final Locale targetLocale) {
	if ((tmConnectionDescriptors == null)
		|| tmConnectionDescriptors.isEmpty()) {
	    throw new ActionServiceException(String.format(
		    NO_TMS_SELECTED_FOR_UPDATE_VIEWABLE,
		    sourceLocale.toString(), targetLocale.toString()), true);
	}
    }

    /**
     * Builds one Triplet (opened document, source path, target path) per file of a single pair.
     * The roots map lives for this call only, so files from the same root or folder in one pair
     * share one generated directory. Each opened document is released by disposeDocuments in the
     * finally block of the proceed method that consumes the list.
     */
    private List<Triplet> createFileDataList(final List<XmlFileInfo> fileInfos,
	    final QtCleanupParameter param, final Locale targetLocale,
	    final Map<XmlFileInfo, String> sourceFilePerTxlfMap) {
	List<Triplet> fileDataList = new ArrayList<Triplet>();
	String storingTypeString = param.getCleanupOptions().getStoringType();
	QtStoringUIType txlfStoringType = QtStoringUIType
		.parse(storingTypeString);
	// The suffix is "_" plus the target locale text for NEXT_TO_SOURCE and empty otherwise;
	// STRUCTURE_INSIDE_SUBFOLDER puts the locale into the directory name in provideXliffDir
	// instead.
	String suffix = getSuffix(targetLocale.toString(), txlfStoringType);
	NameCreator creator = new TargetFromXliffNameCreator(null, suffix);
	Map<String, String> roots = new HashMap<String, String>();
	for (XmlFileInfo info : fileInfos) {
	    Bilingment bilingment = getBilingment(info);
	    String sourceFilePath = sourceFilePerTxlfMap.get(info);
	    String targetFilePath = getTargetFilePath(creator, roots, info,
		    sourceFilePath, txlfStoringType, targetLocale.toString());
	    Triplet fileData = new Triplet(bilingment, sourceFilePath,
		    targetFilePath);
	    fileDataList.add(fileData);
	}
	return fileDataList;
    }

    /**
     * In the background the user gets a notification; in the foreground a dialog that uses the
     * same success text as both its title and its body.
     */
    private void dispalyTranslatedFilesCreatedMessage(ProgressActionData data) {
	boolean backgroundAction = isBackgroundExecution(data);
	if (backgroundAction) {
	    showTranslatedFilesCreatedNotification();
	} else {
	    displaySimpleMessage(data, WuiMessageDialogParam.DialogType.INFO,
		    CREATE_TRANSLATED_FILES_FINISHED_SUCESSFULLY_VIEWABLE,
		    CREATE_TRANSLATED_FILES_FINISHED_SUCESSFULLY_VIEWABLE);
	}
    }

    /**
     * Chooses the result display by mode. For the two TM modes the show methods only act when the
     * report type is REPORT_ONLY; other report types are written to the user's chosen location and
     * nothing is opened. CREATE_TRANSLATED_FILES ignores reportFilePaths and reportFileType.
     */
    private void displayReports(final ProgressActionData data,
	    final CleanupModeEnum cleanupMode,
	    final Map<String, String> reportFilePaths,
	    final ReportFileType reportFileType) {
	boolean backgroundExecution = isBackgroundExecution(data);
	switch (cleanupMode) {
	case TM_UPDATE:
	    showTmUpdateReport(reportFilePaths, backgroundExecution,
		    reportFileType);
	    break;
	case TM_UPDATE_AND_CREATE:
	    showCleanupReport(reportFilePaths, backgroundExecution,
		    reportFileType);
	    break;
	case CREATE_TRANSLATED_FILES:
	    dispalyTranslatedFilesCreatedMessage(data);
	    break;
	default:
	    throw new IllegalArgumentException(
		    "Unknown CleanupModeEnum type " + cleanupMode); //$NON-NLS-1$
	}
    }

    /**
     * With an empty id list the incoming flag is returned unchanged. Otherwise the ids are pushed
     * to QtCleanupElement through createState so the UI can mark those rows, then an error dialog
     * is shown.
     */
    private boolean displayTxlfSourceFilesExistanceErrorMessage(
	    ProgressActionData data, boolean txlfFilesErrorOccured,
	    List<String> sourceFileErrorIds) {
	if (!sourceFileErrorIds.isEmpty()) {
	    txlfFilesErrorOccured = true;
	    QtCleanupElement cleanupElement = getWuiElementHolder()
		    .getElement(QtCleanupElement.class);
	    cleanupElement.setSourceFileErrorIds(sourceFileErrorIds);
	    createState(cleanupElement);
	    displaySimpleMessage(data, WuiMessageDialogParam.DialogType.ERROR,
		    CREATE_TRANSLATED_FILES_ERROR_TITLE_VIEWABLE,
		    PLACE_SOURCE_FILES_NEXT_TO_TXLF_MESSAGE_VIEWABLE);
	}
	return txlfFilesErrorOccured;
    }

    /**
     * Called from the finally blocks of all three proceed methods, so documents opened in
     * createFileDataList are released after both success and failure; null documents are skipped.
     */
    private void disposeDocuments(final List<Triplet> fileDataList) {
	for (Triplet triplet : fileDataList) {
	    Bilingment document = triplet.getDocument();
	    if (document != null) {
		document.dispose(true);
	    }
	}
    }

    /**
     * Lets the generator choose a directory path under parentRoot, starting from newRootDirName
     * and varying it until it does not clash with existing entries.
     */
    private String generateNewDirPath(final File parentRoot,
	    final String newRootDirName) {
	return getUniqueNameGenerator().generatePath(parentRoot, newRootDirName,
		new SimpleNameMatcher(), new DirNameCreator());
    }

    /**
     * Places the new root beside the original one, named after the original's base name plus "_"
     * and the suffix. For example, root /work/proj with suffix "de" asks for /work/proj_de, made
     * unique by generateNewDirPath.
     */
    private String generateNewRootDir(final String targetSuffix,
	    final String originalRoot) {
	File parentRoot = new File(originalRoot).getParentFile();
	String newRootDirName = FilenameUtils.getBaseName(originalRoot) + "_" //$NON-NLS-1$
		+ targetSuffix;
	return generateNewDirPath(parentRoot, newRootDirName);
    }

    private synchronized AnalyzerCleanService getAnalyzerCleanService() {
	return _analyzerCleanService;
    }

    private synchronized AppResourcesService getAppResourcesService() {
	return _appResourcesService;
    }

    /**
     * Opens the document without initializing it; any RuntimeException from the opener becomes a
     * viewable file-content error that ends the action.
     */
    private Bilingment getBilingment(final XmlFileInfo fileInfo) {
	try {
	    return getXliffFileOpenerService()
		    .openUninitializedDocument(fileInfo.getPath().toString());
	} catch (RuntimeException e) {
	    throw new ActionServiceException(FILE_CONTENT_ERROR_VIEWABLE, e,
		    true);
	}
    }

    private synchronized OpenedXliffRegistryService getOpenedXliffRegistryService() {
	return _openedXliffRegistryService;
    }

    private ProjectManagerService getProjectManager() {
	return ContextHolder.getContext().getProjectManager();
    }

    private SimpleNameMatcher getSimpleNameMatcher() {
	return _simpleNameMatcher;
    }

    /**
     * For example, target locale text "de" with NEXT_TO_SOURCE gives "_de", which
     * TargetFromXliffNameCreator receives for the target names.
     */
    private String getSuffix(final String targetLocale,
	    final QtStoringUIType txlfStoringType) {
	return (txlfStoringType == QtStoringUIType.NEXT_TO_SOURCE) ? "_" + targetLocale : ""; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * DO_NOT_CREATE yields a null target path in the Triplet; unknown types throw
     * IllegalArgumentException rather than silently skipping the file.
     */
    private String getTargetFilePath(final NameCreator creator,
	    final Map<String, String> roots, final XmlFileInfo fileInfo,
	    final String sourceFilePath,
	    final QtStoringUIType txlfStoringType, final String targetLocale) {
	String location;
	switch (txlfStoringType) {
	case NEXT_TO_SOURCE:
	    location = getTargetPathNextToTxlf(creator, fileInfo, sourceFilePath);
	    break;
	case STRUCTURE_INSIDE_SUBFOLDER:
	    location = getTargetPathInSubstructure(creator, roots, fileInfo,
		    sourceFilePath, targetLocale);
	    break;
	case DO_NOT_CREATE:
	    location = null;
	    break;
	default:
	    throw new IllegalArgumentException("Unknown storing type " + txlfStoringType); //$NON-NLS-1$
	}
	return location;
    }

    /**
     * The extension comes from the source file path, so existing files of the source's type in the
     * target directory are what the new name must not collide with.
     */
    private String getTargetPathInSubstructure(final NameCreator creator,
	    final Map<String, String> roots, final XmlFileInfo fileInfo,
	    final String sourceFilePath, String targetLocale) {
	String xliffDir = provideXliffDir(roots, fileInfo, targetLocale);
	String filePath = fileInfo.getPath().toString();
	String extension = FilenameUtils.getExtension(sourceFilePath);
	FileNameString xliffPath = provideXliffPath(filePath, xliffDir, creator,
		extension);
	return xliffPath.toString();
    }

    /**
     * Despite the NEXT_TO_SOURCE mode calling it, the target goes into the XLIFF file's own parent
     * directory, with the name made unique there.
     */
    private String getTargetPathNextToTxlf(final NameCreator creator,
	    final XmlFileInfo fileInfo, final String sourceFilePath) {
	String filePath = fileInfo.getPath().toString();
	String parentDir = FilePathUtils.provideParentDir(filePath);
	String extension = FilenameUtils.getExtension(sourceFilePath);
	FileNameString xliffPath = provideXliffPath(filePath, parentDir, creator,
		extension);
	return xliffPath.toString();
    }

    private synchronized TmRestrictionsService getTmRestrictionsService() {
	return _tmRestrictionsService;
    }

    private synchronized TmService getTmService() {
	return _tmService;
    }

    private UniqueNameGenerator getUniqueNameGenerator() {
	return _uniqueNameGenerator;
    }

    private XliffFileOpenerService getXliffFileOpenerService() {
	return _xliffFileOpenerService;
    }

    private synchronized XliffRegistryService getXliffRegistryService() {
	return _xliffRegistryService;
    }

    /**
     * Groups files by their source and target locale, relying on LocalePair equality. For example,
     * files en→de, en→de and en→fr give two entries. HashMap iteration order then decides the
     * order in which pairs are processed.
     */
    private Map<LocalePair, List<XmlFileInfo>> groupFilesPerLanguageDirection(
	    List<XmlFileInfo> txlfs) {
	Map<LocalePair, List<XmlFileInfo>> filesPerLanguageDirection = new HashMap<LocalePair, List<XmlFileInfo>>();
	for (XmlFileInfo txlf : txlfs) {
	    Locale sourceLocale = txlf.getSourceLocale();
	    Locale targetLocale = txlf.getTargetLocale();
	    LocalePair languageDirection = new LocalePair(sourceLocale,
		    targetLocale);
	    List<XmlFileInfo> singleLanguageDirectionFiles = filesPerLanguageDirection
		    .computeIfAbsent(languageDirection,
			    k -> new ArrayList<XmlFileInfo>());
	    singleLanguageDirectionFiles.add(txlf);
	}
	return filesPerLanguageDirection;
    }

    /**
     * For every file pair, every TM whose locales pass doublePairLocalesMatchCheck is added, so
     * one TM may land under several pairs. A pair with no matching TM gets no key at all, and
     * later lookups for it return null.
     */
    private Map<LocalePair, List<TmConnectionDescriptor>> groupTMsPerFilesLanguageDirection(
	    List<TmConnectionDescriptor> tmConnectionDescriptors,
	    Map<LocalePair, List<XmlFileInfo>> txlfsPerLanguageDirection) {
	ProjectLocalesChecker localesChecker = new ProjectLocalesChecker();
	Map<LocalePair, List<TmConnectionDescriptor>> tmsPerLanguageDirection = new HashMap<LocalePair, List<TmConnectionDescriptor>>();
	for (LocalePair txlfLocalePair : txlfsPerLanguageDirection.keySet()) {
	    Locale txlfSource = txlfLocalePair.getSourceLocale();
	    Locale txlfTarget = txlfLocalePair.getTargetLocale();
	    for (TmConnectionDescriptor descriptor : tmConnectionDescriptors) {
		Locale tmSourceLocale = descriptor.getSourceLocale();
		Locale tmTargetLocale = descriptor.getTargetLocale();
		if (localesChecker.doublePairLocalesMatchCheck(txlfSource,
			tmSourceLocale, txlfTarget, tmTargetLocale)) {
		    List<TmConnectionDescriptor> tmDescriptorsList = tmsPerLanguageDirection
			    .computeIfAbsent(txlfLocalePair,
				    key -> new ArrayList<TmConnectionDescriptor>());
		    tmDescriptorsList.add(descriptor);
		}
	    }
	}
	return tmsPerLanguageDirection;
    }

    /**
     * TM_UPDATE_AND_CREATE counts as both a create request and, in isUpdateTmRequested, a TM
     * update request.
     */
    private boolean isCreateTranslatedFilesRequested(
	    final CleanupModeEnum cleanupMode) {
	return (cleanupMode == CleanupModeEnum.CREATE_TRANSLATED_FILES)
		|| (cleanupMode == CleanupModeEnum.TM_UPDATE_AND_CREATE);
    }

    private boolean isUpdateTmRequested(final CleanupModeEnum cleanupMode) {
	return (cleanupMode == CleanupModeEnum.TM_UPDATE)
		|| (cleanupMode == CleanupModeEnum.TM_UPDATE_AND_CREATE);
    }

    /**
     * Concatenates with no separator; each part from transformErrorMessages already ends in
     * "<br/>".
     */
    private String mergeErrorMessages(List<String> errorMessages) {
	StringBuilder resultMessage = new StringBuilder();
	for (String errorMessage : errorMessages) {
	    resultMessage.append(errorMessage);
	}
	return resultMessage.toString();
    }

    /**
     * Shows a single text fragment as an editor alert. CREATE_TRANSLATED_FILES gets the
     * create-files title, while both TM modes share the TM update title.
     */
    private void notifyErrorOccurred(final String errorMessage,
	    final CleanupModeEnum cleanupMode) {
	List<Object> message = new ArrayList<Object>();
	Map<String, String> messageFragment = new HashMap<String, String>();
	messageFragment.put("type", "text"); //$NON-NLS-1$ //$NON-NLS-2$
	messageFragment.put("content", errorMessage); //$NON-NLS-1$
	message.add(messageFragment);
	Notifier notifier = getWuiElementHolder()
		.getElement(Notifier.class);
	notifier.setNotificationType(NotificationType.EDITOR_ALERT);

	if (cleanupMode == CleanupModeEnum.CREATE_TRANSLATED_FILES) {
	    notifier.setTitle(CREATE_TRANSLATED_FILES_ERROR_TITLE_VIEWABLE);
	} else {
	    notifier.setTitle(TM_UPDATE_ERROR_TITLE_VIEWABLE);
	}
	notifier.setMessage(message);
	createState(notifier);
    }

    /**
     * Every file gets an entry in sourceFilePerTxlfMap, even when no source file was found; in
     * that case the value is null. The ids of files whose source cannot be located are returned so
     * the caller can flag them. Datatypes that do not depend on a source file skip the search and
     * keep the path recorded in the document, whether or not that file exists.
     */
    private List<String> populateSourceFilePerTxlfMap(
	    final ProcessMonitor monitor, final List<XmlFileInfo> files,
	    final Map<XmlFileInfo, String> sourceFilePerTxlfMap) {
	List<String> sourceFileErrorIds = new ArrayList<String>();
	for (XmlFileInfo info : files) {
	    String txlfFilePath = info.getPath().toString();
	    SourceFileData sourceFileData = provideSourceFileDataFromTxlf(
		    txlfFilePath);
	    String sourceFilePath = sourceFileData.getSourceFilePath();
	    // The recorded path is tried first; only when it is missing is the file name alone
	    // searched next to the XLIFF and then below the XLIFF's folder.
	    File sourceFile = new File(sourceFilePath);
	    String sourceFilename = FilenameUtils.getName(sourceFilePath);
	    String xliffDir = FilePathUtils.provideParentDir(txlfFilePath);
	    if ((!NonSourceBasedDatatypes
		    .contains(sourceFileData.getDataType()))
		    && !sourceFile.exists()) {
		// The assignments replace the recorded path, so the map receives either a located path or
		// null.
		if ((sourceFilePath = provideSourceFileNextToXliff(
			sourceFilename, xliffDir)) == null) {
		    if ((sourceFilePath = checkForSourceFilesInsideRootDirectoryRecursively(
			    sourceFilename,
			    new LinkedList<String>(
				    Arrays.asList(new String[] { xliffDir })),
			    monitor)) == null) {
			sourceFileErrorIds.add(info.getId());
		    }
		}
	    }
	    sourceFilePerTxlfMap.put(info, sourceFilePath);
	}
	return sourceFileErrorIds;
    }

    /**
     * Packages the report paths, keyed by tab title, with the cleanup-report dialog's init data
     * into a pending "loadReportDialog" item and returns the pool id. That id is later run by the
     * executor or placed in a notification link. The title is always the TM update report title,
     * in both TM modes.
     */
    private String preparePendingItem(Map<String, String> reportSummaryPaths) {
	LoadReportDialogParameter parameter = new LoadReportDialogParameter();
	parameter.setInitDialogData(getInitDialogDataCollector()
		.getInitDialogData(FrequentDialog.CLEANUP_REPORT));
	parameter.setReportPaths(reportSummaryPaths);
	parameter.setReportTitle(TM_UPDATE_REPORT_TITLE_VIEWABLE);
	PendingItemHolder item = new PendingItemHolder("loadReportDialog", //$NON-NLS-1$
		parameter, new NullPreprocessor());
	return getPendingPoolService().addPendingItem(item);
    }

    /**
     * Builds the full configuration for TM_UPDATE_AND_CREATE and calls cleanup. Per-file errors in
     * the returned report become the result's error message, while an AnalyzerServiceException
     * becomes a viewable action exception. It differs from proceedTmUpdate only in setting the
     * create-target flag and calling cleanup instead of updateTms.
     */
    private CleanupResultHolder proceedCleanup(
	    final QtCleanupParameter param, final ProcessMonitor monitor,
	    final List<TmConnectionDescriptor> tmConnectionDescriptors,
	    final LocalePair languageDirection,
	    final List<Triplet> fileDataList) {
	Locale sourceLocale = languageDirection.getSourceLocale();
	Locale targetLocale = languageDirection.getTargetLocale();
	chekcTmConnectionDescriptor(tmConnectionDescriptors, sourceLocale,
		targetLocale);
	CleanupConfiguration config = new CleanupConfiguration();
	config.setFileList(fileDataList);
	config.setSource(sourceLocale);
	config.setTarget(targetLocale);
	config.setMonitor(monitor);

	// TM
	List<String> tmPaths = provideTmPaths(tmConnectionDescriptors);
	config.setTms(tmPaths);

	// The configuration holds one cleanup password, taken from the descriptors as
	// setCleanUpPassword describes.
	setCleanUpPassword(tmConnectionDescriptors, config);

	// Report
	QtCleanupOptions options = param.getCleanupOptions();
	ReportFileType reportFileType = ReportFileType
		.parse(options.getReportType());
	String reportPath = provideReportPath(param.getReportLocation(),
		reportFileType, sourceLocale, targetLocale);
	// A report is always requested on TM paths; for REPORT_ONLY its path is a temp file produced
	// by provideReportPath.
	config.setCreateReport(true);
	config.setReportFilePath(reportPath);
	config.setReportType(reportFileType);

	// Target
	QtStoringUIType storingType = QtStoringUIType
		.parse(options.getStoringType());
	config.setCreateTarget(storingType != QtStoringUIType.DO_NOT_CREATE);

	// Options
	config.setTmOption(TmCleanupOptionEnum.parse(options.getUpdateOption()));
	if (options.isAddAttribute()) {
	    config.setProjectAttributeValue(options.getAttributes());
	}
	// The purge flag is only ever set to true here; when the option is off the configuration keeps
	// whatever default it has.
	if (options.isPurgePrivateTUs()) {
	    config.setPurgePrivateTUs(options.isPurgePrivateTUs());
	}

	config.setXliffNameAttribute(options.isAddFileNameAsAttribute());
	// writing options
	config.setWriteUneditedFuzzyMatches(options.isWriteFuzzyMatches());
	config.setWriteUneditedExactMatches(options.isWriteExactMatches());
	config.setWriteUneditedContextMatches(options.isWriteContextMatches());
	config.setWriteUneditedAutopropagatedFuzzy(
		options.isWriteUneditedAutopropagatedFuzzy());
	config.setWriteUneditedMt(options.isWriteUneditedMt());
	// advanced options
	config.setNewCleanupConfigurationEnabled(false);
	config.setWriteUneditedAligned(true);
	config.setWriteUneditedClientProvided(true);
	config.setWriteUneditedAlignedTUsWithState(new ArrayList<>());
	config.setWriteUneditedClientProvidedWithState(new ArrayList<>());
	config.setWriteCRCs(true);
	config.setWriteCRCsExceptions(new ArrayList<String>());

	// filters
	FiltersProjectConfigurationItem filterItem = provideFilterItem();
	config.setFilterItem(filterItem);

	// The acceptance levels come from the TM service and are passed as enum constant names.
	TmLocaleAcceptanceLevelDescriptor tmLocaleAcceptanceLevelDescriptor = getTmService()
		.getTmLocaleAcceptanceLevelDescriptor();
	config.setSourceWriteLocaleAcceptance(tmLocaleAcceptanceLevelDescriptor
		.getSourceWriteLocaleAcceptance().name());
	config.setTargetWriteLocaleAcceptance(tmLocaleAcceptanceLevelDescriptor
		.getTargetWriteLocaleAcceptance().name());

	config.setFilenameValue(FilenameValue.ORIGINAL);

	CleanupResultHolder result = new CleanupResultHolder(sourceLocale,
		targetLocale, reportPath);
	try {
	    AnalyzerErrorReport errorReporter = getAnalyzerCleanService()
		    .cleanup(config);
	    if (errorReporter.errorExists()) {
		String errorMessage = transformErrorMessages(errorReporter);
		result.setErrorMessage(errorMessage);
	    }
	    return result;
	} catch (AnalyzerServiceException e) {
	    throw new ActionServiceException(TM_UPDATE_ERROR_OCCURRED_VIEWABLE,
		    e, true);
	} finally {
	    disposeDocuments(fileDataList);
	}
    }

    /**
     * Handles one locale pair: it re-checks the files, opens their documents, then dispatches on
     * the mode. Because checkFiles runs per pair, a failure in a later pair throws after earlier
     * pairs have already been processed.
     */
    private CleanupResultHolder proceedSingleLanguagePairCleanup(
	    final ProgressActionData data, final CleanupModeEnum cleanupMode,
	    final ProcessMonitor singleLanguagePairMonitor,
	    final List<XmlFileInfo> filesList,
	    final List<TmConnectionDescriptor> tmConnectionDescriptors,
	    final LocalePair languageDirection,
	    final Map<XmlFileInfo, String> sourceFilePerTxlfMap) {
	QtCleanupParameter param = (QtCleanupParameter) data.getActionParam();
	checkFiles(filesList);

	List<Triplet> fileDataList = createFileDataList(filesList, param,
		languageDirection.getTargetLocale(), sourceFilePerTxlfMap);

	CleanupResultHolder result = null;
	switch (cleanupMode) {
	case TM_UPDATE:
	    result = proceedTmUpdate(param, singleLanguagePairMonitor,
		    tmConnectionDescriptors, languageDirection, fileDataList);
	    break;
	case TM_UPDATE_AND_CREATE:
	    result = proceedCleanup(param, singleLanguagePairMonitor,
		    tmConnectionDescriptors, languageDirection, fileDataList);
	    break;
	case CREATE_TRANSLATED_FILES:
	    result = proceedTranslatedFilesCreation(param,
		    singleLanguagePairMonitor, languageDirection, fileDataList);
	    break;
	default:
	    throw new ActionServiceException(
		    String.format("Unsuported CleanupModeEnum value for %s", //$NON-NLS-1$
			    cleanupMode));
	}
	return result;
    }

    /**
     * Same configuration as proceedCleanup minus the create-target flag, sent to updateTms. The
     * result, with any per-file error text, is returned after the finally block has disposed the
     * documents.
     */
    private CleanupResultHolder proceedTmUpdate(final QtCleanupParameter param,
	    final ProcessMonitor monitor,
	    final List<TmConnectionDescriptor> tmConnectionDescriptors,
	    final LocalePair languageDirection,
	    final List<Triplet> fileDataList) {
	Locale sourceLocale = languageDirection.getSourceLocale();
	Locale targetLocale = languageDirection.getTargetLocale();
	chekcTmConnectionDescriptor(tmConnectionDescriptors, sourceLocale,
		targetLocale);
	CleanupConfiguration config = new CleanupConfiguration();
	config.setFileList(fileDataList);
	config.setSource(sourceLocale);
	config.setTarget(targetLocale);
	config.setMonitor(monitor);

	// TM
	List<String> tmPaths = provideTmPaths(tmConnectionDescriptors);
	config.setTms(tmPaths);

	setCleanUpPassword(tmConnectionDescriptors, config);

	// Report
	QtCleanupOptions options = param.getCleanupOptions();
	ReportFileType reportFileType = ReportFileType
		.parse(options.getReportType());
	String reportPath = provideReportPath(param.getReportLocation(),
		reportFileType, sourceLocale, targetLocale);
	config.setCreateReport(true);
	config.setReportFilePath(reportPath);
	config.setReportType(reportFileType);

	// Options for TM update
	config.setTmOption(TmCleanupOptionEnum.parse(options.getUpdateOption()));
	if (options.isAddAttribute()) {
	    config.setProjectAttributeValue(options.getAttributes());
	}
	if (options.isPurgePrivateTUs()) {
	    config.setPurgePrivateTUs(options.isPurgePrivateTUs());
	}
	config.setXliffNameAttribute(options.isAddFileNameAsAttribute());

	// writing options
	config.setWriteUneditedFuzzyMatches(options.isWriteFuzzyMatches());
	config.setWriteUneditedExactMatches(options.isWriteExactMatches());
	config.setWriteUneditedContextMatches(options.isWriteContextMatches());
	config.setWriteUneditedAutopropagatedFuzzy(
		options.isWriteUneditedAutopropagatedFuzzy());
	config.setWriteUneditedMt(options.isWriteUneditedMt());

	// advanced options
	config.setNewCleanupConfigurationEnabled(false);
	config.setWriteUneditedAligned(true);
	config.setWriteUneditedClientProvided(true);
	config.setWriteUneditedAlignedTUsWithState(new ArrayList<>());
	config.setWriteUneditedClientProvidedWithState(new ArrayList<>());
	config.setWriteCRCs(true);
	config.setWriteCRCsExceptions(new ArrayList<String>());

	// filters
	FiltersProjectConfigurationItem filterItem = provideFilterItem();
	config.setFilterItem(filterItem);

	TmLocaleAcceptanceLevelDescriptor tmLocaleAcceptanceLevelDescriptor = getTmService()
		.getTmLocaleAcceptanceLevelDescriptor();
	config.setSourceWriteLocaleAcceptance(tmLocaleAcceptanceLevelDescriptor
		.getSourceWriteLocaleAcceptance().name());
	config.setTargetWriteLocaleAcceptance(tmLocaleAcceptanceLevelDescriptor
		.getTargetWriteLocaleAcceptance().name());
	config.setFilenameValue(FilenameValue.ORIGINAL);

	CleanupResultHolder result = new CleanupResultHolder(sourceLocale,
		targetLocale, reportPath);
	try {
	    AnalyzerErrorReport errorReporter = getAnalyzerCleanService()
		    .updateTms(config);
	    if (errorReporter.errorExists()) {
		String errorMessage = transformErrorMessages(errorReporter);
		result.setErrorMessage(errorMessage);
	    }
	} catch (AnalyzerServiceException e) {
	    throw new ActionServiceException(TM_UPDATE_ERROR_OCCURRED_VIEWABLE,
		    e, true);
	} finally {
	    disposeDocuments(fileDataList);
	}
	return result;
    }

    /**
     * Uses a minimal configuration with only files, monitor, create-target flag and filter item;
     * no locales, TMs or report are set. Failures surface only as exceptions, and the returned
     * holder carries the locales with a null report path.
     */
    private CleanupResultHolder proceedTranslatedFilesCreation(
	    final QtCleanupParameter param, final ProcessMonitor monitor,
	    final LocalePair languageDirection,
	    final List<Triplet> fileDataList) {
	Locale sourceLocale = languageDirection.getSourceLocale();
	Locale targetLocale = languageDirection.getTargetLocale();

	CleanupConfiguration config = new CleanupConfiguration();

	config.setFileList(fileDataList);
	config.setMonitor(monitor);

	// Target
	QtCleanupOptions options = param.getCleanupOptions();
	QtStoringUIType storingType = QtStoringUIType
		.parse(options.getStoringType());
	config.setCreateTarget(storingType != QtStoringUIType.DO_NOT_CREATE);

	FiltersProjectConfigurationItem filterItem = provideFilterItem();
	config.setFilterItem(filterItem);
	try {
	    getAnalyzerCleanService().createTranslatedFiles(config);
	} catch (AnalyzerServiceException e) {
	    throw new ActionServiceException(
		    CREATE_TRANSLATED_FILES_ERROR_OCCURED_VIEWABLE, e, true);
	} finally {
	    disposeDocuments(fileDataList);
	}
	return new CleanupResultHolder(sourceLocale, targetLocale, null);
    }

    /**
     * Any error in any pair suppresses every report: the merged errors are shown instead. For
     * example, two pairs where one failed produce only the error display. Successful pairs are
     * keyed by a tab title built from both locales in WordFast format.
     */
    private void processCleanupResult(final ProgressActionData data,
	    final QtCleanupParameter param, final CleanupModeEnum cleanupMode,
	    final List<CleanupResultHolder> cleanupResults) {
	QtCleanupOptions options = param.getCleanupOptions();
	ReportFileType reportFileType = ReportFileType
		.parse(options.getReportType());
	Map<String, String> reportFilePaths = new HashMap<String, String>();
	List<String> errorMessages = new ArrayList<String>();
	for (CleanupResultHolder result : cleanupResults) {
	    if (result.isErrorOccured()) {
		errorMessages.add(result.getErrorMessage());
	    } else {
		String tabTitle = String.format(REPORT_LABEL_FORMAT_VIEWABLE,
			result.getSourceLocale().toWordFastLocaleFormat(),
			result.getTargetLocale().toWordFastLocaleFormat());
		String reportFilePath = result.getReportFilePath();
		reportFilePaths.put(tabTitle, reportFilePath);
	    }
	}
	if (errorMessages.isEmpty()) {
	    displayReports(data, cleanupMode, reportFilePaths, reportFileType);
	} else {
	    showErrorMessage(data, cleanupMode, errorMessages);
	}
    }

    /**
     * Recreates the file's position under the original root inside newRoot. For example, root /r,
     * file /r/sub/a.txlf and newRoot /x/r_de give relative path "sub/a.txlf" and directory
     * /x/r_de/sub, which is created if missing.
     */
    private String provideDirRelativeToRoot(final XmlFileInfo fileInfo,
	    final String newRoot) {
	URI originalRootURI = new File(fileInfo.getRootPath().toString())
		.toURI();
	URI filePathURI = new File(fileInfo.getPath().toString()).toURI();
	String relative = originalRootURI.relativize(filePathURI).getPath();
	String dir = new File(newRoot, relative).getParent();
	FileUtils.checkAndCreateDir(dir);
	return dir;
    }

    /**
     * Maps each id through the cleanup card's XLIFF grid, keeping the id order; Stream.toList
     * returns an unmodifiable list.
     */
    private List<XmlFileInfo> provideFiles(List<String> fileIds) {
	QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();
	CleanupCard cleanupCard = qtCardsHolder.getQtCard(CleanupCard.class);
	FileGridExchanger<XmlFileInfo> fileGrid = cleanupCard.getXliffGrid();
	return fileIds.stream()
		.map(id -> fileGrid.getFileInfo(id).getFileInfo()).toList();
    }

    private FiltersProjectConfigurationItem provideFilterItem() {
	return ContextHolder.getContext().getProjectManager()
		.getDefaultConfigurationItemHolder()
		.getProjectConfigurationItem(
			FiltersProjectConfigurationItem.class);
    }

    /**
     * REPORT_ONLY reports go to a new temp file, and an IOException is logged and turned into a
     * viewable error. Other types derive one file per pair from the user's location:
     * "/out/report.xlsx" with codes en and de passes "_en_de" and "report.xlsx" to
     * appendSufixBeforeExtension and puts the result in /out.
     */
    private String provideReportPath(final String reportLocation,
	    final ReportFileType type, final Locale sourceLocale,
	    final Locale targetLocale) {
	String reportFilePath;
	if (type == ReportFileType.REPORT_ONLY) {
	    File tmpFile;
	    try {
		String tempUserDirName = provideTempUserDirName();
		tmpFile = getAppResourcesService().getTempResourcesProvider()
			.createTempFile(tempUserDirName, OPENING_REPORTS,
				"report", //$NON-NLS-1$
				ReportFileType.REPORT_ONLY.getReportExtension());
	    } catch (IOException e) {
		LOG.error(e.getMessage(), e);
		throw new ActionServiceException(TEMP_FILE_ERROR_VIEWABLE,
			true);
	    }
	    reportFilePath = tmpFile.getAbsolutePath();
	} else {
	    File reportFile = new File(reportLocation);
	    String reportFileLanguageSuffix = String.format(
		    REPORT_FILENAME_PER_LOCALE_DIRECTION_FORMAT,
		    sourceLocale.getCode(), targetLocale.getCode());
	    String reportFileName = FileUtils.appendSufixBeforeExtension(
		    reportFile.getName(), reportFileLanguageSuffix);
	    reportFilePath = Paths
		    .get(reportFile.getParent(), reportFileName).toString();
	}
	return reportFilePath;
    }

    /**
     * A document held by the registry is read in place and not disposed here. Otherwise the file
     * is opened uninitialized just to read its source path and datatype, and disposed in the
     * finally block even if reading fails.
     */
    private SourceFileData provideSourceFileDataFromTxlf(
	    final String txlfFilePath) {
	String sourceFilePath = null;
	String dataType = null;

	if (getXliffRegistryService().isRegistered(txlfFilePath)) {
	    Bilingment document = getXliffRegistryService()
		    .getBilingment(txlfFilePath);
	    sourceFilePath = document.getSourceFilePath();
	    dataType = document.getDatatype();
	} else {
	    Bilingment document = null;
	    try {
		document = getXliffFileOpenerService()
			.openUninitializedDocument(txlfFilePath);
		sourceFilePath = document.getSourceFilePath();
		dataType = document.getDatatype();
	    } finally {
		if (document != null) {
		    document.dispose(true);
		}
	    }
	}
	return new SourceFileData(sourceFilePath, dataType);
    }

    /**
     * Only the file name is joined with the XLIFF directory; null means no such file exists there.
     */
    private String provideSourceFileNextToXliff(final String sourceFileName,
	    final String xliffDir) {
	String sourceFilePath = null;
	File sourceFile = new File(xliffDir, sourceFileName);
	if (sourceFile.exists()) {
	    sourceFilePath = sourceFile.getAbsolutePath();
	}
	return sourceFilePath;
    }

    private String provideTempUserDirName() {
	return ContextHolder.getContext().getTempUserDir();
    }

    /**
     * Reads descriptors from the current application configuration, keeping id order and
     * duplicates. An unknown id throws a non-viewable exception, which ends the action before any
     * check runs.
     */
    private List<TmConnectionDescriptor> provideTmDescriptors(List<String> tmIds) {
	List<TmConnectionDescriptor> tmDescriptors = new ArrayList<TmConnectionDescriptor>();
	QtTmConfigurationItem qtTmItem = getProjectManager()
		.getCurrentApplicationConfigurationItemHolder()
		.getProjectConfigurationItem(QtTmConfigurationItem.class);
	for (String tmId : tmIds) {
	    TmConnectionDescriptor tm = qtTmItem
		    .getTmConnectionDescriptorById(tmId);
	    if (tm == null) {
		throw new ActionServiceException(
			String.format("TmDescriptor is null for tmId %s", tmId)); //$NON-NLS-1$
	    } else {
		tmDescriptors.add(tm);
	    }
	}
	return tmDescriptors;
    }

    /**
     * One path per descriptor, in the same order, produced by TmUrlHelper.correct.
     */
    private List<String> provideTmPaths(
	    final List<TmConnectionDescriptor> tmConnectionDescriptors) {
	List<String> tmPaths = new ArrayList<String>();
	for (TmConnectionDescriptor desc : tmConnectionDescriptors) {
	    tmPaths.add(TmUrlHelper.correct(desc));
	}
	return tmPaths;
    }

    /**
     * Files without a root get a new directory inside their own folder, named from the suffix (the
     * target locale) and cached by parent path. For example, /w/a.txlf and /w/b.txlf with "de"
     * both use the directory generated for /w. Files with a root get one new sibling root per
     * rootId plus their relative subfolder. Parent paths and root ids share the same cache map.
     */
    private String provideXliffDir(final Map<String, String> roots,
	    final XmlFileInfo fileInfo, String suffix) {
	FileNameString originalRootPath = fileInfo.getRootPath();
	String xliffDir;
	if (StringUtils.isEmpty(originalRootPath)) {
	    String filePath = fileInfo.getPath().toString();
	    String parent = new File(filePath).getParent();
	    if (!roots.containsKey(parent)) {
		roots.put(parent, generateNewDirPath(new File(parent), suffix));
	    }
	    xliffDir = roots.get(parent);
	} else {
	    String rootId = fileInfo.getRootId();
	    if (!roots.containsKey(rootId)) {
		roots.put(rootId, generateNewRootDir(suffix,
			originalRootPath.toString()));
	    }
	    xliffDir = provideDirRelativeToRoot(fileInfo, roots.get(rootId));
	}
	return xliffDir;
    }

    /**
     * Makes sure the directory exists, lists its files with the given extension, and asks the
     * generator for a name based on the XLIFF file name that avoids them, with the creator
     * applying any suffix.
     */
    private FileNameString provideXliffPath(final String path,
	    final String xliffDir, final NameCreator creator,
	    final String extension) {
	FileUtils.checkAndCreateDir(xliffDir);
	List<FileNameString> existingFiles = FileUtils.provideExistingFiles(
		xliffDir, extension);
	return getUniqueNameGenerator().generateName(existingFiles,
		new FileNameString(FilenameUtils.getName(path)), xliffDir,
		getSimpleNameMatcher(), creator);
    }

    private synchronized void setAnalyzerCleanService(
	    final AnalyzerCleanService analyzerCleanService) {
	_analyzerCleanService = analyzerCleanService;
    }

    private synchronized void setAppResourcesService(
	    AppResourcesService appResourcesService) {
	_appResourcesService = appResourcesService;
    }

    /**
     * The configuration stores a single password. A GlTm descriptor sets it only when its
     * cleanup-password flag is on, an HTTP descriptor always sets it, and a later descriptor in
     * the list overwrites an earlier one. Other descriptor types are ignored, and the debug log
     * never includes the value.
     */
    private void setCleanUpPassword(
	    List<TmConnectionDescriptor> tmConnectionDescriptors,
	    CleanupConfiguration config) {
	for (TmConnectionDescriptor tmDescriptor : tmConnectionDescriptors) {
	    if (tmDescriptor instanceof GlTmConnectionDescriptor) {
		GlTmConnectionDescriptor glTm = (GlTmConnectionDescriptor) tmDescriptor;
		if (glTm.isUseCleanupPassword()) {
		    config.setCleanUpPassword(glTm.getCleanupPassword());

		    if (LOG.isDebugEnabled()) {
			LOG.debug("CleanUp password was set."); //$NON-NLS-1$
		    }
		}

		// Skips the HTTP check for GlTm descriptors.
		continue;
	    }

	    if (tmDescriptor instanceof HttpTmConnectionDescriptor) {
		HttpTmConnectionDescriptor httpTm = (HttpTmConnectionDescriptor) tmDescriptor;

		config.setCleanUpPassword(httpTm.getCleanupPassword());
		if (LOG.isDebugEnabled()) {
		    LOG.debug("CleanUp passcode was set."); //$NON-NLS-1$
		}

	    }
	}
    }

    private synchronized void setOpenedXliffRegistryService(
	    final OpenedXliffRegistryService openedXliffRegistyService) {
	_openedXliffRegistryService = openedXliffRegistyService;
    }

    private synchronized void setTmRestrictionsService(
	    TmRestrictionsService tmRestrictionsService) {
	_tmRestrictionsService = tmRestrictionsService;
    }

    private synchronized void setTmService(TmService tmService) {
	_tmService = tmService;
    }

    private void setXliffFileOpenerService(
	    final XliffFileOpenerService xliffFileOpenerService) {
	_xliffFileOpenerService = xliffFileOpenerService;
    }

    private synchronized void setXliffRegistryService(
	    XliffRegistryService xliffRegistryService) {
	_xliffRegistryService = xliffRegistryService;
    }

    /**
     * Read from general preferences on every call; getActionExecutorType and getDispatcherType
     * both use it, so both follow the same preference.
     */
    private boolean shouldRunActionInBackground() {
	GeneralPreferencesConfigurationItem genPrefItem = getProjectManager()
		.getCurrentApplicationConfigurationItemHolder()
		.getProjectConfigurationItem(
			GeneralPreferencesConfigurationItem.class);
	return genPrefItem.isActionsStartAsBackground();
    }

    /**
     * Builds a text fragment plus a link fragment that carries the pending id and the CONTROLLER
     * request type, so clicking the link runs the stored report dialog.
     */
    private void showCleanupFinishedNotification(String pendingId) {
	List<Object> message = new ArrayList<Object>();
	Map<String, String> messageFragment1 = new HashMap<String, String>();
	messageFragment1.put("type", "text"); //$NON-NLS-1$ //$NON-NLS-2$
	messageFragment1.put("content", //$NON-NLS-1$
		NOTIFICATION_UPDATE_AND_CREATE_FINISHED_SUCCESSFULLY_VIEWABLE);
	message.add(messageFragment1);
	Map<String, String> messageFragment2 = new HashMap<String, String>();
	messageFragment2.put("type", "link"); //$NON-NLS-1$ //$NON-NLS-2$
	messageFragment2.put("content", NOTIFICATION_VIEW_REPORT_HYPERLINK_VIEWABLE); //$NON-NLS-1$
	messageFragment2.put("pendingId", pendingId); //$NON-NLS-1$
	messageFragment2.put("requestType", ExecutorCallType.CONTROLLER.name()); //$NON-NLS-1$
	message.add(messageFragment2);

	Notifier notifier = getWuiElementHolder()
		.getElement(Notifier.class);
	notifier.setNotificationType(NotificationType.SUCCESS_NOTIFICATION);
	notifier.setMessage(message);
	notifier.setTitle(
		NOTIFICATION_UPDATE_AND_CREATE_FINISHED_SUCCESSFULLY_VIEWABLE);
	createState(notifier);
    }

    /**
     * Only REPORT_ONLY reports are opened. In the foreground the pending item is executed at once
     * through WuiExecutor; in the background it waits behind a notification link.
     */
    private void showCleanupReport(
	    final Map<String, String> reportSummaryPaths,
	    final boolean backgroundExecution,
	    final ReportFileType reportFileType) {
	if (reportFileType == ReportFileType.REPORT_ONLY) {
	    String pendingId = preparePendingItem(reportSummaryPaths);
	    if (backgroundExecution) {
		showCleanupFinishedNotification(pendingId);
	    } else {
		WuiExecutor executor = getWuiElementHolder()
			.getElement(WuiExecutor.class);
		executor.execute(pendingId, ExecutorCallType.CONTROLLER);
		createState(executor);
	    }
	}
    }

    /**
     * Merges the messages of all failed pairs into one string, then chooses a notification or a
     * dialog by execution mode.
     */
    private void showErrorMessage(final ProgressActionData data,
	    final CleanupModeEnum cleanupMode, List<String> errorMessages) {
	String errorMessage = mergeErrorMessages(errorMessages);
	if (isBackgroundExecution(data)) {
	    notifyErrorOccurred(errorMessage, cleanupMode);
	} else {
	    displaySimpleMessage(data, WuiMessageDialogParam.DialogType.ERROR,
		    WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, errorMessage);
	}
    }

    /**
     * Same two-fragment structure as showCleanupFinishedNotification, but with the TM update
     * success text as title and body.
     */
    private void showTmUpdateFinishedNotification(String pendingId) {
	List<Object> message = new ArrayList<Object>();
	Map<String, String> messageFragment1 = new HashMap<String, String>();
	messageFragment1.put("type", "text"); //$NON-NLS-1$ //$NON-NLS-2$
	messageFragment1.put("content", TM_UPDATE_FINISHED_SUCESSFULLY_VIEWABLE); //$NON-NLS-1$
	message.add(messageFragment1);
	Map<String, String> messageFragment2 = new HashMap<String, String>();
	messageFragment2.put("type", "link"); //$NON-NLS-1$ //$NON-NLS-2$
	messageFragment2.put("content", NOTIFICATION_VIEW_REPORT_HYPERLINK_VIEWABLE); //$NON-NLS-1$
	messageFragment2.put("pendingId", pendingId); //$NON-NLS-1$
	messageFragment2.put("requestType", ExecutorCallType.CONTROLLER.name()); //$NON-NLS-1$
	message.add(messageFragment2);

	Notifier notifier = getWuiElementHolder()
		.getElement(Notifier.class);
	notifier.setNotificationType(NotificationType.SUCCESS_NOTIFICATION);
	notifier.setMessage(message);
	notifier.setTitle(TM_UPDATE_FINISHED_SUCESSFULLY_VIEWABLE);
	createState(notifier);
    }

    /**
     * Mirrors showCleanupReport for TM_UPDATE, differing only in the notification used in the
     * background.
     */
    private void showTmUpdateReport(
	    final Map<String, String> reportSummaryPaths,
	    final boolean backgroundExecution,
	    final ReportFileType reportFileType) {
	if (reportFileType == ReportFileType.REPORT_ONLY) {
	    String pendingId = preparePendingItem(reportSummaryPaths);
	    if (backgroundExecution) {
		showTmUpdateFinishedNotification(pendingId);
	    } else {
		WuiExecutor executor = getWuiElementHolder()
			.getElement(WuiExecutor.class);
		executor.execute(pendingId, ExecutorCallType.CONTROLLER);
		createState(executor);
	    }
	}
    }

    /**
     * Text-only success notification; there is no report for this mode, so there is no link
     * fragment.
     */
    private void showTranslatedFilesCreatedNotification() {
	List<Object> message = new ArrayList<Object>();
	Map<String, String> messageFragment = new HashMap<String, String>();
	messageFragment.put("type", "text"); //$NON-NLS-1$ //$NON-NLS-2$
	messageFragment.put("content", //$NON-NLS-1$
		CREATE_TRANSLATED_FILES_FINISHED_SUCESSFULLY_VIEWABLE);
	message.add(messageFragment);
	Notifier notifier = getWuiElementHolder()
		.getElement(Notifier.class);
	notifier.setNotificationType(NotificationType.SUCCESS_NOTIFICATION);
	notifier.setMessage(message);
	notifier.setTitle(
		CREATE_TRANSLATED_FILES_FINISHED_SUCESSFULLY_VIEWABLE);
	createState(notifier);
    }

    /**
     * Each failed file contributes its formatted header, "<br/>", its error text and another
     * "<br/>", and is also logged. For example, one file a.txlf with error X yields
     * header(a.txlf)<br/>X<br/>.
     */
    private String transformErrorMessages(
	    AnalyzerErrorReport errorReporter) {
	StringBuilder allFilesMessageBuilder = new StringBuilder();
	for (FileReport fileReport : errorReporter.getErrorReports()) {
	    String fileName = fileReport.getFileName();
	    String fileErrorHeader = String.format(FILE_ERROR_HEADER_VIEWABLE,
		    fileName);
	    allFilesMessageBuilder.append(fileErrorHeader);
	    allFilesMessageBuilder.append("<br/>"); //$NON-NLS-1$
	    String errorMessage = fileReport.getError();
	    allFilesMessageBuilder.append(errorMessage);
	    allFilesMessageBuilder.append("<br/>"); //$NON-NLS-1$
	    LOG.error(String.format("%s: %s", fileName, errorMessage)); //$NON-NLS-1$
	}
	return allFilesMessageBuilder.toString();
    }

    /**
     * The add/remove pairs are the injection hooks for the services. Each remove clears its field
     * only when the service passed in is the one currently held, so removing a stale instance
     * leaves the current one in place.
     */
    protected void addAnalyzerCleanService(
	    final AnalyzerCleanService service) {
	setAnalyzerCleanService(service);
    }

    protected void addAppResourcesService(
	    AppResourcesService service) {
	setAppResourcesService(service);
    }

    protected void addOpenedXliffRegistryService(
	    final OpenedXliffRegistryService service) {
	setOpenedXliffRegistryService(service);
    }

    protected void addTmRestrictionsService(
	    final TmRestrictionsService service) {
	setTmRestrictionsService(service);
    }

    protected void addTmService(final TmService service) {
	setTmService(service);
    }

    protected void addXliffFileOpenerService(
	    final XliffFileOpenerService service) {
	setXliffFileOpenerService(service);
    }

    protected void addXliffRegistryService(
	    XliffRegistryService xliffRegistryService) {
	setXliffRegistryService(xliffRegistryService);
    }

    /**
     * Checks run in a fixed order and throw on the first failure. Malformed input gets
     * non-viewable errors, while user mistakes (no files, nothing to do, missing report location,
     * empty attributes) get viewable ones. The storing type must be valid except in TM_UPDATE, and
     * DO_NOT_CREATE with no TMs is rejected.
     */
    protected void checkParameter(final Object parameter)
	    throws ActionServiceException {
	QtCleanupParameter param = (QtCleanupParameter) parameter;
	if (param.getFileIds() == null) {
	    throw new ActionServiceException(NULL_FILES);
	}

	QtCleanupOptions options = param.getCleanupOptions();
	if (options == null) {
	    throw new ActionServiceException(NULL_CLEANUP_OPTS);
	}

	if (!CleanupModeEnum.isValid(param.getCleanupMode())) {
	    throw new ActionServiceException(
		    String.format("Invalid cleanupMode parameter for value %s", //$NON-NLS-1$
			    param.getCleanupMode()));
	}

	CleanupModeEnum cleanupMode = CleanupModeEnum
		.parse(param.getCleanupMode());
	if (param.getTmIds() == null) {
	    throw new ActionServiceException(NULL_TM_IDS);
	}

	if (param.getFileIds().isEmpty()) {
	    throw new ActionServiceException(NO_TXLF_FILE_SELECTED_VIEWABLE,
		    true);
	}

	if (!QtStoringUIType.isValid(options.getStoringType())
		&& (cleanupMode != CleanupModeEnum.TM_UPDATE)) {
	    throw new ActionServiceException(INVALID_TXLF_STORING_OPTION);
	}

	QtStoringUIType storingType = QtStoringUIType
		.parse(options.getStoringType());
	if ((storingType == QtStoringUIType.DO_NOT_CREATE)
		&& param.getTmIds().isEmpty()) {
	    throw new ActionServiceException(
		    SELECT_TMS_OR_CREATE_TRANSLATED_FILES_VIEWABLE, true);
	}

	if (!TmCleanupOptionEnum.isValid(options.getUpdateOption())) {
	    throw new ActionServiceException(NO_SELECTED_TM_UPDATE_TYPE);
	}

	String reportFileTypeValue = options.getReportType();
	if (!ReportFileType.isValid(reportFileTypeValue)) {
	    throw new ActionServiceException(
		    String.format(BAD_REPORT_TYPE, reportFileTypeValue));
	}

	ReportFileType reportFileType = ReportFileType
		.parse(reportFileTypeValue);
	if (ReportFileType.REPORT_ONLY != reportFileType) {
	    if (StringUtils.isEmpty(param.getReportLocation())) {
		throw new ActionServiceException(
			REPORT_LOCATION_MUST_BE_SPECIFIED_VIEWABLE, true);
	    }

	    // The location must have an existing parent and must not be a directory:
	    // "/out/report.xlsx" needs /out to exist, while a bare "report.xlsx" has no parent and is
	    // rejected.
	    File reportFile = new File(param.getReportLocation());
	    File reportParent = reportFile.getParentFile();

	    if (reportParent == null || !reportParent.exists()
		    || reportFile.isDirectory()) {
		throw new ActionServiceException(INVALID_REPORT_LOC_VIEWABLE,
			true);
	    }
	}

	if (options.isAddAttribute()
		&& StringUtils.isEmpty(options.getAttributes())) {
	    throw new ActionServiceException(ADD_ATTRIBUTE_VIEWABLE, true);
	}
    }

    @Override
    protected ActionExecutorType getActionExecutorType() {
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
     * Resolves files and TMs, groups them by locale pair, and runs the pre-checks, which fill
     * sourceFilePerTxlfMap and show their own dialog on failure. If the checks pass, each pair is
     * processed under its own sub-monitor and all results are shown together at the end.
     */
    @Override
    protected void longProcess(final ProgressActionData data) {

	QtCleanupParameter param = (QtCleanupParameter) data.getActionParam();
	ProcessMonitor monitor = createDefaultProcessMonitor(data);
	notifyStart(data);
	monitor.started(CLEANING_FILES_VIEWABLE);
	// get param values
	CleanupModeEnum cleanupMode = CleanupModeEnum
		.parse(param.getCleanupMode());
	List<String> fileIds = param.getFileIds();
	List<String> tmIds = param.getTmIds();

	// get items from ids
	List<XmlFileInfo> files = provideFiles(fileIds);
	List<TmConnectionDescriptor> tmDescriptors = provideTmDescriptors(tmIds);

	// grouping
	Map<XmlFileInfo, String> sourceFilePerTxlfMap = new HashMap<XmlFileInfo, String>();
	Map<LocalePair, List<XmlFileInfo>> txlfsPerLanguageDirection = groupFilesPerLanguageDirection(
		files);
	Map<LocalePair, List<TmConnectionDescriptor>> tmsPerFilesLanguageDirection = groupTMsPerFilesLanguageDirection(
		tmDescriptors, txlfsPerLanguageDirection);

	boolean errorOccured = checkTmsAndTxlfFiles(data, monitor, cleanupMode,
		files, tmsPerFilesLanguageDirection, sourceFilePerTxlfMap);

	if (!errorOccured) {
	    // One linear sub-monitor per locale pair, consumed in the HashMap's iteration order.
	    Iterator<ProcessMonitor> subMonitorsIterator = monitor
		    .createLinearSubMonitorsIterator(
			    txlfsPerLanguageDirection.size());

	    List<CleanupResultHolder> cleanupResults = new ArrayList<CleanupResultHolder>();
	    for (Map.Entry<LocalePair, List<XmlFileInfo>> singleLanguageDirectionTxlfs : txlfsPerLanguageDirection
		    .entrySet()) {
		LocalePair languageDirection = singleLanguageDirectionTxlfs
			.getKey();
		List<XmlFileInfo> filesList = singleLanguageDirectionTxlfs
			.getValue();
		// Null when no TM matched this pair. CREATE_TRANSLATED_FILES never reads it, while the TM
		// modes end in chekcTmConnectionDescriptor's viewable exception.
		List<TmConnectionDescriptor> tmConnectionDescriptors = tmsPerFilesLanguageDirection
			.get(languageDirection);
		CleanupResultHolder result = proceedSingleLanguagePairCleanup(
			data, cleanupMode, subMonitorsIterator.next(),
			filesList, tmConnectionDescriptors, languageDirection,
			sourceFilePerTxlfMap);
		cleanupResults.add(result);
	    }
	    // Reached only when every pair finished without throwing; an exception in any pair ends
	    // the run before results are shown.
	    processCleanupResult(data, param, cleanupMode, cleanupResults);
	}
    }

    protected void removeAnalyzerCleanService(
	    final AnalyzerCleanService service) {
	if (service.equals(getAnalyzerCleanService())) {
	    setAnalyzerCleanService(null);
	}
    }

    protected void removeAppResourcesService(AppResourcesService service) {
	if (service.equals(getAppResourcesService())) {
	    setAppResourcesService(null);
	}
    }

    protected void removeOpenedXliffRegistryService(
	    final OpenedXliffRegistryService service) {
	if (service.equals(getOpenedXliffRegistryService())) {
	    setOpenedXliffRegistryService(null);
	}
    }

    protected void removeTmRestrictionsService(
	    final TmRestrictionsService service) {
	if (service.equals(getTmRestrictionsService())) {
	    setTmRestrictionsService(null);
	}
    }

    /**
     * Unlike the other remove hooks, this compares the held service with the argument and guards
     * against the field already being null.
     */
    protected void removeTmService(final TmService service) {
	if ((getTmService() != null) && getTmService().equals(service)) {
	    setTmService(null);
	}
    }

    protected void removeXliffFileOpenerService(
	    final XliffFileOpenerService service) {
	if (service.equals(getXliffFileOpenerService())) {
	    setXliffFileOpenerService(null);
	}
    }

    protected void removeXliffRegistryService(
	    XliffRegistryService xliffRegistryService) {
	if (xliffRegistryService.equals(getXliffRegistryService())) {
	    setXliffRegistryService(null);
	}
    }
}
