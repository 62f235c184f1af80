/*
 * Opens one or more XLIFF files of a bilingual project in the editor, one by one or merged into a
 * single document, driven by longProcess. For each file it resolves and activates the project,
 * handles unsaved temporary data, validates, loads and post-processes the document, builds a
 * document holder, updates file status and statistics, and hands the result to the UI preparator.
 * The shared OpenXliffFileParameter is changed as files open: handled ids are dropped from the
 * front, so each loop pass reads files[0]. Per-file failures collect in errorPerFile, keyed by
 * file name, and are shown together at the end.
 */
package org.brarimex.editor.xliff.actions;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.actions.commons.ActionWuiProvider;
import org.brarimex.editor.actions.commons.SimpleWuiActionParameter;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.bilingment.model.GradeScoreModel;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.error.ErrorMessageHolder;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.DateUtils;
import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.editor.commons.utils.LivePreviewType;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.authorisation.UserRole;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppContextService;
import org.brarimex.editor.context.services.UserAuthorisationService;
import org.brarimex.editor.index.services.IndexManager;
import org.brarimex.editor.index.services.PlainIndex;
import org.brarimex.editor.mastersettings.constants.ExternalServersURLsConfig;
import org.brarimex.editor.mastersettings.constants.LivePreviewConfig;
import org.brarimex.editor.mastersettings.constants.XliffConfig;
import org.brarimex.editor.mastersettings.model.BooleanSettingsKey;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;
import org.brarimex.editor.preferences.services.items.EditorLayoutConfigurationItem;
import org.brarimex.editor.preferences.services.items.GeneralPreferencesConfigurationItem;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerResult;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.manager.services.ProjectManagerServiceException;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.ProjectConfigurationListenerResult;
import org.brarimex.editor.project.services.ResourceFileType;
import org.brarimex.editor.project.services.RestrictiveResourcesService;
import org.brarimex.editor.project.services.RestrictiveServiceResult;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.project.services.model.GridItem;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.tm.services.LeverageOptions;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.FindReplaceElement;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.wui.elements.perspective.EditorPerspective;
import org.brarimex.editor.wui.elements.perspective.WuiPerspectiveCollector;
import org.brarimex.editor.xliff.commons.actions.AbstractXliffAction;
import org.brarimex.editor.xliff.commons.services.SegmentsRange;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.commons.services.XliffRegistryService;
import org.brarimex.editor.xliff.project.config.FileStatusEnum;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.TranslationStatisticsUpdater;
import org.brarimex.editor.xliff.services.XliffApplicationConfigurationService;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.operator.XliffFileOpenerException;
import org.brarimex.editor.xliff.services.operator.XliffFileOpenerService;
import org.brarimex.editor.xliff.services.operator.XliffOpenerConfiguration;
import org.brarimex.editor.xliff.services.operator.XliffOpenerResult;
import org.brarimex.editor.xliff.services.punctuations.PunctuationMarkService;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorService;
import org.brarimex.editor.xliff.services.validation.ValidationError;
import org.brarimex.editor.xliff.services.validation.XliffFileValidationService;
import org.brarimex.editor.xliff.standalone.DocumentInfo;
import org.brarimex.editor.xliff.standalone.SegmentHistoryOption;
import org.brarimex.editor.xliff.utils.GradeAndScoreModelChecker;
import org.brarimex.filters3.filtermanager.FilterManagerServiceOSGi;
import org.brarimex.filters3.filterservice.FilterService;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation.locale.LocaleException;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.configuration.segmenter.WordCountConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens Xliff file in editor
 */
public class OpenXliffFileAction extends AbstractXliffAction {

	/**
	 * Handles the answer to the mandatory comments-and-ratings dialog. It asks for the dialog to
	 * close and for later processing to be skipped. It then stores the inverse of the dialog's
	 * checkbox in the application warnings item, so ticking the box turns showMandatoryCnRWarn off
	 * and showMandatoryCnRDialog stops showing the message. The parameter argument is not used.
	 */
	private static final class MandatoryGradeAndScoreProcessor implements ParameterPreprocessor {

