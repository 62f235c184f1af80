/*
 * Runs the translation check over every segment of the active XLIFF document as a queued
 * long-running action, then shows what it found. longProcess builds a TranscheckConfiguration from
 * the project and asks the configuration checker what is missing. If mandatory data is missing, it
 * shows a dialog for the first mandatory error. Otherwise it connects spellcheck, may start a
 * NextGen report job on temporary copies of the documents, and iterates the segments through the
 * TranscheckAllProcessor built in createProcessor. The collected SegmentError list then feeds an
 * HTML report (plain or combined) and an in-app summary dialog. Services arrive through add/remove
 * callbacks and are read through synchronized accessors.
 */
package org.brarimex.editor.xliff.actions.transcheck;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.actions.commons.ActionExecutorType;
import org.brarimex.editor.actions.commons.WuiContext;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.bilingment.services.BilingmentOperator;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.blacklist.services.BlacklistService;
import org.brarimex.editor.blacklist.services.BlacklistServiceProvider;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.DateUtils;
import org.brarimex.editor.commons.utils.DevelopmentFeatureSwitch;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.ReplaceForbiddenCharsUtils;
import org.brarimex.editor.concentric.services.exception.CombinedReportOrchestratorException;
import org.brarimex.editor.concentric.services.exception.ConcentricApiException;
import org.brarimex.editor.context.authorisation.UserRole;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.context.services.UserAuthorisationService;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceProvider;
import org.brarimex.editor.mastersettings.model.IntegerSettingsKey;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.preview.services.HtmlPreviewService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.project.services.model.GridItem;
import org.brarimex.editor.spellcheck.services.SpellcheckIgnoreConfiguration;
import org.brarimex.editor.spellcheck.services.SpellcheckService;
import org.brarimex.editor.spellcheck.services.SpellcheckServiceException;
import org.brarimex.editor.spellcheck.services.item.SpellcheckConfigurationItem;
import org.brarimex.editor.spellcheck.services.item.SpellcheckOptionsConfigurationItem;
import org.brarimex.editor.transcheck.services.TranscheckConfigurationChecker;
import org.brarimex.editor.transcheck.services.TranscheckConfigurationErrorType;
import org.brarimex.editor.transcheck.services.TranscheckConfigurationErrors;
import org.brarimex.editor.transcheck.services.TranscheckConfigurationErrorsHandler;
import org.brarimex.editor.transcheck.services.TranscheckService;
import org.brarimex.editor.transcheck.services.config.TranscheckConfiguration;
import org.brarimex.editor.transcheck.services.config.TranscheckTestTypeMapping;
import org.brarimex.editor.transcheck.services.config.properties.SourceConsistencyTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.SpellingTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TargetConsistencyTranscheckProperties;
import org.brarimex.editor.transcheck.services.item.TranscheckProjectConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.xliff.actions.AbstractSegmentIterationAction;
import org.brarimex.editor.xliff.actions.IterationActionParameter;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.iteration.AbstractSegmentsProcessor;
import org.brarimex.editor.xliff.iteration.IterationResults;
import org.brarimex.editor.xliff.iteration.SegmentProcessResult;
import org.brarimex.editor.xliff.services.TranscheckAllDialogContentProviderService;
import org.brarimex.editor.xliff.services.saver.BilingmentSaverService;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.editor.xliff.spellcheck.MissingDictionaryPreprocessor;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.tm3.api.transcheck.SegmentError;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.transcheck.TransCheckConfig;
import org.brarimex.tm3.transcheck.reports.TransCheckDiffHighlightOption;
import org.brarimex.tm3.transcheck.reports.TransCheckReportData;
import org.brarimex.tm3.transcheck.reports.TransCheckReportWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements both provider interfaces, and createProcessor passes this same instance twice to
 * TranscheckAllProcessor. provideGlossary and provideBlacklist hand out whatever glossary and
 * blacklist services are injected at that moment, which may be null after a remove callback.
 */