		@Override
		public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse)
				throws PendingException {
			ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();
			preprocessorResponse.setCloseMessageDialog(true);
			preprocessorResponse.setSkipFuther(true);

			UpdatableConfigurationItemHolder itemHolder = ContextHolder.getContext().getProjectManager()
					.getCurrentApplicationConfigurationItemHolder();
			WarningsConfigurationItem warningsItem = itemHolder
					.getProjectConfigurationItem(WarningsConfigurationItem.class);
			// A ticked box means the warning should no longer appear, hence the negation: checked
			// true is stored as false.
			warningsItem.setShowMandatoryCnRWarn(!dialogResponse.isCheckBoxChecked());

			itemHolder.updateProjectConfigurationItem(warningsItem);

			return preprocessorResponse;
		}
	}

	/**
	 * The _VIEWABLE texts are looked up through Messages by key once, when the class is
	 * initialised. Several are format strings that are filled in later with String.format, for
	 * example with file names, dates or validation errors.
	 */
	protected static final String CANNOT_FIND_FILE_ERROR_VIEWABLE = Messages.getString("OpenXliffFileAction.0");

	protected static final String CHAINED_FILE_DIFFERENT_TARGET_LOCALES_ERROR_VIEWABLE = Messages
			.getString("OpenXliffFileAction.1");

	/**
	 * Master setting read in openFile and passed to the document holder configurator as
	 * enableUserAttrFilter.
	 */
	protected static final BooleanSettingsKey ENABLE_USER_ATTRIBUTES_FILTER = new BooleanSettingsKey(
			"enable.paragraph.metadata.filter");

	protected static final String ERROR_OPENING_FILE_MESSAGE_VIEWABLE = Messages
			.getString("OpenXliffFileAction.2");

	protected static final String ERROR_OPENING_FILE_VIEWABLE = Messages.getString("OpenXliffFileAction.4");
	protected static final String ERROR_WHILE_OPENING_TXLFS_VIEWABLE = Messages
			.getString("OpenXliffFileAction.5");

	protected static final String FILE_IS_ALREADY_OPENED_VIEWABLE = Messages.getString("OpenXliffFileAction.10");

	protected static final String GNS_MODELS_MISSMATCH_VIEWABLE = Messages.getString("OpenXliffFileAction.11");
	protected static final String IGNORE_CHANGES_BUTTON = Messages.getString("OpenXliffFileAction.12");
	protected static final String LOADING_TXLF_MONITOR_VIEWABLE = Messages.getString("OpenXliffFileAction.6");
	protected static final Logger LOG = LoggerFactory.getLogger(OpenXliffFileAction.class);

	protected static final String MANDATORY_COMMENTS_AND_RATINGS_MESSAGE_VIEWABLE = Messages
			.getString("OpenXliffFileAction.13");

	protected static final String MANDATORY_COMMENTS_AND_RATINGS_TITLE_VIEWABLE = Messages
			.getString("OpenXliffFileAction.14");

	protected static final String NO_TRANSLATABLE_CONTENT_VIEWABLE = Messages
			.getString("OpenXliffFileAction.15");

	/**
	 * Plain text used by checkParameter for a missing or empty files array, an unknown target
	 * language or a grid item without ids.
	 */
	protected static final String PARAMETER_FILES_IS_BAD = "parameter files is bad";

	/**
	 * Key looked up in a document's system attributes to get the id stored in DocumentInfo when
	 * query management is enabled.
	 */
	protected static final String PD_XLIFF_ID_KEY = "pd.xliff.id";

	protected static final String PROJECT_ACTIVATED_MONITOR_VIEWABLE = Messages
			.getString("OpenXliffFileAction.7");

	protected static final String RECOVER_BUTTON = Messages.getString("OpenXliffFileAction.16");

	protected static final String RESTORE_XLIFF_MESSAGE_INFO_VIEWABLE = Messages
			.getString("OpenXliffFileAction.17");

	protected static final String RESTORE_XLIFF_MESSAGE_QUESTION_VIEWABLE = Messages
			.getString("OpenXliffFileAction.18");

	protected static final String RESTORE_XLIFF_MESSAGE_TITLE_VIEWABLE = Messages
			.getString("OpenXliffFileAction.19");

	/**
	 * When true, the restore dialog asks a question with Recover and Ignore buttons; when false,
	 * it only informs, with a single OK button.
	 */
	protected static final BooleanSettingsKey RESTORE_XLIFF_SHOW_QUESTION = new BooleanSettingsKey(
			"restore.xliff.show.question");

	protected static final BooleanSettingsKey SKIP_VALIDATION_KEY = new BooleanSettingsKey(
			"xliff.validation.skip");

	protected static final String VALIDATING_FILE_MONITOR_VIEWABLE = Messages
			.getString("OpenXliffFileAction.8");

	protected static final String VALIDATION_FAILED_ERROR_VIEWABLE = Messages
			.getString("OpenXliffFileAction.9");

	protected static final String BAD_ML_PROJECT_ID_PARAMETER = "Bad mlProjectId parameter";

	/**
	 * These service references are set and cleared by the add/remove callbacks below and are read
	 * only through synchronized getters. The configurator is the exception: it is set once, in the
	 * constructor.
	 */
	private AppContextService _appContextService;

	private FilterManagerServiceOSGi<FilterService> _filterManagerServiceOSGi;

	private IndexManager _indexManager;

	private MasterSettingsService _masterSettingsService;

	private PunctuationMarkService _punctuationMarkService;

	private RestrictiveResourcesService _restrictiveResourcesService;

	private SegmentPreparatorService _segmentPreparatorService;

	private UserAuthorisationService _userAuthorisationService;

	private XliffApplicationConfigurationService _xliffApplicationConfigurationService;

	private XliffDocumentHolderConfigurator _xliffDocumentHolderConfigurator;

	private XliffFileOpenerService _xliffFileOpenerService;

	private XliffFileValidationService _xliffFileValidationService;

	/**
	 * Delegates with null, which makes the other constructor build a default configurator.
	 */
	public OpenXliffFileAction() {
		this(null);
	}

	public OpenXliffFileAction(XliffDocumentHolderConfigurator xliffDocumentHolderConfigurator) {
		// A null configurator is replaced by one built with null, so
		// _xliffDocumentHolderConfigurator is never null after construction.
		if (xliffDocumentHolderConfigurator == null) {
			xliffDocumentHolderConfigurator = new XliffDocumentHolderConfigurator(null);
		}
		setXliffDocumentHolderConfigurator(xliffDocumentHolderConfigurator);
	}

	/**
	 * Declares OpenXliffFileParameter as the parameter type; checkParameter and longProcess cast
	 * to it without further checks.
	 */
	public Class<?> getParameterClass() {
		return OpenXliffFileParameter.class;
	}

	/**
	 * Activates the bilingual project only if the project manager reports it inactive. It returns
	 * the activation result in that case and null when the project was already active, which
	 * longProcess treats as having no activation warnings. The monitor is finished in both cases.
	 * A ProjectManagerServiceException becomes an ActionServiceException carrying the generic
	 * opening-error text.
	 */
	private ProjectManagerResult activateProjectIfNotActive(BlProject blProject,
			ProjectManagerService projectManager, ProcessMonitor monitor) throws ActionServiceException {
		ProjectManagerResult result = null;
		if (!projectManager.isActive(blProject)) {
			try {
				result = projectManager.activateBlProject(blProject, monitor);
				monitor.message(PROJECT_ACTIVATED_MONITOR_VIEWABLE);
			} catch (ProjectManagerServiceException e) {
				throw new ActionServiceException(ERROR_OPENING_FILE_VIEWABLE, e, true);
			}
		}
		monitor.finished();
		return result;
	}

	/**
	 * Brings an already opened document to the front instead of loading it again. It switches to
	 * the editor perspective, makes the tab with docId active, and calls openFRDialog when the
	 * find/replace element reports its dialog open, so that dialog follows the newly active file.
	 */
	private void activateSpecifiedFile(String docId) {
		// activate Editor perspective
		WuiPerspectiveCollector perspectiveCollector = getWuiElementHolder()
				.getElement(WuiPerspectiveCollector.class);
		EditorPerspective editorPerspective = perspectiveCollector.getPerspective(EditorPerspective.class);
		perspectiveCollector.setActivePerspective(editorPerspective);
		createState(perspectiveCollector);

		// open xliff tab
		XliffEditor xliffEditor = getWuiElementHolder()
				.getElement(XliffEditor.class);
		xliffEditor.setActiveSubElement(docId);
		SingleXliffEditor activeSubElement = xliffEditor.getActiveSubElement();
		activeSubElement.activateTab();
		createState(xliffEditor);

		// As a results of a file switch we also need to update FR dialog
		FindReplaceElement findReplaceElement = getWuiElementHolder()
				.getElement(FindReplaceElement.class);
		if (findReplaceElement.isDialogOpened())
			openFRDialog();
	}

	/**
	 * Gives the number of loop passes and linear sub-monitors longProcess needs: 1 for a merged
	 * open, otherwise the total count of ids across all grid items. Example: items with 2 and 3
	 * ids give 5, while the same items opened merged give 1.
	 */
	private int calculateTotalNumberOfFilesToOpen(OpenXliffFileParameter parameter) {
		int totalNumberOfFilesToOpen = 0;
		if (parameter.isOpenMerged()) {
			totalNumberOfFilesToOpen = 1;
		} else {
			for (GridItem item : parameter.getFiles()) {
				totalNumberOfFilesToOpen += item.getIds().length;
			}
		}
		return totalNumberOfFilesToOpen;
	}

	/**
	 * Gathers, from every listener result of the activation, the ids reported as disconnected
	 * under the "tm" and "glossary" keys. For each kind whose set is not empty, it queues one
	 * reconnect action. Example: results with tm {a} and tm {a, b} plus glossary {g} yield one TM
	 * reconnect for {a, b} and one glossary reconnect for {g}.
	 */
	private void checkForReconnectCandidates(ProjectManagerResult activationResult, BlProject blProject) {
		Set<String> disconnectedTmIds = new HashSet<>();
		Set<String> disconnectedGlossIds = new HashSet<>();

		for (ProjectConfigurationListenerResult result : activationResult.getErrors()) {
			Map<String, Set<String>> disconnectedMap = result.getDisconnectedIds();
			if (MapUtils.isNotEmpty(disconnectedMap)) {
				Set<String> tmIds = disconnectedMap.get("tm");
				Set<String> glossaryIds = disconnectedMap.get("glossary");

				// Stream.of on a set that may be null, followed by the nonNull filter, lets a
				// result that lacks a key add nothing instead of failing.
				disconnectedTmIds.addAll(Stream.of(tmIds).filter(Objects::nonNull).flatMap(l -> l.stream())
						.collect(Collectors.toSet()));

				disconnectedGlossIds.addAll(Stream.of(glossaryIds).filter(Objects::nonNull).flatMap(l -> l.stream())
						.collect(Collectors.toSet()));
			}
		}

		if (CollectionUtils.isNotEmpty(disconnectedTmIds)) {
			reconnectTm(blProject, disconnectedTmIds);
		}

		if (CollectionUtils.isNotEmpty(disconnectedGlossIds)) {
			reconnectGlossary(blProject, disconnectedGlossIds);
		}
	}

	/**
	 * Compares the merged document's grade-and-score model at index 0 with that of every
	 * subdocument. On a mismatch it records an error under the merged document's display name,
	 * naming the differing subdocument. All mismatches use the same key, so a later one replaces
	 * the message of an earlier one. Any entry recorded here makes openFile skip its remaining
	 * steps and dispose the document.
	 */
	private void checkSubDocumentsGnSModel(Bilingment bilingment, Map<String, String> errorPerFile) {
		GradeScoreModel firstSubDocRatingModel = bilingment.getGradeScoreModel(0);
		for (Bilingment subDocument : bilingment.getDocuments()) {
			if (GradeAndScoreModelChecker.areModelsDifferent(firstSubDocRatingModel,
					subDocument.getGradeScoreModel(0))) {
				errorPerFile.put(bilingment.getDisplayFilename(),
						String.format(GNS_MODELS_MISSMATCH_VIEWABLE,
								FilenameUtils.getBaseName(subDocument.getAbsoluteFilePath())));
			}
		}
	}

	/**
	 * Decides whether loading may go on, based on temporary unsaved data kept for the file or
	 * files. With no recorded user choice and data present, it shows the restore dialog and
	 * returns false, so openFile returns null and nothing loads in this run. A recorded FALSE
	 * (Ignore) deletes the data before loading. TRUE leaves the data in place, so the loaded
	 * document is later marked modified.
	 */
	private boolean checkTempData(OpenXliffFileParameter param, ProgressActionData progressActionData,
			List<String> xliffFilePaths, boolean openMerged) {
		Bilingment bilingment;

		if (openMerged) {
			// An uninitialised document is enough here, since it is used only to query or delete
			// the temporary data.
			bilingment = getXliffFileOpenerService().openUninitializedDocument(xliffFilePaths);
		} else {
			bilingment = getXliffFileOpenerService().openUninitializedDocument(xliffFilePaths.get(0));
		}

		boolean contineLoadingFile = true;

		if (param.getRestoreNonSavedXliff() == null) {
			if (bilingment.temporaryDataExists()) {
				Date lastModificationDate = bilingment.getTemporaryDataLastModifiedTime();
				openRestoreMessage(progressActionData, lastModificationDate);
				contineLoadingFile = false;
			}
		} else if (param.getRestoreNonSavedXliff() == Boolean.FALSE) {
			bilingment.deleteTemporaryData();
		}
		return contineLoadingFile;
	}

	/**
	 * Maps each visible range parameter to a SegmentsRange with the same start and end, keeping
	 * their order.
	 */
	private List<SegmentsRange> convert(
			VisibleSegmentsRangeParameter[] visibleDocBasedSegmentsRanges) {
		List<SegmentsRange> segmentsRangesToLoad = new ArrayList<>();

		for (VisibleSegmentsRangeParameter visibleDocBasedSegmentsRange : visibleDocBasedSegmentsRanges) {
			segmentsRangesToLoad.add(new SegmentsRange(visibleDocBasedSegmentsRange.getVisibleRangeStart(),
					visibleDocBasedSegmentsRange.getVisibleRangeEnd()));
		}
		return segmentsRangesToLoad;
	}

	/**
	 * Loads the full document: one merged Bilingment over all paths, or the file at index 0, which
	 * is the only path in the non-merged case because openSingleFile passes a one-element list.
	 */
	private Bilingment createBilingment(List<String> xliffFilePaths, boolean openMerged,
			ProcessMonitor monitor) throws XliffFileOpenerException {
		Bilingment bilingment;
		if (openMerged) {
			bilingment = getXliffFileOpenerService().openMergedBilingment(xliffFilePaths, monitor);
		} else {
			bilingment = getXliffFileOpenerService().openBilingment(xliffFilePaths.get(0), monitor);
		}
		return bilingment;
	}

	/**
	 * Builds one DocumentInfo per xliff id, keyed by that document's ordinal inside the opened,
	 * possibly merged, bilingment. Each id is resolved to its absolute path, and the registry
	 * returns the Bilingment for that path. The ordinal, base file name, query-management id and
	 * preview type are all taken from that Bilingment.
	 */
	private Map<Integer, DocumentInfo> createDocumentInfos(List<String> xliffIds, BlProject blProject,
			XliffFilesProjectConfigurationItem xliffItem, Bilingment bilingment,
			boolean queryManagementEnabled, XliffOpenerResult openerResult) {
		Map<Integer, DocumentInfo> documentsInfo = new HashMap<>();
		for (String id : xliffIds) {
			XliffDocumentDescriptor descriptor = xliffItem.getXliffDescriptorById(id);
			String xliffPath = descriptor.getAbsoluteXliffPath(blProject);
			Bilingment doc = getXliffRegistry().getBilingment(xliffPath);
			String xliffName = FilenameUtils.getBaseName(xliffPath);
			int ordinalOfSubdocument = bilingment.getOrdinalOfSubdocument(doc);
			String qmXliffId = provideQmXliffId(doc, queryManagementEnabled);
			LivePreviewType typeOfSupportedPreview = getTypeOfSupportedPreview(descriptor, doc, openerResult,
					ordinalOfSubdocument);
			documentsInfo.put(ordinalOfSubdocument,
					new DocumentInfo(xliffName, typeOfSupportedPreview, ordinalOfSubdocument, qmXliffId));
		}
		return documentsInfo;
	}

	/**
	 * Joins every error of every listener result into one HTML fragment, writing each as
	 * "(signature) message<br/>". The parenthesised part is left out when the signature is empty.
	 * Example: signature "tm1" with message "offline" gives "(tm1) offline<br/>".
	 */
	private String createMessageText(ProjectManagerResult activationResult) {
		StringBuilder messageTextBuilder = new StringBuilder();
		for (ProjectConfigurationListenerResult r : activationResult.getErrors()) {
			for (ErrorMessageHolder e : r.getErrors()) {
				if (StringUtils.isNotEmpty(e.getCauserSignature())) {
					messageTextBuilder.append("("); //$NON-NLS-1$
					messageTextBuilder.append(e.getCauserSignature());
					messageTextBuilder.append(")"); //$NON-NLS-1$
					messageTextBuilder.append(" "); //$NON-NLS-1$
				}
				messageTextBuilder.append(e.getErrorMessage());
				messageTextBuilder.append("<br/>"); //$NON-NLS-1$
			}

		}
		return messageTextBuilder.toString();
	}

	private synchronized AppContextService getAppContextService() {
		return _appContextService;
	}

	private synchronized IndexManager getIndexManager() {
		return this._indexManager;
	}

	/**
	 * Finds the segment to select on opening when the layout preference asks to reopen the last
	 * edited one; only single, non-merged documents qualify. The stored index must lie in the
	 * range from 0 up to, but not including, the visible segment count. For a 100-segment file, 42
	 * is used, 120 is logged as an error and -1 is ignored without a log. The result is null
	 * whenever no segment is used.
	 */
	private DocumentSegmentHolder getLastActiveSegment(XliffDocumentHolder documentHolder,
			EditorLayoutConfigurationItem editorLayoutItem) {
		DocumentSegmentHolder segmentHolder = null;

		Bilingment document = documentHolder.getDocument();
		if (editorLayoutItem.isAutomaticallyOpenLastEditedSegment() && !document.containsSubdocuments()) {
			String xliffLocationFromXliffDoc = document.getAbsoluteFilePath();
			int indexOrdinal = editorLayoutItem.provideLastEditedSegment(xliffLocationFromXliffDoc);

			if (indexOrdinal >= 0 && indexOrdinal < document.getTotalVisibleSegmentCount()) {
				// The stored index counts visible segments; getDocOrdinal turns it into the
				// ordinal passed to findSegment, and the holder keeps both values.
				int documentOrdinal = getDocOrdinal(documentHolder, indexOrdinal);
				XliffSegment xliffSegment = findSegment(documentHolder, documentOrdinal);
				String filename = documentHolder.getFilename();
				segmentHolder = new DocumentSegmentHolder(xliffSegment, documentOrdinal, indexOrdinal,
						filename);
			} else if (indexOrdinal >= document.getTotalVisibleSegmentCount()) {
				LOG.error("Last edited segment index bigger than documents segment count");
			}
		}
		return segmentHolder;
	}

	/**
	 * Chooses the live preview type for one subdocument, in priority order. OPP is chosen when the
	 * opener found an OPP URL for this ordinal, and static context when it found a static-context
	 * URL. Otherwise the type follows the document's data type when a source is reachable, and
	 * NOT_SUPPORTED is returned in every other case. A source is reachable when the working source
	 * path exists on disk, the document's source file exists, or the restrictive resources service
	 * reports the source id available.
	 */
	private LivePreviewType getTypeOfSupportedPreview(XliffDocumentDescriptor descriptor, Bilingment doc,
			XliffOpenerResult openerResult, int ordinalOfSubdocument) {
		LivePreviewType previewType = LivePreviewType.NOT_SUPPORTED;
		String workingSourcePath = descriptor.getWorkingSourcePath();
		boolean checkAccessibility = false;
		// The availability query always runs first, so an error it reports aborts with an
		// ActionServiceException even when an OPP or static-context preview would have been
		// chosen.
		RestrictiveServiceResult<Boolean> resourceAvailableResult = getRestrictiveResourcesService()
				.isResourceAvailable(descriptor.getSourceId(), checkAccessibility, getCommandId());
		if (resourceAvailableResult.isErrorOccured()) {
			throw new ActionServiceException(resourceAvailableResult.getError());
		}
		if (openerResult.getOppUrlExists(ordinalOfSubdocument)) {
			previewType = LivePreviewType.OPP;
		} else if (openerResult.getStaticContextURLExistenceByDocOrdinal(ordinalOfSubdocument)) {
			previewType = LivePreviewType.STATIC_CONTEXT;
		} else if ((workingSourcePath != null) && new File(workingSourcePath).exists()
				|| new File(doc.getSourceFilePath()).exists()
				|| resourceAvailableResult.getResult()) {
			previewType = LivePreviewType.getPreviewTypeForDataType(doc.getDatatype());
		}
		return previewType;
	}

	private synchronized UserAuthorisationService getUserAuthorisationService() {
		return _userAuthorisationService;
	}

	/**
	 * Resolves each id of a merged group to its absolute path. It requires that the file exists
	 * and that the registry has no docId for it yet. Either failure throws at once, so one missing
	 * or already open file stops the whole merged open. The paths keep the order of the ids.
	 */
	private List<String> getValidFilepaths(BlProject blProject, String[] xliffIds) {
		XliffFilesProjectConfigurationItem xliffItem = blProject
				.getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);
		List<String> filePaths = new ArrayList<>(xliffIds.length);
		for (String id : xliffIds) {
			XliffDocumentDescriptor descriptor = xliffItem.getXliffDescriptorById(id);
			String path = descriptor.getAbsoluteXliffPath(blProject);
			validatePath(path);
			String docId = getXliffRegistry().getDocId(path);
			if (StringUtils.isNotEmpty(docId)) {
				throw new ActionServiceException(
						String.format(FILE_IS_ALREADY_OPENED_VIEWABLE, descriptor.getXliffName()), true);
			}
			filePaths.add(path);
		}
		return filePaths;
	}

	private XliffDocumentHolderConfigurator getXliffDocumentHolderConfigurator() {
		return this._xliffDocumentHolderConfigurator;
	}

	private synchronized XliffFileOpenerService getXliffFileOpenerService() {
		return _xliffFileOpenerService;
	}

	/**
	 * Uses only the first id of the grid item. longProcess reaches the other ids because
	 * prepareParameterOtherFiles drops each opened id from the front. An unknown id or a missing
	 * file throws.
	 */
	private String getXliffFilePath(GridItem gridItem, BlProject blProject) {
		XliffFilesProjectConfigurationItem xliffItem = blProject
				.getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);
		String xliffId = gridItem.getIds()[0];
		XliffDocumentDescriptor descriptor = xliffItem.getXliffDescriptorById(xliffId);
		if (descriptor == null) {
			throw new ActionServiceException("Cannot find file, xliffId: " + xliffId);
		}
		String xliffFilePath = descriptor.getAbsoluteXliffPath(blProject);
		validatePath(xliffFilePath);
		return xliffFilePath;
	}

	private synchronized XliffFileValidationService getXliffFileValidationService() {
		return _xliffFileValidationService;
	}

	/**
	 * Live preview opens automatically only when the user holds ACCESS_SENSITIVE_CONTENT or some
	 * remote source resource is available. Even then, the project preference must ask for it, the
	 * master setting must not prevent it, and the shared project data must not hide the file
	 * preview.
	 */
	private boolean isAutomaticallyOpenLivePreviewEnabled() {
		boolean automaticallyOpenEnabled = false;
		boolean userAuthorised = getUserAuthorisationService().isAuthorised(
				UserRole.ACCESS_SENSITIVE_CONTENT, ContextHolder.getContext());
		boolean checkAccessibility = false;
		boolean remoteSourceFileAvailable = getRestrictiveResourcesService()
				.isAnyResourceAvailable(ResourceFileType.SOURCE, checkAccessibility).getResult();
		if (userAuthorised || remoteSourceFileAvailable) {
			MlProject mlProject = getProjectManager().getOpenedMlProject();
			boolean preferenceOption = mlProject
					.getProjectConfigurationItem(GeneralPreferencesConfigurationItem.class)
					.isAutomaticallyOpenLivePreview();
			boolean preventGenerating = getMasterSettingsService()
					.getConfiguration(LivePreviewConfig.PREVENT_AUTOMATIC_LIVE_PREVIEW);
			MlSharedDataConfigurationItem mlSharedItem = mlProject
					.getProjectConfigurationItem(MlSharedDataConfigurationItem.class);
			boolean hideFilePreview = mlSharedItem.isHideFilePreview();
			automaticallyOpenEnabled = !preventGenerating && preferenceOption && !hideFilePreview;
		}
		return automaticallyOpenEnabled;
	}

	/**
	 * For a merged document, grading is mandatory as soon as the checker finds one subdocument
	 * whose model 0 is mandatory. A single document instead reads isMandatory on its own model 0.
	 */
	private boolean isGradingMandatoryForOpenedDoc(Bilingment document) {
		boolean gradingMandatory = false;

		if (document.containsSubdocuments()) {
			for (Bilingment subDoc : document.getDocuments()) {
				if (GradeAndScoreModelChecker.isGnSMandatory(subDoc.getGradeScoreModel(0))) {
					gradingMandatory = true;
					break;
				}
			}
		} else {
			gradingMandatory = document.getGradeScoreModel(0).isMandatory();
		}
		return gradingMandatory;
	}

	/**
	 * The OPP URL check during post-processing is requested only when an OPP server URL is
	 * configured.
	 */
	private boolean isOppURLPresent() {
		String oppServerUrl = getMasterSettingsService().getConfiguration(ExternalServersURLsConfig.OPP);
		return StringUtils.isNotEmpty(oppServerUrl);
	}

	/**
	 * This method only logs. Any exception raised while gathering the details is logged and
	 * swallowed so it cannot interrupt opening, and a null subdocument list counts as 0.
	 */
	private void logXliffDocumentHolderInfo(XliffDocumentHolderExtended documentHolder) {
		if (LOG.isInfoEnabled()) {
			try {
				List<Bilingment> subdocuments = documentHolder.getDocument().getDocuments();
				int documentsCount = (subdocuments == null) ? 0 : subdocuments.size();
				LOG.info(String.format("Openning xliff file: %s, docId %s, blProject %s->%s, subdocuments %d ",
						documentHolder.getFilename(), documentHolder.getDocId(),
						documentHolder.getBlProject().getSourceLanguage(),
						documentHolder.getBlProject().getTargetLanguage(), documentsCount));
			} catch (Exception e) {
				LOG.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Core loading step shared by the single and merged paths. The steps run in this order:
	 * temporary-data check, validation, loading, post-processing, holder creation, review-mode
	 * model check, document infos, status and statistics, last active segment, live preview and UI
	 * preparation. It returns null when the restore dialog was shown or an error was recorded.
	 * Errors go into errorPerFile rather than being thrown, except cancellation, which propagates.
	 */
	private XliffDocumentHolderExtended openFile(OpenXliffFileParameter parameter, BlProject blProject,
			List<String> xliffIds, List<String> xliffFilePaths, ProgressActionData progressActionData,
			ProcessMonitor monitor, boolean openMerged, Map<String, String> errorPerFile)
			throws ActionServiceException {
		XliffDocumentHolderExtended documentHolder = null;
		// check for unsaved temporary data
		if (checkTempData(parameter, progressActionData, xliffFilePaths, openMerged)) {
			Bilingment bilingment = null;
			PlainIndex plainIndex = null;
			try {
				// Sub-monitor shares along the way are 20 for validation, 35 for loading and 25
				// for post-processing, with 5 marked done after the statistics.
				validate(xliffFilePaths, monitor.getSubMonitor(20), errorPerFile);
				// validate records failures under the plain file name, so the same key form is
				// checked here, and one invalid file stops the whole group.
				if (!xliffFilePaths.stream()
						.anyMatch(path -> errorPerFile.containsKey(FilenameUtils.getName(path)))) {
					bilingment = createBilingment(xliffFilePaths, openMerged, monitor.getSubMonitor(35));
					SegmentHistoryOption segmentHistoryOption = getXliffDocumentHolderConfigurator()
							.createSegmentHistoryOption(blProject, bilingment);
					// Temporary data still present at this point can only be data the user chose
					// to recover, because checkTempData either stopped the run or deleted the data
					// otherwise. Such a document therefore starts out modified.
					boolean bilingmentModified = bilingment.temporaryDataExists();
					TmOptionsConfigurationItem tmOptionsConfigurationItem = blProject
							.getMlProject().getProjectConfigurationItem(TmOptionsConfigurationItem.class);
					WordCountConfiguration wordCountConfiguration = tmOptionsConfigurationItem
							.getWordCountConfiguration();
					LeverageOptions leverageOptions = tmOptionsConfigurationItem.getLeverageOptions();
					XliffOpenerResult openerResult = postProcessXliffDocument(bilingment, segmentHistoryOption,
							wordCountConfiguration, monitor.getSubMonitor(25), leverageOptions);
					plainIndex = openerResult.getPlainIndex();
					// A document with no visible segments is recorded as an error and is then
					// disposed by the finally block.
					if (bilingment.getTotalVisibleSegmentCount() == 0) {
						errorPerFile.put(bilingment.getDisplayFilename(), NO_TRANSLATABLE_CONTENT_VIEWABLE);
					} else {
						boolean documentChangedByProcessor = openerResult.isDocumentChanged();
						// The document counts as modified if recovered temporary data exists or
						// post-processing changed it.
						bilingmentModified = bilingmentModified || documentChangedByProcessor;
						bilingment.setDocumentModified(bilingmentModified);
						// This value is -1 for merged opens and when no last edited segment is
						// stored for the normalised path.
						int lastEditedSegment = provideLastEditedSegmentOrdinal(blProject, xliffFilePaths,
								openMerged);
						boolean enableUserAttrFilter = getMasterSettingsService()
								.getConfiguration(ENABLE_USER_ATTRIBUTES_FILTER);
						try {
							// The configurator exception is wrapped in ActionServiceException,
							// which is unchecked, as its use without throws clauses shows. The
							// RuntimeException handler below therefore records it as a per-file
							// error instead of letting it escape.
							documentHolder = getXliffDocumentHolderConfigurator().createDocumentHolder(this, bilingment,
									openerResult, blProject, xliffIds, segmentHistoryOption, lastEditedSegment,
									enableUserAttrFilter);
						} catch (XliffDocumentHolderConfiguratorException e) {
							throw new ActionServiceException(e);
						}
						logXliffDocumentHolderInfo(documentHolder);
						// Mismatching grade-and-score models are checked only for merged documents
						// in review mode.
						if (bilingment.containsSubdocuments() && documentHolder.isReviewMode()) {
							checkSubDocumentsGnSModel(bilingment, errorPerFile);
						}
						// When the model check recorded an error, the remaining steps are skipped,
						// and the finally block then disposes the document and unregisters the
						// holder.
						if (!errorPerFile.containsKey(bilingment.getDisplayFilename())) {
							XliffFilesProjectConfigurationItem xliffItem = blProject
									.getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);
							boolean queryManagementEnabled = provideQueryManagementEnabledValue(
									blProject.getMlProject());
							documentHolder.setDocumentsInfo(createDocumentInfos(xliffIds, blProject, xliffItem,
									bilingment, queryManagementEnabled, openerResult));
							updateDocumentStatistics(blProject, xliffItem, xliffIds, documentHolder,
									bilingmentModified, openerResult.getDocumentTranslationStatistics());
							// Writing the item back to the project stores the descriptor changes
							// made in updateDocumentStatistics.
							blProject.updateProjectConfigurationItem(xliffItem);
							monitor.donePerc(5);
							DocumentSegmentHolder lastActiveSegment = getLastActiveSegment(documentHolder,
									blProject.getMlProject()
											.getProjectConfigurationItem(EditorLayoutConfigurationItem.class));
							// Checked before the UI work, so a cancel after loading still leads to
							// disposal through the ProcessCancelledException handler.
							if (monitor.isAborted())
								throw new ProcessCancelledException();
							boolean automaticallyOpenLivePreview = isAutomaticallyOpenLivePreviewEnabled();
							documentHolder.setLivePreviewActive(automaticallyOpenLivePreview);
							new OpenXliffFileWuiPreparator(new ActionWuiProvider(this), this).wuiRegularPreparing(
									progressActionData, documentHolder, blProject, lastActiveSegment,
									monitor.getSubMonitor(), automaticallyOpenLivePreview,
									getAppContextService().getAppName());
						}
					}
				}
			} catch (ProcessCancelledException e) {
				// Cancellation releases everything created so far and rethrows. This handler must
				// stay before the RuntimeException one: validate throws ProcessCancelledException
				// without declaring it, so it is unchecked and would otherwise be turned into an
				// error entry.
				safelyDisposeDocument(bilingment, plainIndex, documentHolder);
				throw e;
			} catch (RuntimeException e) {
				// The failure is stored per file, so the other files of the same run can still
				// open.
				LOG.error(e.getMessage(), e);
				// the document may not have been created yet, so fall back to the file name
				String failedFilename = bilingment != null ? bilingment.getDisplayFilename()
						: FilenameUtils.getName(xliffFilePaths.get(0));
				errorPerFile.put(failedFilename, ERROR_OPENING_FILE_MESSAGE_VIEWABLE + e.getMessage());
			} finally {
				// Because && binds tighter than ||, this reads as follows. Before a document
				// exists, disposal happens when any path has an error; once it exists, disposal
				// happens when its display name has one. Successful opens leave the document, its
				// index and the registered holder alive.
				if (bilingment == null && xliffFilePaths.stream().anyMatch(
						path -> errorPerFile.containsKey(FilenameUtils.getName(path)))
						|| bilingment != null && errorPerFile.containsKey(bilingment.getDisplayFilename())) {
					safelyDisposeDocument(bilingment, plainIndex, documentHolder);
				}
			}
		}
		return documentHolder;
	}

	/**
	 * Opens the find/replace dialog only if no dialog with its id is open, so repeated calls still
	 * show a single dialog.
	 */
	private void openFRDialog() {
		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
		InitDialogData initDialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.FIND_REPLACE);
		String dialogId = initDialogData.getDialogId();
		if (!dialog.isDialogOpened(dialogId)) {
			dialog.openDialog(initDialogData);
			createState(dialog);
		}
	}

	/**
	 * Merged path: all ids of the grid item are checked up front and opened as one document.
	 * getValidFilepaths throws outside openFile's error handling, so its failures abort the action
	 * instead of being added to errorPerFile.
	 */
	private XliffDocumentHolderExtended openMergedFiles(ProgressActionData progressActionData,
			OpenXliffFileParameter parameter, ProcessMonitor monitor, GridItem gridItem, BlProject blProject,
			Map<String, String> errorPerFile) {
		List<String> filePaths = getValidFilepaths(blProject, gridItem.getIds());
		List<String> xliffIdList = (Arrays.asList(gridItem.getIds()));
		return openFile(parameter, blProject, xliffIdList, filePaths, progressActionData, monitor, true,
				errorPerFile);
	}

	private void openRestoreMessage(ProgressActionData progressActionData, Date lastModificationDate) {
		// Registers a pending item that carries this command's id and the current parameter. Its
		// preprocessor writes the user's answer onto that parameter: button 0 (Recover, or OK when
		// the dialog only informs) sets restore to true, and any other button sets it to false.
		// checkTempData returns false after this, so nothing loads in the current run.
		PendingItemHolder pendigItemHolder = new PendingItemHolder(getCommandId(), progressActionData.getActionParam(), (parameter, dialogResponse) -> {
			OpenXliffFileParameter param = (OpenXliffFileParameter) parameter;

			if (dialogResponse.getPressedKey() == 0) {
				param.setRestoreNonSavedXliff(true);
			} else {
				param.setRestoreNonSavedXliff(false);
			}

			ParameterPreprocessorResponse parameterPreprocessorResponse = new ParameterPreprocessorResponse();
			parameterPreprocessorResponse.setCloseMessageDialog(true);
			return parameterPreprocessorResponse;
		});

		String pendingId = getPendingPoolService().addPendingItem(pendigItemHolder);
		boolean showQuestion = getMasterSettingsService().getConfiguration(RESTORE_XLIFF_SHOW_QUESTION);
		WuiMessageDialogParam messageDialogParam;
		if (showQuestion) {
			// The question embeds the temporary data's last modification time, formatted with the
			// display date format.
			String message = String.format(RESTORE_XLIFF_MESSAGE_QUESTION_VIEWABLE, DateUtils.getDisplayDateFormat().format(lastModificationDate));

			messageDialogParam = new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION,
					WuiMessageDialogParam.DialogType.INFO, RESTORE_XLIFF_MESSAGE_TITLE_VIEWABLE, message, new String[] {
							RECOVER_BUTTON, IGNORE_CHANGES_BUTTON });
		} else {
			messageDialogParam = new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION,
					WuiMessageDialogParam.DialogType.INFO, RESTORE_XLIFF_MESSAGE_TITLE_VIEWABLE, RESTORE_XLIFF_MESSAGE_INFO_VIEWABLE , new String[] {
							WuiMessageDialogParam.OK_BUTTON_VIEWABLE });
		}
		displayMessage(progressActionData, messageDialogParam);
	}

	/**
	 * When the registry already holds a docId for the path, the open document is activated and its
	 * holder returned, with no loading, validation or error recording. Otherwise the single id and
	 * path are wrapped into one-element lists for openFile.
	 */
	private XliffDocumentHolderExtended openSingleFile(ProgressActionData progressActionData,
			OpenXliffFileParameter parameter, BlProject blProject, String xliffFilePath, GridItem gridItem,
			ProcessMonitor monitor, String docId, Map<String, String> errorPerFile) {
		String xliffId = gridItem.getIds()[0];
		XliffDocumentHolderExtended documentHolder;
		if (StringUtils.isNotEmpty(docId)) {
			activateSpecifiedFile(docId);
			documentHolder = getXliffRegistry().getDocument(docId);
		} else {
			List<String> xliffIdList = new ArrayList<>(1);
			xliffIdList.add(xliffId);
			List<String> filePaths = new ArrayList<>(1);
			filePaths.add(xliffFilePath);
			documentHolder = openFile(parameter, blProject, xliffIdList, filePaths, progressActionData, monitor,
					false, errorPerFile);
		}
		return documentHolder;
	}

	/**
	 * Configures the opener's post-processing step. It turns on autopropagation, index use, the
	 * segment diff update with the history option, the verifiable-flag update and the preview URL
	 * checks. Word-count and tokenization settings come from the TM options, and progress goes to
	 * the given monitor. The result carries the plain index, the change flag, per-document
	 * statistics and the URL flags that openFile uses later.
	 */
	private XliffOpenerResult postProcessXliffDocument(Bilingment document,
			SegmentHistoryOption segmentHistoryOption, WordCountConfiguration wordCountConfiguration,
			ProcessMonitor monitor, LeverageOptions leverageOptions) {
		XliffOpenerConfiguration openerConfiguration = new XliffOpenerConfiguration(document);
		openerConfiguration.setAutopropagation(true);
		openerConfiguration.setUseIndex(true);
		openerConfiguration.setUpdateSegmentDiff(true, segmentHistoryOption);
		openerConfiguration.setWordCountConfiguration(wordCountConfiguration);
		openerConfiguration.setTokenizationConfiguration(leverageOptions.getTokenizationConfiguration());
		openerConfiguration.setCountableTokens(leverageOptions.getCountableTokens());
		openerConfiguration.setUpdateSegmentVerifiable(true);
		openerConfiguration.setCheckForOppUrl(isOppURLPresent());
		openerConfiguration.setCheckForStaticContextUrl(true);
		openerConfiguration.setMonitor(monitor);
		return getXliffFileOpenerService().postProcessXliffDocument(openerConfiguration);
	}

	/**
	 * Removes the just-handled entry from the front of the parameter and reports whether anything
	 * is left. Example: files [A{x,y}, B{z}] become [A{y}, B{z}], then [B{z}], and finally false
	 * is returned. When a holder was opened, it becomes the previous document. The
	 * mandatory-dialog flag is also OR-ed with that document's grading rule, so one mandatory
	 * document is enough to show the dialog once at the end.
	 */
	private boolean prepareParameterOtherFiles(OpenXliffFileParameter parameter,
			XliffDocumentHolderExtended openedDocumentHolder) {
		boolean moreFilesToOpen = false;
		GridItem[] files = parameter.getFiles();
		String[] firstGridIds = files[0].getIds();
		if (firstGridIds.length > 1) {
			// copyOfRange from index 1 keeps the tail, so [x, y] becomes [y].
			files[0].setIds(Arrays.copyOfRange(firstGridIds, 1, firstGridIds.length));
			moreFilesToOpen = true;
		} else if (files.length > 1) {
			parameter.setFiles(Arrays.copyOfRange(files, 1, files.length));
			moreFilesToOpen = true;
		}
		if (openedDocumentHolder != null) {
			parameter.setPreviousDocId(openedDocumentHolder.getDocId());
			boolean showMandatoryCnRDialog = parameter.isShowMandatoryCnRDialog()
					|| isGradingMandatoryForOpenedDoc(openedDocumentHolder.getDocument());
			parameter.setShowMandatoryCnRDialog(showMandatoryCnRDialog);
		}
		return moreFilesToOpen;
	}

	/**
	 * Resolves the bilingual project for the grid item's target locale. It throws when the
	 * multilingual project is unknown or not opened, when the locale string cannot be parsed, or
	 * when the project has no bilingual project for that locale.
	 */
	private BlProject provideBlProject(String mlProjectId, String targetLocale,
			ProjectManagerService projectManager) throws ActionServiceException {
		MlProject mlProject = projectManager.getMlProject(mlProjectId);
		if (mlProject == null) {
			throw new ActionServiceException("No mlProject found " + mlProjectId); //$NON-NLS-1$
		}
		if (!projectManager.isOpened(mlProject.getProjectId())) {
			throw new ActionServiceException("Project is not opened: " + mlProjectId); //$NON-NLS-1$
		}

		Locale target;
		try {
			target = Locale.makeLocale(targetLocale);
		} catch (LocaleException e) {
			LOG.error(e.getMessage(), e);
			throw new ActionServiceException(e);
		}

		BlProject blProject = mlProject.getBlProject(target);

		if (blProject == null) {
			throw new ActionServiceException("Null blProject" + target);
		}
		return blProject;
	}

	/**
	 * Looks up the last edited segment stored under the single file's normalised absolute path.
	 * Merged opens and paths without an entry give -1.
	 */
	private int provideLastEditedSegmentOrdinal(BlProject blProject, List<String> xliffFilePaths,
			boolean openMerged) {
		int lastEditedSegment = -1;
		if (!openMerged) {
			EditorLayoutConfigurationItem editorItem = blProject
					.getMlProject().getProjectConfigurationItem(EditorLayoutConfigurationItem.class);
			String xliffFilePathNormalized = FilePathUtils.provideNormalizedAbsolutePath(xliffFilePaths.get(0));
			if (editorItem.getLastEditedSegments().get(xliffFilePathNormalized) != null) {
				lastEditedSegment = editorItem.getLastEditedSegments().get(xliffFilePathNormalized);
			}
		}
		return lastEditedSegment;
	}

	/**
	 * Returns the value stored under PD_XLIFF_ID_KEY in the document's system attributes when
	 * query management is enabled, and null otherwise.
	 */
	private String provideQmXliffId(Bilingment bilingment, boolean queryManagementEnabled) {
		String qmXliffId = null;
		if (queryManagementEnabled) {
			Map<String, String> xliffSystemAttributes = bilingment.getSystemAttributes(-1);
			qmXliffId = xliffSystemAttributes.get(PD_XLIFF_ID_KEY);
		}
		return qmXliffId;
	}

	private boolean provideQueryManagementEnabledValue(MlProject mlProject) {
		MlSharedDataConfigurationItem mlSharedDataConfigurationItem = mlProject
				.getProjectConfigurationItem(MlSharedDataConfigurationItem.class);
		return mlSharedDataConfigurationItem.isEnableQueryManagement();
	}

	/**
	 * Queues the reconnect-glossary action with the disconnected ids, the project id and the
	 * target language, asking it to show a notification first. It then hands the pending id
	 * straight to the WUI executor as an action call.
	 */
	private void reconnectGlossary(BlProject blProject, Set<String> disconnectedGlossIds) {
		MlProject mlProject = blProject.getMlProject();

		Map<String, Object> dataMap = new HashMap<>();
		dataMap.put("glossaryIds", disconnectedGlossIds);
		dataMap.put("mlProjectId", mlProject.getProjectId());
		dataMap.put("targetLocale", blProject.getTargetLanguage());
		dataMap.put("showNotificationFirst", true);

		Object pendingParameter = getPendingPoolService().createActionParameter(
				"reconnectGlossaryAction", dataMap);

		PendingItemHolder pendingItemHolder = new PendingItemHolder("reconnectGlossaryAction",
				pendingParameter, new NullPreprocessor());

		String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);

		WuiExecutor executor = getWuiElementHolder().getElement(WuiExecutor.class);
		executor.execute(pendingId, ExecutorCallType.ACTION);
		createState(executor);
	}

	/**
	 * Same pattern as reconnectGlossary, but for TM ids and reconnectTmAction.
	 */
	private void reconnectTm(BlProject blProject, Set<String> tmIds) {
		MlProject mlProject = blProject.getMlProject();

		Map<String, Object> dataMap = new HashMap<>();
		dataMap.put("tmIds", tmIds);
		dataMap.put("mlProjectId", mlProject.getProjectId());
		dataMap.put("targetLocale", blProject.getTargetLanguage());
		dataMap.put("showNotificationFirst", true);

		Object pendingParameter = getPendingPoolService().createActionParameter("reconnectTmAction",
				dataMap);

		PendingItemHolder pendingItemHolder = new PendingItemHolder("reconnectTmAction",
				pendingParameter, new NullPreprocessor());

		String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);

		WuiExecutor executor = getWuiElementHolder().getElement(WuiExecutor.class);
		executor.execute(pendingId, ExecutorCallType.ACTION);
		createState(executor);
	}

	/**
	 * Releases what openFile created, handling each part only if it exists: it disposes the
	 * document, closes its plain index through the index manager and removes the holder from the
	 * registry.
	 */
	private void safelyDisposeDocument(Bilingment document, PlainIndex plainIndex,
			XliffDocumentHolderExtended documentHolder) {
		if (document != null) {
			document.dispose(true);
		}
		if (plainIndex != null) {
			getIndexManager().close(plainIndex);
		}
		if (documentHolder != null) {
			getXliffRegistry().unregisterDocument(documentHolder.getDocId());
		}
	}

	/**
	 * The setters are synchronized to pair with the synchronized getters, so a value written by a
	 * bind or unbind callback is visible to later reads on other threads.
	 */
	private synchronized void setAppContextService(AppContextService service) {
		_appContextService = service;
	}

	private synchronized void setFilterManagerServiceOSGi(
			FilterManagerServiceOSGi<FilterService> filterManagerServiceOSGi) {
		this._filterManagerServiceOSGi = filterManagerServiceOSGi;
	}

	private synchronized void setIndexManager(IndexManager indexManager) {
		_indexManager = indexManager;
	}

	private synchronized void setMasterSettingsService(MasterSettingsService masterSettingsService) {
		_masterSettingsService = masterSettingsService;
	}

	private synchronized void setPunctuationMarkService(
			PunctuationMarkService punctuationMarkService) {
		_punctuationMarkService = punctuationMarkService;
	}

	private synchronized void setSegmentPreparatorService(
			SegmentPreparatorService segmentPreparatorService) {
		_segmentPreparatorService = segmentPreparatorService;
	}

	private synchronized void setUserAuthorisationService(
			UserAuthorisationService userAuthorisationService) {
		_userAuthorisationService = userAuthorisationService;
	}

	private synchronized void setXliffApplicationConfigurationService(
			XliffApplicationConfigurationService xliffApplicationConfigurationService) {
		_xliffApplicationConfigurationService = xliffApplicationConfigurationService;
	}

	/**
	 * This setter is not synchronized and is called only from the constructor.
	 */
	private void setXliffDocumentHolderConfigurator(
			XliffDocumentHolderConfigurator xliffDocumentHolderConfigurator) {
		_xliffDocumentHolderConfigurator = xliffDocumentHolderConfigurator;
	}

	private synchronized void setXliffFileOpenerService(XliffFileOpenerService xliffFileOpenerService) {
		_xliffFileOpenerService = xliffFileOpenerService;
	}

	private synchronized void setXliffFileValidationService(
			XliffFileValidationService xliffFileValidationService) {
		this._xliffFileValidationService = xliffFileValidationService;
	}

	/**
	 * Validation runs unless the master setting XliffConfig.SKIP_VALIDATION_KEY is true.
	 */
	private boolean shouldValidate() {
		return !(getMasterSettingsService().getConfiguration(XliffConfig.SKIP_VALIDATION_KEY));
	}

	/**
	 * Shows the mandatory comments-and-ratings notice unless the user switched it off. The
	 * checkbox answer is handled by MandatoryGradeAndScoreProcessor through a pending
	 * "simpleWuiAction" item.
	 */
	private void showMandatoryCnRDialog(ProgressActionData progressActionData) {
		boolean showMandatoryCnRWarn = getProjectManager()
				.getCurrentApplicationConfigurationItemHolder()
				.getProjectConfigurationItem(WarningsConfigurationItem.class).isShowMandatoryCnRWarn();

		if (showMandatoryCnRWarn) {
			PendingItemHolder pendingItemHolder = new PendingItemHolder("simpleWuiAction",
					new SimpleWuiActionParameter(), new MandatoryGradeAndScoreProcessor());
			String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);
			displayMessage(progressActionData,
					new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION,
							WuiMessageDialogParam.DialogType.INFO,
							MANDATORY_COMMENTS_AND_RATINGS_TITLE_VIEWABLE,
							MANDATORY_COMMENTS_AND_RATINGS_MESSAGE_VIEWABLE, true, false, true, 0, 0,
							new String[] { WuiMessageDialogParam.OK_BUTTON_VIEWABLE }));
		}
	}

	/**
	 * Shows all activation errors in one warning dialog.
	 */
	private void showProjectActivationWarning(ProjectManagerResult activationResult,
			ProgressActionData progressActionData) {
		String messageText = createMessageText(activationResult);
		displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.WARNING,
				ERROR_WHILE_OPENING_TXLFS_VIEWABLE, messageText);
	}

	/**
	 * Records which segment ranges the document named by previousDocId has loaded; after a
	 * successful pass, that is the document just opened. It uses the ranges sent with the
	 * parameter when there are any. Otherwise it uses the whole document, from 0 to count minus 1;
	 * for 50 visible segments that is [0, 49]. Nothing happens when no previous id is set.
	 */
	private void storePreviousSegmentsRangesToLoad(OpenXliffFileParameter parameter) {
		VisibleSegmentsRangeParameter[] previousDocSegmentRangesToLoad = parameter
				.getPrevioslyVisibleSegmentsRange();
		if (previousDocSegmentRangesToLoad != null && previousDocSegmentRangesToLoad.length > 0) {
			String docId = parameter.getPreviousDocId();
			XliffDocumentHolderExtended document = getXliffRegistry().getDocument(docId);
			document.getInactiveDocumentData().addLoadedSegmentsRanges(convert(previousDocSegmentRangesToLoad));
		} else {
			String docId = parameter.getPreviousDocId();
			if (docId != null) {
				XliffDocumentHolderExtended document = getXliffRegistry().getDocument(docId);
				SegmentsRange wholeDocumentRange = new SegmentsRange(0,
						document.getDocument().getTotalVisibleSegmentCount() - 1);
				document.getInactiveDocumentData().addLoadedSegmentsRanges(Arrays.asList(wholeDocumentRange));
			}

		}
	}

	/**
	 * For each id, marks the descriptor open with status MODIFIED or OPENED. It then looks up that
	 * document's statistics, keyed by the Bilingment found in the registry, and feeds word and
	 * segment counts into the holder's updater. Finally it copies the statistics onto the
	 * descriptor.
	 */
	private void updateDocumentStatistics(BlProject blProject,
			XliffFilesProjectConfigurationItem xliffItem, List<String> xliffIds,
			XliffDocumentHolderExtended documentHolder, boolean bilingmentModified,
			Map<Bilingment, TranslationStatistics> documentTranslationStatistics) {
		TranslationStatisticsUpdater statisticsUpdater = documentHolder.getTranslationStatisticsUpdater();
		for (String id : xliffIds) {
			XliffDocumentDescriptor descriptor = xliffItem.getXliffDescriptorById(id);
			descriptor.setOpen(true);
			if (bilingmentModified) {
				descriptor.setTranslationStatus(FileStatusEnum.MODIFIED);
			} else {
				descriptor.setTranslationStatus(FileStatusEnum.OPENED);
			}
			String xliffPath = descriptor.getAbsoluteXliffPath(blProject);
			Bilingment doc = getXliffRegistry().getBilingment(xliffPath);
			TranslationStatistics translationStatistics = documentTranslationStatistics.get(doc);
			int totalWordsCount = translationStatistics.getTotalWordsCount();
			statisticsUpdater.updateTranslatedWordCount(doc, totalWordsCount,
					translationStatistics.getTranslatedWordsCount());
			statisticsUpdater.updateReviewedWordCount(doc, totalWordsCount,
					translationStatistics.getReviewedWordsCount());
			statisticsUpdater.updateSignedOffWordCount(doc, totalWordsCount,
					translationStatistics.getSignedOffWordsCount());
			statisticsUpdater.updateSegmentsCountStatistics(doc, translationStatistics.getTotalSegmentsCount(),
					translationStatistics.getTranslatedSegmentsCount());

			descriptor.updateTranslationStatistics(translationStatistics);
		}
	}

	private void validate(List<String> xliffFilePaths, ProcessMonitor monitor,
			Map<String, String> errorPerFile) {
		// The monitor is given one unit per file even when validation is skipped. Files are
		// validated in turn. A cancellation reported by doneUnits throws at once, while a file
		// with errors is recorded under its plain name with the formatted error list and the loop
		// carries on.
		monitor.setRemainingUnits(xliffFilePaths.size());
		if (shouldValidate()) {
			for (String path : xliffFilePaths) {
				String filename = FilenameUtils.getName(path);
				monitor.message(VALIDATING_FILE_MONITOR_VIEWABLE + filename);
				List<ValidationError> validationErrors = getXliffFileValidationService().validateXliff(path);
				boolean abort = monitor.doneUnits(1);
				if (abort)
					throw new ProcessCancelledException();
				if (!validationErrors.isEmpty()) {
					errorPerFile.put(filename, String.format(VALIDATION_FAILED_ERROR_VIEWABLE, filename,
							validationErrors.toString()));
				}
			}
		}
	}

	/**
	 * Throws, with the file's absolute path appended to the message, when the file does not exist.
	 */
	private void validatePath(String xliffFilePath) throws ActionServiceException {
		File file = new File(xliffFilePath);
		if (!file.exists()) {
			throw new ActionServiceException(CANNOT_FIND_FILE_ERROR_VIEWABLE + file.getAbsolutePath(), true);
		}
	}

	protected void activate(Map<String, Object> map) {
		// Requires the configured command id to be "openXliffFile" before storing it.
		validateCommandId("openXliffFile", map);
		saveCommandId(map);
	}

	/**
	 * Bind callbacks only store the service. The matching remove callbacks clear a field only when
	 * the removed service equals the current one, so unbinding an older instance does not drop a
	 * newer one.
	 */
	protected void addAppContextService(AppContextService service) {
		setAppContextService(service);
	}

	protected void addFilterManagerServiceOSGi(
			FilterManagerServiceOSGi<FilterService> filterManagerServiceOSGi) {
		setFilterManagerServiceOSGi(filterManagerServiceOSGi);
	}

	protected void addIndexManager(IndexManager service) {
		setIndexManager(service);
	}

	protected void addMasterSettingsService(MasterSettingsService service) {
		setMasterSettingsService(service);
	}

	protected void addPunctuationMarkService(PunctuationMarkService punctuationMarkService) {
		setPunctuationMarkService(punctuationMarkService);
	}

	protected void addRestrictiveResourcesService(RestrictiveResourcesService service) {
		setRestrictiveResourcesService(service);
	}

	protected void addSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
		setSegmentPreparatorService(segmentPreparatorService);
	}

	protected void addUserAuthorisationService(UserAuthorisationService service) {
		setUserAuthorisationService(service);
	}

	protected void addXliffApplicationConfigurationService(XliffApplicationConfigurationService service) {
		setXliffApplicationConfigurationService(service);
	}

	protected void addXliffFileOpenerService(XliffFileOpenerService service) {
		setXliffFileOpenerService(service);
	}

	protected void addXliffFileValidationService(XliffFileValidationService service) {
		setXliffFileValidationService(service);
	}

	@Override
	protected void addXliffRegistryService(XliffRegistryService service) {
		super.addXliffRegistryService(service);
	}

	/**
	 * Rejects a request before any work is done. It fails on an empty project id, no files, an
	 * unknown target language, or a grid item with null ids. A merged open that spans more than
	 * one grid item is also rejected, since merged opening uses only the first grid item's ids.
	 */
	protected void checkParameter(Object parameter) throws ActionServiceException {
		OpenXliffFileParameter param = (OpenXliffFileParameter) parameter;
		if (StringUtils.isEmpty(param.getMlProjectId())) {
			throw new ActionServiceException(BAD_ML_PROJECT_ID_PARAMETER);
		}
		GridItem[] files = param.getFiles();

		if ((files == null) || (files.length == 0)) {
			throw new ActionServiceException(PARAMETER_FILES_IS_BAD);
		}

		for (GridItem fileDescriptor : files) {
			if (Locale.get(fileDescriptor.getTargetLanguage()) == null) {
				throw new ActionServiceException(PARAMETER_FILES_IS_BAD);
			}

			if (fileDescriptor.getIds() == null) {
				throw new ActionServiceException(PARAMETER_FILES_IS_BAD);
			}
		}

		if ((param.getFiles().length > 1) && param.isOpenMerged()) {
			throw new ActionServiceException(CHAINED_FILE_DIFFERENT_TARGET_LOCALES_ERROR_VIEWABLE, true);
		}
	}

	protected synchronized FilterManagerServiceOSGi<FilterService> getFilterManagerServiceOSGi() {
		return this._filterManagerServiceOSGi;
	}

	protected synchronized MasterSettingsService getMasterSettingsService() {
		return _masterSettingsService;
	}

	protected synchronized PunctuationMarkService getPunctuationMarkService() {
		return _punctuationMarkService;
	}

	protected synchronized RestrictiveResourcesService getRestrictiveResourcesService() {
		return this._restrictiveResourcesService;
	}

	protected synchronized SegmentPreparatorService getSegmentPreparatorService() {
		return _segmentPreparatorService;
	}

	protected synchronized XliffApplicationConfigurationService getXliffApplicationConfigurationService() {
		return _xliffApplicationConfigurationService;
	}

	@Override
	protected synchronized XliffRegistryService getXliffRegistry() {
		return super.getXliffRegistry();
	}

	/**
	 * Drives the whole open. Each pass handles files[0] of the shrinking parameter with its own
	 * linear sub-monitor, resolving and, if needed, activating the bilingual project for that
	 * item's locale. The loop ends after totalNumberOfFilesToOpen passes, or earlier when
	 * moreFilesToOpen stays false. That happens for merged opens, activation warnings,
	 * cancellation, a pending restore dialog, or the last file. Collected errors are shown in one
	 * dialog at the end.
	 */
	protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
		OpenXliffFileParameter parameter = (OpenXliffFileParameter) progressActionData.getActionParam();
		ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
		notifyStart(progressActionData);
		monitor.started(LOADING_TXLF_MONITOR_VIEWABLE);

		String mlProjectId = parameter.getMlProjectId();
		BlProject blProject;
		int totalNumberOfFilesToOpen = calculateTotalNumberOfFilesToOpen(parameter);
		ProcessMonitor[] subMonitors = monitor.createLinearSubMonitors(totalNumberOfFilesToOpen);
		boolean moreFilesToOpen = true;
		Map<String, String> errorPerFile = new HashMap<>();
		for (int index = 0; index < totalNumberOfFilesToOpen && moreFilesToOpen; index++) {
			// Reset at the start of each pass; only prepareParameterOtherFiles sets it back to
			// true.
			moreFilesToOpen = false;
			ProcessMonitor monitorForSingleFile = subMonitors[index];
			GridItem gridItem = parameter.getFiles()[0];
			String targetLocale = gridItem.getTargetLanguage();
			ProjectManagerService projectManager = getProjectManager();
			blProject = provideBlProject(mlProjectId, targetLocale, projectManager);
			ProjectManagerResult activationResult = activateProjectIfNotActive(blProject, projectManager,
					monitorForSingleFile.getSubMonitor(10));
			if (parameter.isOpenMerged()) {
				XliffDocumentHolderExtended openedDocumentHolder = openMergedFiles(progressActionData,
						parameter, monitorForSingleFile, gridItem, blProject, errorPerFile);
				// Merged case: warnings or the mandatory dialog appear only when no file failed.
				// Activation warnings take precedence, so the mandatory dialog is not shown in the
				// same run.
				if (errorPerFile.isEmpty()) {
					if (activationResult != null && !(activationResult.getErrors().isEmpty())) {
						showProjectActivationWarning(activationResult, progressActionData);
						checkForReconnectCandidates(activationResult, blProject);
					} else if (openedDocumentHolder != null && openedDocumentHolder.isReviewMode()
							&& (isGradingMandatoryForOpenedDoc(openedDocumentHolder.getDocument()))) {
						showMandatoryCnRDialog(progressActionData);
					}
				}
			} else {
				String xliffFilePath = getXliffFilePath(gridItem, blProject);
				String docId = getXliffRegistry().getDocId(xliffFilePath);
				boolean fileAlreadyOpened = StringUtils.isNotEmpty(docId);
				// The header uses a one-based counter, so the second of five files shows 2 and 5.
				if (totalNumberOfFilesToOpen > 1) {
					updateProgressbarHeader(String.format(Messages.getString("OpenXliffFileAction.20"),
							index + 1, totalNumberOfFilesToOpen, FilenameUtils.getName(xliffFilePath)),
							progressActionData);
				}
				XliffDocumentHolderExtended openedDocumentHolder = openSingleFile(progressActionData,
						parameter, blProject, xliffFilePath, gridItem, monitorForSingleFile, docId,
						errorPerFile);
				if (openedDocumentHolder != null) {
					// Activation warnings end the loop after this file, since moreFilesToOpen is
					// not advanced.
					if (activationResult != null && !(activationResult.getErrors().isEmpty())) {
						showProjectActivationWarning(activationResult, progressActionData);
						checkForReconnectCandidates(activationResult, blProject);
					} else if (monitorForSingleFile.isNotAborted()) {
						moreFilesToOpen = prepareParameterOtherFiles(parameter, openedDocumentHolder);
						// The mandatory dialog appears once, after the last file, and not when
						// that last file was only reactivated rather than loaded.
						if (!moreFilesToOpen && openedDocumentHolder.isReviewMode()
								&& parameter.isShowMandatoryCnRDialog()) {
							if (!fileAlreadyOpened) {
								showMandatoryCnRDialog(progressActionData);
							}
						}
					}
				} else if (errorPerFile.get(FilenameUtils.getName(xliffFilePath)) != null) {
					moreFilesToOpen = prepareParameterOtherFiles(parameter, openedDocumentHolder);
				}
			}
			storePreviousSegmentsRangesToLoad(parameter);
		}
		monitor.finished();
		if (!errorPerFile.isEmpty()) {
			// Each entry becomes "name: message", and the entries are joined with "<br/>".
			List<String> errorMessages = errorPerFile.entrySet().stream()
					.map(entry -> String.join(": ", entry.getKey(), entry.getValue()))
					.toList();
			String errorMessage = StringUtils.join(errorMessages, "<br/>");
			displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.ERROR,
					ERROR_WHILE_OPENING_TXLFS_VIEWABLE, errorMessage);
		}
	}

	protected void removeAppContextService(AppContextService service) {
		if (service.equals(this.getAppContextService())) {
			setAppContextService(null);
		}
	}

	protected void removeFilterManagerServiceOSGi(
			FilterManagerServiceOSGi<FilterService> filterManagerServiceOSGi) {
		if (filterManagerServiceOSGi.equals(this.getFilterManagerServiceOSGi())) {
			setFilterManagerServiceOSGi(null);
		}
	}

	protected void removeIndexManager(IndexManager service) {
		if (service.equals(this.getIndexManager())) {
			setIndexManager(null);
		}
	}

	protected void removeMasterSettingsService(MasterSettingsService service) {
		if (service.equals(this.getMasterSettingsService())) {
			setMasterSettingsService(null);
		}
	}

	protected void removePunctuationMarkService(PunctuationMarkService punctuationMarkService) {
		if (punctuationMarkService.equals(this.getPunctuationMarkService())) {
			setPunctuationMarkService(null);
		}
	}

	protected void removeRestrictiveResourcesService(RestrictiveResourcesService service) {
		if (service.equals(this.getRestrictiveResourcesService())) {
			setRestrictiveResourcesService(null);
		}
	}

	protected void removeSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
		if (segmentPreparatorService.equals(this.getSegmentPreparatorService())) {
			setSegmentPreparatorService(null);
		}
	}

	protected void removeUserAuthorisationService(UserAuthorisationService service) {
		if (service.equals(this.getUserAuthorisationService())) {
			setUserAuthorisationService(null);
		}
	}

	protected void removeXliffApplicationConfigurationService(
			XliffApplicationConfigurationService service) {
		if (service.equals(this.getXliffApplicationConfigurationService())) {
			setXliffApplicationConfigurationService(null);
		}
	}

	protected void removeXliffFileOpenerService(XliffFileOpenerService service) {
		if (service.equals(this.getXliffFileOpenerService())) {
			setXliffFileOpenerService(null);
		}
	}

	protected void removeXliffFileValidationService(XliffFileValidationService service) {
		if (service.equals(this.getXliffFileValidationService())) {
			setXliffFileValidationService(null);
		}
	}

	protected synchronized void setRestrictiveResourcesService(RestrictiveResourcesService service) {
		_restrictiveResourcesService = service;
	}
}