public class TranscheckAllAction extends AbstractSegmentIterationAction
		implements GlossaryServiceProvider, BlacklistServiceProvider {

	/**
	 * Progress message shown on the monitor once the combined report file has been produced.
	 */
	private static final String COMBINED_REPORT_GENERATION_COMPLETED = Messages
			.getString("TranscheckAllAction.11"); //$NON-NLS-1$

	/**
	 * Key under which showApplicationReport wraps the packed report content before updating the
	 * report dialog.
	 */
	private static final String DATA = "data"; //$NON-NLS-1$

	/**
	 * Fallback segment batch size, used when the master setting is zero or negative.
	 */
	private static final int DEFAULT_BATCH_SIZE = 1000;

	/**
	 * Key for the list of per-check error summaries built by prepareErrorsList.
	 */
	private static final String ERRORS = "errors"; //$NON-NLS-1$

	/**
	 * Key for the check type's description in each error summary map.
	 */
	private static final String EXPLANATION = "explanation"; //$NON-NLS-1$

	/**
	 * Message stored in the error holder when the NextGen job cannot be started. This suppresses
	 * the normal reports and shows an error dialog instead.
	 */
	protected static final String FAILED_TO_GENERATE_COMBINED_REPORT = Messages.getString(
			"TranscheckAllAction.12"); //$NON-NLS-1$

	/**
	 * Key for the report file path that the dialog content provider returns.
	 */
	private static final String FILE_NAME = "fileName"; //$NON-NLS-1$

	/**
	 * Progress message shown while the combined report is being generated.
	 */
	private static final String GENERATING_COMBINED_TRANSCHECK_REPORT = Messages.getString(
			"TranscheckAllAction.10"); //$NON-NLS-1$

	/**
	 * Key for the check type's identifier string in each error summary map.
	 */
	private static final String ID = "id"; //$NON-NLS-1$

	private static final Logger LOG = LoggerFactory.getLogger(TranscheckAllAction.class);

	/**
	 * Key for the error count of one check type in its summary map.
	 */
	private static final String NUMBER = "number"; //$NON-NLS-1$

	/**
	 * Key for the total number of segment errors in the packed report content.
	 */
	private static final String NUMBER_OF_ERRORS = "numberOfErrors"; //$NON-NLS-1$

	private static final String PROBLEM_CONNECTING_TO_DICTIONARY_VIEWABLE = Messages
			.getString("TranscheckAllAction.2"); //$NON-NLS-1$

	private static final String TEMPORARY_REPORT_FILE_CREATION_FAILED = Messages
			.getString("TranscheckAllAction.6"); //$NON-NLS-1$

	/**
	 * Logged with the current segment index when iteration did not report a final end.
	 */
	private static final String TRANSCHECK_PROBLEM_LAST_PROCESSED_SEGMENT = Messages
			.getString("TranscheckAllAction.7"); //$NON-NLS-1$

	protected static final String DOT_HTML = ".html"; //$NON-NLS-1$

	protected static final String ERROR_CREATING_REPORT_VIEWABLE = Messages
			.getString("TranscheckAllAction.3"); //$NON-NLS-1$

	protected static final String ERROR_IGNORED_LIST_VIEWABLE = Messages
			.getString("TranscheckAllAction.8"); //$NON-NLS-1$

	/**
	 * Master setting read by prepareSegmentBatchSize to decide how many segments the processor
	 * handles per batch.
	 */
	protected static final IntegerSettingsKey GLOSSARY_BATCH_SIZE =
			new IntegerSettingsKey("glossary.batch.search.size"); //$NON-NLS-1$

	protected static final String MISSING_DICTIONARY_TITLE_VIEWABLE = Messages
			.getString("TranscheckAllAction.4"); //$NON-NLS-1$

	protected static final String MISTRANSLATION_FILE_DOES_NOT_EXIST_VIEWABLE = Messages
			.getString("TranscheckAllAction.9"); //$NON-NLS-1$

	protected static final String NO_TESTS_ENABLED_VIEWABLE = Messages
			.getString("TranscheckAllAction.1"); //$NON-NLS-1$

	/**
	 * Temp subdirectory, below the user's temp directory, that receives the HTML report files.
	 */
	protected static final String REPORT_DIR_NAME = "transcheckReport"; //$NON-NLS-1$

	/**
	 * Format for the report base name: the project name, then the timestamp. For a project "Demo"
	 * this gives "Demo_TranscheckReport_" followed by the formatted current date and time. The
	 * ".html" suffix is added separately.
	 */
	protected static final String REPORT_FILE_NAME = "%s_TranscheckReport_%s"; //$NON-NLS-1$

	protected static final String SEGMENT_TRANSCHECK_ERROR_VIEWABLE = Messages
			.getString("TranscheckAllAction.0"); //$NON-NLS-1$

	protected static final String SPELLCHECK_NOT_ENABLED_VIEWABLE = Messages
			.getString("TranscheckAllAction.5"); //$NON-NLS-1$

	/**
	 * Temp subdirectory holding the document copies that are sent to the NextGen report job.
	 */
	protected static final String TXLF_COPY_FOLDER = "combinedReportTxlfCopy"; //$NON-NLS-1$

	/**
	 * Each service field below is set by its add callback and cleared by its remove callback.
	 * Every read and write goes through a synchronized getter or setter on this instance.
	 */
	private AppResourcesService _appResourcesService;

	private BilingmentSaverService _bilingmentSaverService;

	private UserAuthorisationService _authorisationService;

	private BlacklistService _blacklistService;

	private TranscheckConfigurationChecker _configurationChecker;

	private TranscheckConfigurationErrorsHandler _configurationErrorsHandler;

	private GlossaryService _glossaryService;

	private HtmlPreviewService _htmlPreviewService;

	private MasterSettingsService _masterSettingsService;

	private SegmentUpdaterService _segmentUpdaterService;

	private SpellcheckService _spellcheckService;

	private TranscheckAllDialogContentProviderService _transcheckContentProvider;

	private TranscheckService _transcheckService;

	private BilingmentOperator _bilingmentOperator;

	/**
	 * The action framework gets the parameter type here. longProcess casts the action parameter to
	 * TranscheckAllParameter, so the two must stay in step.
	 */
	@Override
	public Class<?> getParameterClass() {
		return TranscheckAllParameter.class;
	}

	@Override
	public BlacklistService provideBlacklist() {
		return getBlacklistService();
	}

	@Override
	public GlossaryService provideGlossary() {
		return getGlossaryService();
	}

	/**
	 * Connects the spellcheck service only when three things hold: the spelling test is still
	 * enabled in the configuration, spellcheck options are on, and the item is not yet connected.
	 * longProcess disables the spelling test beforehand when dictionaries are to be skipped, so in
	 * that case no connection is attempted. Failures are not thrown. They are written into
	 * errorMessage, and a non-null message later makes longProcess show an error dialog instead of
	 * the reports.
	 */
	private void connectToSpellcheck(BlProject blProject, TranscheckConfiguration config,
			ObjectHolder<String> errorMessage) {
		if (getTranscheckService().isTranscheckTestEnabled(config, SpellingTranscheckProperties.class)) {
			SpellcheckConfigurationItem spellcheckItem = blProject
					.getProjectConfigurationItem(SpellcheckConfigurationItem.class);
			SpellcheckOptionsConfigurationItem optionsConfigurationItem = blProject.getMlProject()
					.getProjectConfigurationItem(SpellcheckOptionsConfigurationItem.class);

			if (optionsConfigurationItem.isEnabled() && !spellcheckItem.isConnected()) {
				try {
					SpellcheckIgnoreConfiguration spellcheckIgnoreConfiguration = config
							.getTranscheckItem().getTranscheckTestProperty(SpellingTranscheckProperties.class)
									.getSpellcheckIgnoreConfiguration();
					getSpellcheckService().connect(optionsConfigurationItem, spellcheckItem,
							spellcheckIgnoreConfiguration, blProject.getTargetLanguage());
				} catch (IOException e) {
					LOG.error(e.getMessage(), e);
					// The IOException is converted with the ignore-list message so the dialog
					// shows that wording rather than the raw exception text.
					ActionServiceException exception = getExceptionConverterService().convert(e,
							ERROR_IGNORED_LIST_VIEWABLE, ActionServiceException.class, true);
					errorMessage.setObject(exception.getMessage());
				} catch (SpellcheckServiceException e) {
					LOG.error(e.getMessage(), e);
					errorMessage.setObject(PROBLEM_CONNECTING_TO_DICTIONARY_VIEWABLE);
				}
			}
		}
	}

	/**
	 * Returns true when anything failed, not when it succeeded. Every exception, including one
	 * from temp file creation, is logged and turned into that flag, so showTranscheckReports can
	 * decide whether to show the in-app report.
	 */
	private boolean createAndShowHtmlReport(ProgressActionData data, MlProject mlProject,
			TranscheckConfiguration transcheckConfiguration, List<SegmentError> segmentErrors,
			XliffDocumentHolderExtended container) {

		boolean errorOccured = false;
		try {
			String reportFileName = String.format(REPORT_FILE_NAME, mlProject.getProjectName(),
					DateUtils.getReportFilenameDateTimeFormat().format(new Date()));
			// Characters not allowed in file names, such as those that may appear in a project
			// name, are replaced before the name is used as a temp file name.
			reportFileName = ReplaceForbiddenCharsUtils.replaceForbiddenChars(reportFileName);
			final String reportFilePath = createTempTranscheckReportFile(reportFileName);

			generateHtmlTranscheckReport(segmentErrors, reportFilePath, transcheckConfiguration, container);

			// The temp file got ".html" as a separate suffix argument, so the display name handed
			// to the previewer gets the extension only here.
			reportFileName += DOT_HTML;
			getHtmlPreviewService().provideHtmlPreviewer().persistedHtmlPreview(reportFilePath, reportFileName,
					new WuiContext(this, data));
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			errorOccured = true;
		}
		return errorOccured;
	}

	/**
	 * Creates an empty file under the user's temp directory in REPORT_DIR_NAME and returns its
	 * absolute path. An IOException is rethrown as ActionServiceException carrying a viewable
	 * message.
	 */
	private String createTempTranscheckReportFile(String reportFileName) throws ActionServiceException {
		File reportFile;
		try {
			reportFile = getAppResourcesService().getTempResourcesProvider().createTempFile(provideTempUserDirName(),
					REPORT_DIR_NAME, reportFileName, DOT_HTML);
		} catch (IOException e) {
			LOG.error(e.getMessage(), e);
			throw new ActionServiceException(TEMPORARY_REPORT_FILE_CREATION_FAILED, e);
		}
		return reportFile.getAbsolutePath();
	}

	/**
	 * Builds the report configuration from the project's transcheck item and adjusts it for CJK
	 * locales and the hide-MT-score flag. It keeps only the validation checks that this run
	 * actually enabled, then writes one file's errors into the report at reportFilePath.
	 */
	private void generateHtmlTranscheckReport(List<SegmentError> segmentErrors, String reportFilePath,
			TranscheckConfiguration transcheckConfiguration, XliffDocumentHolderExtended container) {
		TransCheckConfig config = getTranscheckService()
				.convertTranscheckConfiguration(transcheckConfiguration.getTranscheckItem());
		BlProject blProject = container.getBlProject();
		Locale sourceLocale = blProject.getSourceLanguage();
		Locale targetLocale = blProject.getTargetLanguage();
		updateDiffHighlightConfigForCJK(config, sourceLocale, targetLocale);

		MlProject mlProject = blProject.getMlProject();
		MlSharedDataConfigurationItem sharedItem = mlProject
				.getProjectConfigurationItem(MlSharedDataConfigurationItem.class);
		config.setHideMachineTranslationScore(sharedItem.isHideMtScore());

		List<ValidationCheckType> enabledCheckTypes = getEnabledValidationCheckTests(transcheckConfiguration);
		// Removing through keySet also removes the map entries. Checks disabled for this run, such
		// as source and target consistency, therefore do not appear in the report even if the
		// project item has them.
		config.getValidationChecks().keySet().removeIf(checkType -> !enabledCheckTypes.contains(checkType));

		TransCheckReportData data = new TransCheckReportData(config);
		// The display file name is turned into a secured path before it labels the report data and
		// the report writer.
		String fileName = getAppResourcesService()
				.createSecuredFilePath(container.getDocument().getDisplayFilename());
		// The error list is copied into a new ArrayList before it is handed to the report data.
		data.add(fileName, new ArrayList<>(segmentErrors));
		TransCheckReportWriter reportWriter = getTranscheckService().createReportWriter(reportFilePath, fileName,
				sourceLocale, targetLocale);
		reportWriter.generateReport(data);
	}

	private synchronized AppResourcesService getAppResourcesService() {
		return _appResourcesService;
	}

	private synchronized UserAuthorisationService getAuthorisationService() {
		return _authorisationService;
	}

	private synchronized BlacklistService getBlacklistService() {
		return _blacklistService;
	}

	/**
	 * Resolves the document behind the XliffEditor's active sub-element through the XLIFF
	 * registry, so the check runs on whichever document is active when the action executes.
	 */
	private XliffDocumentHolderExtended getDocumentHolder() {
		XliffEditor xliffEditor = getWuiElementHolder().getElement(XliffEditor.class);
		String docId = xliffEditor.getActiveSubElement().getDocId();
		return getXliffRegistry().getDocument(docId);
	}

	/**
	 * Collects the validation check types of every transcheck property that is enabled in the
	 * project item and not in the configuration's disabled list. One property may map to several
	 * check types, and all of them are added. Used both to filter the HTML report and to list
	 * summaries in the app report.
	 */
	private List<ValidationCheckType> getEnabledValidationCheckTests(TranscheckConfiguration transcheckConfiguration) {
		List<ValidationCheckType> enabledValidationCheckTests = new ArrayList<>();
		TranscheckTestTypeMapping transcheckTypeMapping = new TranscheckTestTypeMapping();
		transcheckConfiguration.getTranscheckItem().getAllTranscheckProperties().entrySet().stream().filter(
				transcheckPropertiesEntry -> transcheckPropertiesEntry.getValue().isEnabled() && !transcheckConfiguration
						.getDisableTranscheckTests().contains(transcheckPropertiesEntry.getKey()))
				.toList().forEach(transcheckPropertiesEntry -> enabledValidationCheckTests.addAll(
						Arrays.asList(transcheckTypeMapping.getValidationCheckType(transcheckPropertiesEntry.getKey())))

				);
		return enabledValidationCheckTests;
	}

	private synchronized GlossaryService getGlossaryService() {
		return _glossaryService;
	}

	private synchronized HtmlPreviewService getHtmlPreviewService() {
		return _htmlPreviewService;
	}

	private synchronized MasterSettingsService getMasterSettingsService() {
		return _masterSettingsService;
	}

	private synchronized SegmentUpdaterService getSegmentUpdaterService() {
		return _segmentUpdaterService;
	}

	private synchronized SpellcheckService getSpellcheckService() {
		return _spellcheckService;
	}

	private synchronized TranscheckConfigurationChecker getTranscheckConfigurationChecker() {
		return _configurationChecker;
	}

	private synchronized TranscheckConfigurationErrorsHandler getTranscheckConfigurationErrorsHandler() {
		return _configurationErrorsHandler;
	}

	private synchronized TranscheckAllDialogContentProviderService getTranscheckContentProvider() {
		return _transcheckContentProvider;
	}

	private synchronized TranscheckService getTranscheckService() {
		return _transcheckService;
	}

	/**
	 * The HTML report is offered only to users authorised for ACCESS_SENSITIVE_CONTENT in the
	 * current context. Other users get only the in-app summary.
	 */
	private boolean isCreateHtmlReportEnabled() {
		return getAuthorisationService().isAuthorised(UserRole.ACCESS_SENSITIVE_CONTENT, ContextHolder.getContext());
	}

	/**
	 * Opens the message dialog first, because updateMessageDialog needs its dialog id. createState
	 * is called after each of the two steps. The dialog parameter carries a pending id that ties
	 * the user's answer back to this command and its parameter.
	 */
	private void openMissingSpellcheckDictionariesDialog(TranscheckAllParameter parameter, String message) {
		InitDialogData initDialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.MESSAGE);
		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
		dialog.openDialog(initDialogData);
		createState(dialog);

		WuiMessageDialogParam missingDictionariesParam = prepareMissingDictionaryDialogParam(parameter, message);

		dialog.updateMessageDialog(initDialogData.getDialogId(), missingDictionariesParam);
		createState(dialog);
	}

	/**
	 * Packs the in-app report data: the display path of the file, the total error count, and one
	 * summary map per enabled check type.
	 */
	private Map<String, Object> packTranscheckReportContent(String fileName, List<SegmentError> errorsHolders,
			TranscheckConfiguration transcheckConfiguration) {
		Map<String, Object> reportContent = new HashMap<>();

		String path = getTranscheckContentProvider().provideFilePathForReport(fileName);
		reportContent.put(FILE_NAME, path);

		reportContent.put(NUMBER_OF_ERRORS, errorsHolders.size());

		List<Object> errorsList = prepareErrorsList(errorsHolders, transcheckConfiguration);
		reportContent.put(ERRORS, errorsList);

		return reportContent;
	}

	/**
	 * One summary entry: the check type's identifier, its description, and how many errors were
	 * counted for it.
	 */
	private Map<String, Object> prepareError(int number, ValidationCheckType type) {
		Map<String, Object> errorMap = new HashMap<>();
		errorMap.put(ID, type.type());
		errorMap.put(EXPLANATION, type.getDescription());
		errorMap.put(NUMBER, number);
		return errorMap;
	}

	/**
	 * First counts errors per normalized test type, then emits one entry for each enabled check
	 * type. For example, if two errors have type A and one has type B, and the enabled checks are
	 * A, B and C, the entries get 2, 1 and 0. Errors of types not enabled are counted but not
	 * listed. Enabled types that normalize to the same key all show the same combined count.
	 */
	private List<Object> prepareErrorsList(List<SegmentError> segmentErrors,
			TranscheckConfiguration transcheckConfiguration) {
		List<Object> errorsList = new ArrayList<>();
		Map<String, Integer> numOfTranscheckErrors = new HashMap<>();

		for (SegmentError segmentError : segmentErrors) {
			ValidationCheckType errorType = segmentError.getErrorType();
			numOfTranscheckErrors.compute(provideTranscheckTestType(errorType),
					(k, v) -> (v == null) ? 1 : (v = v + 1));
		}

		for (ValidationCheckType type : getEnabledValidationCheckTests(transcheckConfiguration)) {
			// compute with a null-to-zero function also stores 0 for types without errors, so the
			// lookup never yields null.
			Integer numOfErrors = numOfTranscheckErrors.compute(provideTranscheckTestType(type),
					(k, v) -> (v == null) ? 0 : v);
			Map<String, Object> errorMap = prepareError(numOfErrors, type);
			errorsList.add(errorMap);
		}

		return errorsList;
	}

	/**
	 * Gathers the spellcheck, glossary and blacklist configuration items of the bilingual project,
	 * keyed by class, and hands them to the segment iteration.
	 */
	private Map<Class<? extends ConfigurationItem>, ConfigurationItem> prepareItems(BlProject blProject) {
		Map<Class<? extends ConfigurationItem>, ConfigurationItem> items = new HashMap<>();
		items.put(SpellcheckConfigurationItem.class,
				blProject.getProjectConfigurationItem(SpellcheckConfigurationItem.class));
		items.put(GlossaryProjectConfigurationItem.class,
				blProject.getProjectConfigurationItem(GlossaryProjectConfigurationItem.class));
		items.put(BlacklistProjectConfigurationItem.class,
				blProject.getProjectConfigurationItem(BlacklistProjectConfigurationItem.class));
		return items;
	}

	/**
	 * Registers the original parameter with a MissingDictionaryPreprocessor as a pending item
	 * under this command's id. The returned pending id makes the warning dialog's OK and Cancel
	 * buttons act on that item through an action call.
	 */
	private WuiMessageDialogParam prepareMissingDictionaryDialogParam(TranscheckAllParameter param, String msg) {
		PendingItemHolder pendingItemHolder = new PendingItemHolder(getCommandId(), param,
				new MissingDictionaryPreprocessor());
		String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);
		return new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION, WuiMessageDialogParam.DialogType.WARNING,
				MISSING_DICTIONARY_TITLE_VIEWABLE, msg, true, false, new String[] {
						WuiMessageDialogParam.OK_BUTTON_VIEWABLE, WuiMessageDialogParam.CANCEL_BUTTON_VIEWABLE });
	}

	/**
	 * Lists the errors that do not stop the check: a missing blacklist and a missing terminology
	 * selection. longProcess removes them before reporting mandatory errors.
	 */
	private List<TranscheckConfigurationErrorType> prepareOptionalErrors() {
		List<TranscheckConfigurationErrorType> errors = new ArrayList<>();
		errors.add(TranscheckConfigurationErrorType.NO_BLACKLIST_SELECTED);
		errors.add(TranscheckConfigurationErrorType.NO_TERMINOLOGY_SELECTED);
		return errors;
	}

	/**
	 * Reads the batch size from master settings and replaces non-positive values. A setting of 0
	 * or -5 gives 1000, while 250 stays 250.
	 */
	private int prepareSegmentBatchSize() {
		int batchSize = getMasterSettingsService().getConfiguration(GLOSSARY_BATCH_SIZE);
		if (batchSize <= 0) {
			batchSize = DEFAULT_BATCH_SIZE;
		}
		return batchSize;
	}

	/**
	 * Expects at least one error in the list, and handles only the first one. Three cases show a
	 * plain error dialog. Missing dictionaries instead opens the warning dialog that lists the
	 * affected languages. Any other error type is only logged, so the user sees nothing for it.
	 */
	private void processMandatoryErrors(ProgressActionData progressActionData, TranscheckAllParameter param,
			TranscheckConfigurationErrors missingTranscheckData) {
		TranscheckConfigurationErrorType error = missingTranscheckData.getMissingTranscheckTestData().get(0);
		switch (error) {
		case NO_TESTS_ENABLED:
			showErrorMessageDialog(NO_TESTS_ENABLED_VIEWABLE, progressActionData);
			break;
		case MISTRANSLATION_FILE_DOES_NOT_EXIST:
			showErrorMessageDialog(MISTRANSLATION_FILE_DOES_NOT_EXIST_VIEWABLE, progressActionData);
			break;
		case MISSING_SPELLCHECK_DICTIONARIES:
			String message = getTranscheckConfigurationErrorsHandler()
					.createMissingDictioraryLanguagesMessage(missingTranscheckData.getMissingSpellcheckDictionaries());
			openMissingSpellcheckDictionariesDialog(param, message);
			break;
		case SPELLCHECK_NOT_ENABLED:
			showErrorMessageDialog(SPELLCHECK_NOT_ENABLED_VIEWABLE, progressActionData);
			break;
		default:
			LOG.error("Unknown mandatory error: {}", error);
		}
	}

	private String provideTempUserDirName() {
		return ContextHolder.getContext().getTempUserDir();
	}

	/**
	 * Folds every check type whose identifier starts with the CHECKMISTRANSLATED identifier into
	 * that single identifier, then lowercases the result. All mistranslation variants are
	 * therefore counted together, and counts and lookups in prepareErrorsList use the same case.
	 */
	private String provideTranscheckTestType(ValidationCheckType validationCheckType) {
		String transcheckTestType = validationCheckType.type();
		if (transcheckTestType.startsWith(ValidationCheckType.CHECKMISTRANSLATED.type())) {
			transcheckTestType = ValidationCheckType.CHECKMISTRANSLATED.type();
		}
		return transcheckTestType.toLowerCase();
	}

	private synchronized void setAppResourcesService(AppResourcesService service) {
		_appResourcesService = service;
	}

	private synchronized void setAuthorisationService(UserAuthorisationService service) {
		_authorisationService = service;
	}

	private synchronized void setBlacklistService(BlacklistService service) {
		_blacklistService = service;
	}

	private synchronized void setGlossaryService(GlossaryService service) {
		_glossaryService = service;
	}

	private synchronized void setHtmlPreviewService(HtmlPreviewService service) {
		_htmlPreviewService = service;
	}

	private synchronized void setMasterSettingsService(MasterSettingsService masterSettingsService) {
		_masterSettingsService = masterSettingsService;
	}

	private synchronized void setSegmentUpdaterService(SegmentUpdaterService service) {
		_segmentUpdaterService = service;
	}

	private synchronized void setSpellcheckService(SpellcheckService service) {
		_spellcheckService = service;
	}

	private synchronized void setTranscheckConfigurationChecker(TranscheckConfigurationChecker configurationChecker) {
		_configurationChecker = configurationChecker;
	}

	private synchronized void setTranscheckConfigurationErrorsHandler(
			TranscheckConfigurationErrorsHandler configurationErrorsHandler) {
		_configurationErrorsHandler = configurationErrorsHandler;
	}

	private synchronized void setTranscheckContentProvider(TranscheckAllDialogContentProviderService service) {
		_transcheckContentProvider = service;
	}

	private synchronized void setTranscheckService(TranscheckService service) {
		_transcheckService = service;
	}

	/**
	 * Opens the transcheck report dialog and fills it with the packed content under the "data"
	 * key. Like the HTML variant, it returns true on failure and logs any exception instead of
	 * throwing it.
	 */
	private boolean showApplicationReport(Map<String, Object> transcheckReportContent) {
		boolean errorOccured = false;
		try {
			InitDialogData reportInitDialogData = getInitDialogDataCollector()
					.getInitDialogData(FrequentDialog.TRANSCHECK_REPORT);
			WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
			atomicOpenDialog(dialog, reportInitDialogData);

			Map<String, Object> resultMap = new HashMap<>();
			resultMap.put(DATA, transcheckReportContent);
			atomicUpdateDialog(dialog, resultMap, reportInitDialogData);
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			errorOccured = true;
		}
		return errorOccured;
	}

	private void showErrorMessageDialog(String message, ProgressActionData data) {
		displaySimpleMessage(data, WuiMessageDialogParam.DialogType.ERROR, WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
				message);
	}

	/**
	 * Combined reports need a positive NextGen configuration id and the feature enabled in the
	 * transcheck service. An id of 0 or below never starts a job.
	 */
	private boolean shouldGenerateCombinedReports(int nextGenConfigId) {
		return nextGenConfigId > 0 && getTranscheckService().isNextGenReportEnabled();
	}

	/**
	 * Saves the document under its own file name inside copyDir and wraps the saved file as a new
	 * Bilingment. Later work runs on this copy, and the open document is left as it is.
	 */
	private Bilingment copyBilingment(Bilingment document, File copyDir, ProcessMonitor monitor) {
		String xliffName = FilenameUtils.getName(document.getAbsoluteFilePath());
		File xliffCopy = new File(copyDir, xliffName);
		getBilingmentSaverService().saveAs(document, xliffCopy, monitor);
		return getBilingmentOperator().wrapDocument(new XliffDocument(xliffCopy));
	}
	
	/**
	 * Accepts null. The copy is disposed before its file is deleted. A failed delete is only
	 * logged, so cleanup of the other copies continues.
	 */
	private void disposeAndDelete(Bilingment bilingment) {
		if (bilingment != null) {
			bilingment.dispose();
			try {
				FileUtils.forceDelete(new File(bilingment.getAbsoluteFilePath()));
			} catch (IOException e) {
				LOG.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Returns the NextGen job id, or null after storing FAILED_TO_GENERATE_COMBINED_REPORT in
	 * errorMessage. The copies are disposed and deleted in finally whether the call succeeds or
	 * fails, so the files exist only until runNextGenTranscheck returns. Only glossary connections
	 * with a non-empty URL are passed as terminology sources.
	 */
	private String startNextGenReportJob(XliffDocumentHolderExtended container, int nextGenConfigId,
			ProcessMonitor monitor, ObjectHolder<String> errorMessage) {
		List<Bilingment> copies = new ArrayList<>();
		try {
			// work on temporary copies of the documents, deleted afterwards
			String tempUserDirName = ContextHolder.getContext().getTempUserDir();
			File copyDir = getAppResourcesService().getTempResourcesProvider().createTempDir(tempUserDirName,
					TXLF_COPY_FOLDER);
			List<File> xliffFiles = new ArrayList<>();
			for (Bilingment document : container.getDocument().getDocuments()) {
				Bilingment copy = copyBilingment(document, copyDir, monitor);
				copies.add(copy);
				xliffFiles.add(new File(copy.getAbsoluteFilePath()));
			}
			GlossaryProjectConfigurationItem glossaryItem = container.getBlProject()
					.getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);
			
			// Each selected glossary id is resolved to its connection descriptor, and null or
			// empty URLs are dropped.
			List<String> terminologyUrls = glossaryItem.getGlossaryIds().stream()
					.map(glossaryItem::getGlossaryConnectionDescriptorById)
					.map(GlossaryConnectionDescriptor::getUrl)
					.filter(url -> url != null && !url.isEmpty())
					.toList();
			return getTranscheckService().runNextGenTranscheck(xliffFiles, terminologyUrls, nextGenConfigId, monitor);
		} catch (ConcentricApiException e) {
			LOG.error("Error starting NextGen report job", e);
			errorMessage.setObject(FAILED_TO_GENERATE_COMBINED_REPORT);
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			errorMessage.setObject(FAILED_TO_GENERATE_COMBINED_REPORT);
		} finally {
			copies.forEach(this::disposeAndDelete);
		}

		return null;
	}

	/**
	 * Writes the regular HTML report to a temp file and passes it, with the NextGen job id, to the
	 * service, which returns the combined report file. The temporary regular report is deleted
	 * afterwards. The combined file is previewed under the name "combined_" plus the base name
	 * plus ".html", for example "combined_Demo_TranscheckReport_<time>.html". Returns true on any
	 * failure.
	 */
	private boolean createAndShowCombinedHtmlReport(ProgressActionData data, MlProject mlProject,
			TranscheckConfiguration transcheckConfiguration, List<SegmentError> segmentErrors,
			XliffDocumentHolderExtended container, String nextGenReportJobId) {
		boolean errorOccured = false;
		try {
			String reportFileName = String.format(REPORT_FILE_NAME, mlProject.getProjectName(),
					DateUtils.getReportFilenameDateTimeFormat().format(new Date()));
			reportFileName = ReplaceForbiddenCharsUtils.replaceForbiddenChars(reportFileName);
			final String reportFilePath = createTempTranscheckReportFile(reportFileName);

			generateHtmlTranscheckReport(segmentErrors, reportFilePath, transcheckConfiguration, container);
			File legacyReportFile = new File(reportFilePath);
			data.getMonitor().message(GENERATING_COMBINED_TRANSCHECK_REPORT);
			File combinedReport = getTranscheckService().generateCombinedReportFromNxgReportId(nextGenReportJobId,
					legacyReportFile, data.getMonitor());
			// Runs only after the combined report has been produced. If generation throws, control
			// jumps to the catch blocks and the regular report file is left in the temp directory.
			FileUtils.delete(legacyReportFile);
			data.getMonitor().message(COMBINED_REPORT_GENERATION_COMPLETED);

			String combinedReportFilenameWithExtension = "combined_" + reportFileName + DOT_HTML; //$NON-NLS-1$
			getHtmlPreviewService().provideHtmlPreviewer().persistedHtmlPreview(combinedReport.getAbsolutePath(),
					combinedReportFilenameWithExtension, new WuiContext(this, data));
		} catch (CombinedReportOrchestratorException e) {
			LOG.error("Error during combined report generation", e);
			errorOccured = true;
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			errorOccured = true;
		}
		return errorOccured;
	}

	/**
	 * Shows the HTML report (combined when a job id exists) only to authorised users, and the
	 * in-app report only if the HTML step did not fail. Either failure leads to a single error
	 * dialog.
	 */
	private void showTranscheckReports(ProgressActionData data, MlProject mlProject,
			XliffDocumentHolderExtended container, TranscheckConfiguration transcheckConfiguration,
			List<SegmentError> transcheckErrors, String nextGenReportJobId) {
		boolean errorCreatingReport = false;
		boolean createHtmlReportEnabled = isCreateHtmlReportEnabled();
		if (createHtmlReportEnabled) {
			// show html report
			if (nextGenReportJobId != null) {
				errorCreatingReport = createAndShowCombinedHtmlReport(data, mlProject, transcheckConfiguration,
						transcheckErrors, container, nextGenReportJobId);
			} else {
				errorCreatingReport = createAndShowHtmlReport(data, mlProject, transcheckConfiguration, transcheckErrors,
						container);
			}
		}

		if (!errorCreatingReport) {
			// show app report
			String fileName = container.getDocument().getSourceFilePath();
			Map<String, Object> transcheckReportContent = packTranscheckReportContent(fileName, transcheckErrors,
					transcheckConfiguration);
			// The OR keeps the failure flag set if the app report fails as well, so the error
			// dialog below still appears.
			errorCreatingReport |= showApplicationReport(transcheckReportContent);
		}

		if (errorCreatingReport) {
			showErrorMessageDialog(ERROR_CREATING_REPORT_VIEWABLE, data);
		}
	}

	/**
	 * Iterates all segments with the processor, using the project items. Returns the segment
	 * errors the iteration collected, which may be partial when it failed part way. An exception
	 * is logged and turned into SEGMENT_TRANSCHECK_ERROR_VIEWABLE in errorMessage. A missing
	 * final-end result is only logged with the segment index it reached.
	 */
	private List<SegmentError> transcheckAll(TranscheckAllParameter parameter, ProcessMonitor monitor,
			XliffDocumentHolderExtended container, ObjectHolder<String> errorMessage) {
		Map<Class<? extends ConfigurationItem>, ConfigurationItem> items = prepareItems(container.getBlProject());

		IterationResults iterationResults = new IterationResults();
		boolean errorOccured = false;

		try {
			iterateAndContinue(container, parameter, monitor, items, iterationResults);
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			errorOccured = true;
		}

		SegmentProcessResult segmentProcessResult = iterationResults.getLastSegmentProcessResult();
		// No recorded result at all also counts as not finished, which triggers the log below.
		boolean finalEnd = segmentProcessResult != null ? segmentProcessResult.isFinalEnd() : false;

		if (!finalEnd) {
			LOG.error(TRANSCHECK_PROBLEM_LAST_PROCESSED_SEGMENT, iterationResults.getCurrentSegmentIndex());
		}

		// The editor is prepared again after iteration whether or not an exception occurred.
		prepareTxlfEditor(container);

		if (errorOccured) {
			errorMessage.setObject(SEGMENT_TRANSCHECK_ERROR_VIEWABLE);
		}

		return iterationResults.getIterationExtraInfo();
	}

	/**
	 * Applies only when the DIFF_HIGHLIGHT2 switch is on and either language is far-east. In that
	 * case all five edited and consistency diff highlights become character-based, since
	 * word-based diffs suit these scripts poorly.
	 */
	private void updateDiffHighlightConfigForCJK(TransCheckConfig config, Locale sourceLocale, Locale targetLocale) {
		if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2 && (sourceLocale.isFarEast() || targetLocale.isFarEast())) {
			config.setEditedContextCheckDiffHighlight(TransCheckDiffHighlightOption.CHARACTER_BASED);
			config.setEditedExactCheckDiffHighlight(TransCheckDiffHighlightOption.CHARACTER_BASED);
			config.setEditedSourceCheckDiffHighlight(TransCheckDiffHighlightOption.CHARACTER_BASED);
			config.setSourceConsistencyCheckDiffHighlight(TransCheckDiffHighlightOption.CHARACTER_BASED);
			config.setTargetConsistencyCheckDiffHighlight(TransCheckDiffHighlightOption.CHARACTER_BASED);
		}
	}

	/**
	 * Stores the command id from the service properties, which prepareMissingDictionaryDialogParam
	 * later uses for the pending item.
	 */
	protected void activate(Map<String, Object> serviceProperties) {
		saveCommandId(serviceProperties);
	}

	/**
	 * The add callbacks below only delegate to the synchronized setters. A later add replaces any
	 * service injected earlier.
	 */
	protected void addAppResourcesService(AppResourcesService service) {
		setAppResourcesService(service);
	}

	protected void addAuthorisationService(UserAuthorisationService service) {
		setAuthorisationService(service);
	}

	protected void addBlacklistService(BlacklistService service) {
		setBlacklistService(service);
	}

	protected void addGlossaryService(GlossaryService service) {
		setGlossaryService(service);
	}

	protected void addHtmlPreviewService(HtmlPreviewService service) {
		setHtmlPreviewService(service);
	}

	protected void addMasterSettingsService(MasterSettingsService service) {
		setMasterSettingsService(service);
	}

	protected void addSegmentUpdaterService(SegmentUpdaterService service) {
		setSegmentUpdaterService(service);
	}

	protected void addSpellcheckService(SpellcheckService service) {
		setSpellcheckService(service);
	}

	protected void addTranscheckAllDialogContentProviderService(TranscheckAllDialogContentProviderService service) {
		setTranscheckContentProvider(service);
	}

	protected void addTranscheckConfigurationChecker(TranscheckConfigurationChecker service) {
		setTranscheckConfigurationChecker(service);
	}

	protected void addTranscheckConfigurationErrorsHandler(TranscheckConfigurationErrorsHandler service) {
		setTranscheckConfigurationErrorsHandler(service);
	}

	protected void addTranscheckService(TranscheckService service) {
		setTranscheckService(service);
	}

	/**
	 * Accepts every parameter without any checks.
	 */
	protected void checkParameter(Object parameter) throws ActionServiceException {
	}

	/**
	 * A new processor is built for each iteration with the current batch size and segment updater.
	 * This instance is passed as both provider arguments.
	 */
	@Override
	protected AbstractSegmentsProcessor createProcessor(IterationActionParameter param) {
		int batchSize = prepareSegmentBatchSize();
		return new TranscheckAllProcessor(getSegmentUpdaterService(), batchSize, this, this);
	}

	/**
	 * Runs this action through the queued executor.
	 */
	protected ActionExecutorType getActionExecutorType() {
		return ActionExecutorType.QUEUED;
	}

	protected void longProcess(ProgressActionData data) throws ActionServiceException {
		// The cast relies on the parameter type declared in getParameterClass.
		TranscheckAllParameter parameter = (TranscheckAllParameter) data.getActionParam();

		ProcessMonitor monitor = data.getMonitor();

		// check starting segment index
		fixStartingSegmentIndex(parameter);

		// find active document
		XliffDocumentHolderExtended container = getDocumentHolder();
		BlProject blProject = container.getBlProject();
		MlProject mlProject = blProject.getMlProject();

		// create transcheck configuration
		List<GridItem> blacklists = null;
		List<GridItem> glossaries = null;
		// The configuration starts without blacklist or glossary grid lists and with the two
		// optional error types, which must not block the check.
		TranscheckConfiguration config = new TranscheckConfiguration(blacklists, glossaries, prepareOptionalErrors());

		config.setMlProject(mlProject);
		TranscheckProjectConfigurationItem transcheckItem = mlProject
				.getProjectConfigurationItem(TranscheckProjectConfigurationItem.class);
		config.setTranscheckItem(transcheckItem);
		// Source and target consistency tests are always disabled for this action, whatever the
		// project settings say.
		config.addDisableTranscheckTest(SourceConsistencyTranscheckProperties.class);
		config.addDisableTranscheckTest(TargetConsistencyTranscheckProperties.class);

		WarningsConfigurationItem warningsItem = mlProject
				.getProjectConfigurationItem(WarningsConfigurationItem.class);
		// Spelling is dropped when the user chose to skip missing dictionaries or has turned off
		// the missing-dictionary warning. Either way, missing dictionaries cannot stop the check.
		if (parameter.isSkipMissingDictionaries() || !warningsItem.isShowMissingSpellcheckDictionaryWarn()) {
			config.addDisableTranscheckTest(SpellingTranscheckProperties.class);
		}

		// check configuration
		TranscheckConfigurationErrors missingTranscheckData = getTranscheckConfigurationChecker()
				.getMissingTranscheckData(config);

		// The errors handler decides from the missing data whether the check can go ahead despite
		// what is missing.
		boolean continueWithTranscheck = getTranscheckConfigurationErrorsHandler()
				.shouldContinueWithTranscheck(missingTranscheckData, config);

		if (continueWithTranscheck) {
			ObjectHolder<String> errorMessage = new ObjectHolder<>();
			// if spellcheck configuration is correct -> connect service
			connectToSpellcheck(blProject, config, errorMessage);

			MlSharedDataConfigurationItem sharedItem = mlProject
					.getProjectConfigurationItem(MlSharedDataConfigurationItem.class);
			int nextGenConfigId = sharedItem.getNextGenTranscheckConfigId();
			String nextGenReportJobId = null;
			// start concentric report
			if (shouldGenerateCombinedReports(nextGenConfigId)) {
				// The NextGen job is started before segment iteration and is given a sub-monitor
				// of 20 from the main monitor.
				nextGenReportJobId = startNextGenReportJob(container, nextGenConfigId,
						monitor.getSubMonitor(20), errorMessage);
			}

			// -> transcheckAll
			List<SegmentError> transcheckErrors = transcheckAll(parameter, monitor, container, errorMessage);

			// An abort is checked only after iteration has ended. Cancelling throws here, so no
			// report is shown and flush below is skipped.
			if (monitor.isAborted()) {
				throw new ProcessCancelledException();
			}

			if (errorMessage.isNull()) {
				showTranscheckReports(data, mlProject, container, config, transcheckErrors, nextGenReportJobId);
			} else {
				showErrorMessageDialog(errorMessage.getObject(), data);
			}
		} else {
			// Optional errors are removed so that the first remaining entry, the only one
			// processMandatoryErrors handles, is a mandatory one.
			missingTranscheckData.getMissingTranscheckTestData().removeAll(config.getOptionalErrors());
			processMandatoryErrors(data, parameter, missingTranscheckData);
		}

		// Reached from both branches when no exception was thrown.
		flush(data);
	}

	/**
	 * Each remove callback clears its field only when the departing service equals the one
	 * currently held, so an older service leaving does not wipe a newer one.
	 */
	protected void removeAppResourcesService(AppResourcesService service) {
		if (service.equals(getAppResourcesService())) {
			setAppResourcesService(null);
		}
	}

	protected void removeAuthorisationService(UserAuthorisationService service) {
		if (getAuthorisationService().equals(service)) {
			setAuthorisationService(null);
		}
	}

	protected void removeBlacklistService(BlacklistService service) {
		if (getBlacklistService().equals(service)) {
			setBlacklistService(null);
		}
	}

	protected void removeGlossaryService(GlossaryService service) {
		if (service.equals(getGlossaryService())) {
			setGlossaryService(null);
		}
	}

	protected void removeHtmlPreviewService(HtmlPreviewService service) {
		if (service.equals(getHtmlPreviewService())) {
			setHtmlPreviewService(null);
		}
	}

	protected void removeMasterSettingsService(MasterSettingsService service) {
		if (service.equals(getMasterSettingsService())) {
			setMasterSettingsService(null);
		}
	}

	protected void removeSegmentUpdaterService(SegmentUpdaterService service) {
		if (service.equals(getSegmentUpdaterService())) {
			setSegmentUpdaterService(null);
		}
	}

	protected void removeSpellcheckService(SpellcheckService service) {
		if (service.equals(getSpellcheckService())) {
			setSpellcheckService(null);
		}
	}

	protected void removeTranscheckAllDialogContentProviderService(TranscheckAllDialogContentProviderService service) {
		if (service.equals(getTranscheckContentProvider())) {
			setTranscheckContentProvider(null);
		}
	}

	/**
	 * The bilingment operator wraps the saved document copies, and the saver service writes them
	 * in copyBilingment.
	 */
	protected void addBilingmentOperator(BilingmentOperator service) {
		this.setBilingmentOperator(service);
	}

	protected void removeBilingmentOperator(BilingmentOperator service) {
		if (service.equals(this.getBilingmentOperator())) {
			this.setBilingmentOperator(null);
		}
	}

	protected void addBilingmentSaverService(BilingmentSaverService service) {
		this.setBilingmentSaverService(service);
	}

	protected void removeBilingmentSaverService(BilingmentSaverService service) {
		if (service.equals(this.getBilingmentSaverService())) {
			this.setBilingmentSaverService(null);
		}
	}

	protected void removeTranscheckConfigurationChecker(TranscheckConfigurationChecker service) {
		if (service.equals(getTranscheckConfigurationChecker())) {
			setTranscheckConfigurationChecker(null);
		}
	}

	protected void removeTranscheckConfigurationErrorsHandler(TranscheckConfigurationErrorsHandler service) {
		if (service.equals(getTranscheckConfigurationErrorsHandler())) {
			setTranscheckConfigurationErrorsHandler(null);
		}
	}

	protected void removeTranscheckService(TranscheckService service) {
		if (service.equals(getTranscheckService())) {
			setTranscheckService(null);
		}
	}

	/**
	 * The only public accessor pair for the injected services. It is synchronized on this instance
	 * like the private ones.
	 */
	public synchronized BilingmentOperator getBilingmentOperator() {
		return _bilingmentOperator;
	}

	public synchronized void setBilingmentOperator(BilingmentOperator bilingmentOperator) {
		this._bilingmentOperator = bilingmentOperator;
	}

	private synchronized BilingmentSaverService getBilingmentSaverService() {
		return _bilingmentSaverService;
	}

	private synchronized void setBilingmentSaverService(BilingmentSaverService bilingmentSaverService) {
		this._bilingmentSaverService = bilingmentSaverService;
	}
}
