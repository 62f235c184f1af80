/*
 * Prepares one XLIFF segment for the editor. It reads the project settings and decides which
 * lookups are needed: translation memory, subsegment, glossary with term highlighting,
 * spell-as-you-type and autosuggestion. It starts those lookups on a ParallelExecutor and waits
 * once for up to the polling time. Finished results are stored in an
 * InternalSegmentPreparatorConfig. Lookups still running are parked with both configs in a
 * ProlongedJobOperation, whose id the editor receives and later passes back to the id-based
 * prepareSegment to poll the same tasks. Once a poll yields valid results, the worker may leverage
 * the best match into the target, transforms the segment, refreshes every editor pane, toolbar and
 * preview element, and returns the collected errors in a SegmentPreparatorResponse.
 */
package org.brarimex.editor.xliff.segment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

import org.brarimex.editor.autosuggest.services.AutosuggestionResult;
import org.brarimex.editor.autosuggest.services.SuggestionData;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.utils.FeatureSwitch;
import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.concurrent.AbstractCustomizedCallable;
import org.brarimex.editor.glossary.services.GlossaryOptionsConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceErrorHolder;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.glossary.services.GlossaryServiceResult;
import org.brarimex.editor.glossary.services.TermSuggestions;
import org.brarimex.editor.glossary.services.highlight.HighlightingResult;
import org.brarimex.editor.index.services.IndexResult;
import org.brarimex.editor.index.services.NotesElementSearchResult;
import org.brarimex.editor.mastersettings.constants.ExternalServersURLsConfig;
import org.brarimex.editor.preferences.services.items.AutoSuggestConfigurationItem;
import org.brarimex.editor.preferences.services.items.EditorLayoutConfigurationItem;
import org.brarimex.editor.preferences.services.items.PlaceablesPlaceableModeEnum;
import org.brarimex.editor.preferences.services.items.PlaceablesProjectConfigurationItem;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.spellcheck.services.SpellcheckExceptionHolder;
import org.brarimex.editor.spellcheck.services.item.SpellcheckConfigurationItem;
import org.brarimex.editor.spellcheck.services.item.SpellcheckOptionsConfigurationItem;
import org.brarimex.editor.thread.ParallelExecutor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmSegmentConfiguration;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceErrorHolder;
import org.brarimex.editor.tm.services.TmServiceResult;
import org.brarimex.editor.tm.services.TranslationEngineInfo;
import org.brarimex.editor.tm.services.project.config.MtConfigurationItem;
import org.brarimex.editor.transform.services.SegmentTransformerService;
import org.brarimex.editor.transform.services.TransformSegmentOptions;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.wui.elements.AbstractActionButtonDescription;
import org.brarimex.editor.wui.elements.ActionButtonEditorDescription;
import org.brarimex.editor.wui.elements.ActionButtonEditorEnum;
import org.brarimex.editor.wui.elements.ActionButtonSplitDescription;
import org.brarimex.editor.wui.elements.ActionButtonStates;
import org.brarimex.editor.wui.elements.ActiveSegmentData;
import org.brarimex.editor.wui.elements.CustomAttributeTable;
import org.brarimex.editor.wui.elements.CustomAttributeType;
import org.brarimex.editor.wui.elements.EditorToolbar;
import org.brarimex.editor.wui.elements.GlossaryDataPreparator;
import org.brarimex.editor.wui.elements.LiveHtmlPreviewElement;
import org.brarimex.editor.wui.elements.LivePdfPreviewElement;
import org.brarimex.editor.wui.elements.NotesTable;
import org.brarimex.editor.wui.elements.OPPElement;
import org.brarimex.editor.wui.elements.OppSegmentDataType;
import org.brarimex.editor.wui.elements.SegmentTranslationHistoryTable;
import org.brarimex.editor.wui.elements.SingleCustomAttributeTable;
import org.brarimex.editor.wui.elements.SingleEditorToolbar;
import org.brarimex.editor.wui.elements.SingleNotesTable;
import org.brarimex.editor.wui.elements.SingleSegmentTranslationHistory;
import org.brarimex.editor.wui.elements.SingleStatusBar;
import org.brarimex.editor.wui.elements.SingleTermLookup;
import org.brarimex.editor.wui.elements.SingleTmLookup;
import org.brarimex.editor.wui.elements.SingleTranscheck;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.StaticContextElement;
import org.brarimex.editor.wui.elements.StatusBar;
import org.brarimex.editor.wui.elements.TermLookupPane;
import org.brarimex.editor.wui.elements.TmLookupTable;
import org.brarimex.editor.wui.elements.TranscheckTable;
import org.brarimex.editor.wui.elements.WuiElementGroup;
import org.brarimex.editor.wui.elements.WuiTranscheckError;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.wui.elements.XliffFileHeader;
import org.brarimex.editor.wui.elements.XliffFileHeaderConstants;
import org.brarimex.editor.wui.services.WuiElementHolder;
import org.brarimex.editor.wui.services.WuiException;
import org.brarimex.editor.wui.tsr.elements.SegmentReviewHistoryTable;
import org.brarimex.editor.wui.tsr.elements.SingleSegmentReviewHistory;
import org.brarimex.editor.xliff.applanga.OpenStaticContextPreviewAction;
import org.brarimex.editor.xliff.command.CommandManagerContext;
import org.brarimex.editor.xliff.command.CommandManagerExecutor;
import org.brarimex.editor.xliff.commons.services.ProlongedOperation;
import org.brarimex.editor.xliff.commons.services.ProlongedOperationKeeperService;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.copysource.CopySourceTypeUtils;
import org.brarimex.editor.xliff.prolonged.ProlongedJobOperation;
import org.brarimex.editor.xliff.services.CopySourceServiceType;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.DocumentUpdateParameter;
import org.brarimex.editor.xliff.services.SpellAsYouTypeService;
import org.brarimex.editor.xliff.services.TargetStateQualifier;
import org.brarimex.editor.xliff.services.TranslatableContentScope;
import org.brarimex.editor.xliff.services.UpdateResult;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.segment.ActiveSegmentInfo;
import org.brarimex.editor.xliff.services.segment.EditorTagMode;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorConfig;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorException;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorResponse;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.editor.xliff.services.strategy.WordsLeftStrategy;
import org.brarimex.editor.xliff.standalone.AbstractDoAsYouTypeResult;
import org.brarimex.editor.xliff.standalone.CursorPosition;
import org.brarimex.editor.xliff.standalone.SimpleSegmentContent;
import org.brarimex.editor.xliff.standalone.XliffSegmentWrapper;
import org.brarimex.editor.xliff.utils.SegmentUtils;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffScore;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.tm3.api.SubSegmentHit;
import org.brarimex.tm3.api.TmParseException;
import org.brarimex.tm3.api.XliffTmSegment;
import org.brarimex.tm3.api.glossary.SegmentTermHit;
import org.brarimex.tm3.leveragesupport.LeverageSupport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All fields below are working state for one preparation run. Each entry point fills them through
 * populateFields or from a restored prolonged operation before any UI element is touched. Every
 * service comes from the caller given to the constructor.
 */
public class PrepareSegmentWorker {

	private static final Logger LOG = LoggerFactory.getLogger(PrepareSegmentWorker.class);

	/**
	 * Score recorded when leverage goes ahead without any TM match. getScoreValue returns it
	 * whenever noTmMatch is true, and updateContent sets it as the score for an existing target
	 * under ALWAYS intrusiveness.
	 */
	private static final int MIN_SCORE_VALUE = 0;

	/**
	 * Labels given to each AbstractCustomizedCallable, one per kind of parallel lookup started in
	 * prepareExecutor.
	 */
	private static final String TASK_AUTOSUGGEST_PREPARATION = "autosuggest preparation";

	private static final String TASK_GLOSSARY_SEARCH_AND_HIGHLIGHT = "glossary search and highlight";

	private static final String TASK_SPELLCHECK_SEARCH = "spellcheck search";

	private static final String TASK_SUBSEGMENT_SEARCH = "subsegment search";

	private static final String TASK_TM_SEARCH = "tm search";

	/**
	 * Default first argument to waitForCompletion. It is read through the overridable
	 * getPollTimeDefault, and a poll may replace it with its own non-negative value.
	 */
	protected static final int POLL_TIME_DEFAULT = 50;

	private AutoSuggestConfigurationItem _autoSuggestItem;

	private BlProject _blProject;

	/**
	 * Provides the TM, glossary, spellcheck, transformer, updater, element holder, master settings
	 * and prolonged-operation services; the worker holds no service of its own.
	 */
	private SegmentPreparatorServiceImpl _caller;

	/**
	 * Set in updateXliffEditor when the stored active index ordinal differs from the segment being
	 * prepared. updateLivePreview reads it so OPP data is refreshed only after the active segment
	 * moves.
	 */
	private boolean _changedActiveSegment;

	private SegmentPreparatorConfig _config;

	/**
	 * TermSuggestions converted from the glossary hits of this run. Both the term lookup pane and
	 * the active segment data read them.
	 */
	private List<TermSuggestions> _convertedGlossaryHits;

	private CursorPositionCreator _cursorPositionCreator;

	/**
	 * Decides whether the glossary task also computes term highlighting on top of the search;
	 * derived from whether a glossary connection exists.
	 */
	private boolean _determineTerminologyHighlights;

	private XliffDocumentHolder _documentHolder;

	private DocumentSegmentHolder _documentSegmentHolder;

	private ExecutorService _executorService;

	private boolean _findAutoSuggestion;

	private boolean _findGloss;

	private boolean _findSpellcheck;

	private boolean _findSubsegment;

	private boolean _findTm;

	/**
	 * True when the layout asks for automatic leverage of the first segment and the document
	 * holder has not yet recorded that leverage as used.
	 */
	private boolean _firstSegmentLeverage;

	private GlossaryProjectConfigurationItem _glossaryItem;

	/**
	 * Glossary ids keyed by symbolic name. It is handed to the term lookup pane and to the
	 * editor's terminology name map.
	 */
	private Map<String, String> _glossaryMap;

	private GlossaryOptionsConfigurationItem _glossaryOptionsItem;

	private GlossaryDataPreparator _gossaryDataPreparator;

	/**
	 * Per-lookup requested and done flags, task handles and collected results. It travels inside a
	 * ProlongedJobOperation, so later polls continue from the same state.
	 */
	private InternalSegmentPreparatorConfig _internalConfig;

	private EditorLayoutConfigurationItem _layoutItem;

	private MlProject _mlProject;

	/**
	 * Null at the start of a fresh preparation, so prepareExecutor builds and starts new tasks. On
	 * a poll it is restored from the parked operation, so tasks are not started again.
	 */
	private ParallelExecutor _parallelExecutor;

	private PlaceablesProjectConfigurationItem _placeableItem;

	private long _pollingTime;

	/**
	 * Non-null while lookups are outstanding, either created by pollExecutor or restored by the
	 * id-based entry point. Its deprecated flag decides whether results may be applied.
	 */
	private ProlongedJobOperation _prolongedJobOperation;

	/**
	 * A non-null id means at least one requested lookup was unfinished at the last poll.
	 * firstSegmentProcessing and the editor's request-again flag both depend on it.
	 */
	private String _prolongedOperatioinId;

	private XliffSegment _segment;

	private boolean _segmentVerified;

	private boolean _skipCursorPositionPreparing;

	private boolean _skipXliffEditorPreparing;

	private SpellcheckConfigurationItem _spellcheckItem;

	private SpellcheckOptionsConfigurationItem _spellcheckOptionsItem;

	private PrepareSuggestionSubWorker _suggestionSubWorker;

	/**
	 * TM, subsegment and term suggestions built by createSuggestions. provideAllSuggestions
	 * appends them after the autosuggestion source suggestions.
	 */
	private Set<SuggestionData> _tmAndTermSuggestionsData;

	private TmProjectConfigurationItem _tmItem;

	private TmOptionsConfigurationItem _tmOptionsConfigurationItem;

	/**
	 * Transformed segment map from the transformer service. updateXliffEditor attaches it to the
	 * active segment data.
	 */
	private Map<String, Object> _transformationData;

	/**
	 * The three updated flags start from the config's already-changed values, and the leverage
	 * update ORs its own modification into status and target.
	 */
	private boolean _updatedSource;

	private boolean _updatedStatus;

	private boolean _updatedTarget;

	/**
	 * True for explicit leverage or first-segment leverage. It makes prepareExecutor register the
	 * TM task as a long-waiting task instead of a short-waiting one.
	 */
	private boolean _waitTmMatchesForever;

	/**
	 * The suggestion sub-worker, glossary data preparator and cursor position creator built here
	 * are reused by every preparation this instance runs.
	 */
	protected PrepareSegmentWorker(SegmentPreparatorServiceImpl caller, ExecutorService executorService) {
		_caller = caller;
		_executorService = executorService;
		_pollingTime = getPollTimeDefault();
		_suggestionSubWorker = new PrepareSuggestionSubWorker(caller);
		_gossaryDataPreparator = new GlossaryDataPreparator();
		_cursorPositionCreator = new CursorPositionCreator();
	}

	/**
	 * Reports whether the last updateXliffEditor moved the active segment to a different index
	 * ordinal.
	 */
	public boolean isChangedActiveSegment() {
		return _changedActiveSegment;
	}

	public void setChangedActiveSegment(boolean changedActiveSegment) {
		_changedActiveSegment = changedActiveSegment;
	}

	private void addLivePreviewElements(WuiElementGroup wuiElementGroup) {
		wuiElementGroup.addEditorElement(LiveHtmlPreviewElement.class);
		wuiElementGroup.addEditorElement(LivePdfPreviewElement.class);
		wuiElementGroup.addEditorElement(OPPElement.class);
		wuiElementGroup.addEditorElement(StaticContextElement.class);
	}

	/**
	 * Parses the JSON array kept in the segment's transcheckErrors temp attribute. Entries with an
	 * empty comment, type or cause are logged and dropped, and entries flagged as ignored are
	 * dropped without logging, so every returned error carries ignored false. Null or empty input
	 * gives an empty list.
	 */
	private List<WuiTranscheckError> convertTranscheckErrorString(String errorsString) {
		List<WuiTranscheckError> errors = new ArrayList<>();

		if (StringUtils.isNotEmpty(errorsString)) {
			JsonArray errorArray = JSONUtils.jsonArrayFromObject(errorsString);
			for (int i = 0; i < errorArray.size(); i++) {
				JsonObject errorObj = errorArray.get(i).getAsJsonObject();

				String comment = errorObj.get("comment").getAsString();
				String cause = errorObj.get("cause").getAsString();
				String type = errorObj.get("type").getAsString();
				// The ignored member is optional. Its JSON text is parsed with
				// Boolean.parseBoolean, so a JSON boolean true reads as true and anything else as
				// false.
				Object ignoredObj = errorObj.get("ignored");

				boolean ignored = false;
				if (ignoredObj != null) {
					ignored = Boolean.parseBoolean(ignoredObj.toString());
				}

				if (StringUtils.isEmpty(comment) || StringUtils.isEmpty(type) || StringUtils.isEmpty(cause)) {
					LOG.error("trancheck comment, type or cause are empty");
				} else {
					if (!ignored) {
						WuiTranscheckError transcheckError = new WuiTranscheckError(type, comment, cause, ignored);
						errors.add(transcheckError);
					}
				}
			}
		}

		return errors;
	}

	/**
	 * Builds TM, subsegment and term suggestions from results already collected in the internal
	 * config. Lookups that were not run or are not finished contribute empty lists. Unlike
	 * provideAutoSuggestionResult, no segment is set on this config.
	 */
	private void createSuggestions() {
		PrepareSuggestionSubWorkerConfig suggestionConfig = new PrepareSuggestionSubWorkerConfig();
		suggestionConfig.setBlProject(getBlProject());
		suggestionConfig.setSubSegmentHits(getSubSegments());
		suggestionConfig.setGlossHits(getGlossaryHits());
		suggestionConfig.setTmSegments(getTmSegments());
		setTmAndTermSuggestionsData(getSuggestionSubWorker().createSuggestions(suggestionConfig));
	}

	/**
	 * Disables each entry of the copy-source split menu one by one. disableRestrictedButtons calls
	 * it only for locked segments.
	 */
	private void disableCopySourceMenuButtons(SingleEditorToolbar singleEditorToolbar) {
		ActionButtonSplitDescription actionButton = singleEditorToolbar
				.getSplitActionButton(ActionButtonEditorEnum.COPY_SOURCE_MENU);

		List<AbstractActionButtonDescription> menuItems = actionButton.getMenuItems();
		for (AbstractActionButtonDescription menuButton : menuItems) {
			singleEditorToolbar.setEditorToolbarButton(menuButton.getActionButtonEnum(), ActionButtonStates.ENABLED_FALSE);
		}
	}

	/**
	 * Gathers the lock state and the editing options for the segment's document ordinal, then
	 * disables the buttons chosen by provideButtonsToDisable. It only ever disables, so buttons
	 * outside the set keep the state segmentOpenedNotification left them in. The lock toggle's
	 * pressed state is then set to match the segment.
	 */
	private void disableRestrictedButtons(DocumentSegmentHolder documentSegmentHolder,
			SingleEditorToolbar singleEditorToolbar) {

		Bilingment document = getDocumentHolder().getDocument();
		XliffSegment segment = documentSegmentHolder.getSegment();

		int documentOrdinal = documentSegmentHolder.getDocumentOrdinal();

		boolean isSegmentLocked = segment.isLocked();
		// Split/merge and source-editing permissions come from the editor options of the document
		// ordinal, while cross-paragraph merging is asked of the segment's own paragraph.
		boolean canSplitMergeInParagraph = document.getEditorOptions(documentOrdinal).isAllowedSplitMergeInParagraph();
		boolean canMergeAcrossParagraph = segment.getParagraph().canMerge();
		boolean canEditSource = document.getEditorOptions(documentOrdinal).isAllowedSourceEditing();

		Set<ActionButtonEditorEnum> buttonsToDisable = provideButtonsToDisable(documentSegmentHolder, isSegmentLocked,
				canSplitMergeInParagraph, canMergeAcrossParagraph, canEditSource);

		for (ActionButtonEditorEnum buttonToDisable : buttonsToDisable) {
			singleEditorToolbar.setEditorToolbarButton(buttonToDisable, ActionButtonStates.ENABLED_FALSE);
		}

		if (isSegmentLocked) {
			disableCopySourceMenuButtons(singleEditorToolbar);
		}

		singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.LOCK_SEGMENT,
				isSegmentLocked ? ActionButtonStates.PRESSED_TRUE : ActionButtonStates.PRESSED_FALSE);
	}

	/**
	 * Checks whether OPPElement is currently listed among the document group's editor elements.
	 */
	private boolean doesOppElementExist() {
		return getDocumentHolder().getWuiElementGroup().getEditorElements().stream()
				.anyMatch(wuiElementClass -> wuiElementClass.equals(OPPElement.class));

	}

	/**
	 * Reuses the executor parked in the operation, so prepareExecutor sees a non-null executor and
	 * creates no new tasks.
	 */
	private void extractExecutor(ProlongedJobOperation operation) {
		setParallelExecutor(operation.getParalelExecutor());
	}

	/**
	 * Zero without a prolonged operation. Otherwise it is the number of polls so far, which the
	 * id-based entry point increments once per call.
	 */
	private int extractPollingCounter(ProlongedJobOperation prolongedJobOperation) {
		return prolongedJobOperation != null ? prolongedJobOperation.getPollingCounter() : 0;
	}

	/**
	 * Runs as the glossary task on an executor thread. It searches the glossary for the segment
	 * and, when highlights are wanted, highlights those hits in the worker's current segment. The
	 * search errors and disconnected glossary ids are copied into the wrapping result, so they
	 * reach the final response together with the matches.
	 */
	private GlossaryServiceResult<GlossarySearchAndHighlightResult> findGlossaryAndHighlightMatches(XliffSegment segment,
			GlossaryProjectConfigurationItem glossaryItem, GlossaryOptionsConfigurationItem glossaryOptionsItem)
			{

		GlossaryServiceResult<List<SegmentTermHit>> termMatchesResult = getGlossaryService().search(glossaryItem,
				glossaryOptionsItem, segment);
		List<SegmentTermHit> termMatches = termMatchesResult.getResult();
		HighlightingResult termHighlightingResult = isDetermineTerminologyHighlights()
				? prepareGlossaryHighlightResult(getSegment(), termMatches, getGlossaryOptionsItem()) : null;

		GlossarySearchAndHighlightResult result = new GlossarySearchAndHighlightResult(termMatches,
				termHighlightingResult);

		GlossaryServiceResult<GlossarySearchAndHighlightResult> glossarySearchAndHighlightResult = new GlossaryServiceResult<>(
				result);
		glossarySearchAndHighlightResult.addErrors(termMatchesResult.getErrors());
		glossarySearchAndHighlightResult.setDisconnectedGlossIds(termMatchesResult.getDisconnectedGlossIds());

		return glossarySearchAndHighlightResult;
	}

	/**
	 * Runs as the subsegment task; a direct call to the TM service's subsegment search.
	 */
	private TmServiceResult<List<SubSegmentHit>> findSubsegmentMatches(XliffSegment segment,
			TmProjectConfigurationItem item, TmOptionsConfigurationItem optionsItem) {

		return getTmService().searchSubSegmentHits(segment, item, optionsItem);
	}

	/**
	 * Runs as the TM task. The TM service receives the segment's document, its document ordinal
	 * (looked up in the holder's segment id map by the segment UUID) and its file name, not just
	 * the segment content.
	 */
	private TmServiceResult<List<XliffTmSegment>> findTmMatches(DocumentSegmentHolder documentSegmentHolder,
			TmProjectConfigurationItem item, MlProject mlProject) {

		XliffSegment segment = documentSegmentHolder.getSegment();

		TmSegmentConfiguration tmSegmentConfiguration = new TmSegmentConfiguration();
		tmSegmentConfiguration.setDocument(getDocumentHolder().getDocument());
		tmSegmentConfiguration.setSegment(segment);
		Integer docOrdinal = getDocumentHolder().getSegmentIdMap().get(SegmentUtils.getSegmentUUID(segment));
		tmSegmentConfiguration.setDocOrdinal(docOrdinal);
		tmSegmentConfiguration.setFileName(documentSegmentHolder.getFilename());

		return getTmService().search(tmSegmentConfiguration, item, mlProject);
	}

	/**
	 * Marks first-segment leverage as used only when no prolonged operation id is pending, that
	 * is, once every requested lookup has been collected. While TM results are outstanding the
	 * holder flag stays false, so populateFields on the next poll requests first-segment leverage
	 * again.
	 */
	private void firstSegmentProcessing() {
		if (getProlongedOperatioinId() == null) {
			getDocumentHolder().setFirstSegmentUsed(true);
		}
	}

	private AutoSuggestConfigurationItem getAutoSuggestItem() {
		return _autoSuggestItem;
	}

	private BlProject getBlProject() {
		return _blProject;
	}

	private SegmentPreparatorServiceImpl getCaller() {
		return _caller;
	}

	private SegmentPreparatorConfig getConfig() {
		return _config;
	}

	private List<TermSuggestions> getConvertedGlossaryHits() {
		return _convertedGlossaryHits;
	}

	private CursorPositionCreator getCursorPositionCreator() {
		return _cursorPositionCreator;
	}

	/**
	 * Empty set when the glossary task was not requested or has not yet finished.
	 */
	private Set<String> getDiconnectedGlossIds() {
		GlossaryServiceResult<GlossarySearchAndHighlightResult> glossarySearchResult = getInternalConfig()
				.getGlossarySearchResult();

		return glossarySearchResult != null
				? glossarySearchResult.getDisconnectedGlossIds()
				: new HashSet<>();
	}

	/**
	 * Reports the TM result's getTmIds as the disconnected TM ids; empty when there is no TM
	 * result.
	 */
	private Set<String> getDiconnectedTmIds() {
		TmServiceResult<List<XliffTmSegment>> tmSegmentsResult = getInternalConfig().getTmSegmentsResult();

		return tmSegmentsResult != null ? tmSegmentsResult.getTmIds() : new HashSet<>();
	}

	/**
	 * Maps an index ordinal to a document ordinal through the index result's segments array. An
	 * ordinal outside the array is logged and rethrown as ControllerServiceException.
	 */
	private int getDocOrdinal(XliffDocumentHolder xliffHolder, int indexOrdinal) {
		IndexResult indexResult = xliffHolder.getIndexResults();

		try {
			return indexResult.segments[indexOrdinal];
		} catch (ArrayIndexOutOfBoundsException e) {
			String message = String.format("Bad index ordinal %d, available(%d,%d]", indexOrdinal, 0,
					indexResult.segmentCount);
			LOG.error(message, e);
			throw new ControllerServiceException(message);
		}
	}

	private XliffDocumentHolder getDocumentHolder() {
		return _documentHolder;
	}

	private DocumentSegmentHolder getDocumentSegmentHolder() {
		return _documentSegmentHolder;
	}

	/**
	 * Null when there is no TM match. Otherwise the wrapper resolves the match's engine id through
	 * the project's name-to-engine map.
	 */
	private Integer getEngineId(XliffTmSegment tmSegment, XliffDocumentHolder xliffHolder, boolean noTmMatch) {
		Integer engineId = null;

		if (!noTmMatch) {
			TmProjectConfigurationItem tmItem = xliffHolder.getBlProject()
					.getProjectConfigurationItem(TmProjectConfigurationItem.class);
			Map<String, TranslationEngineInfo> engineMap = tmItem.getTmRepositoriesProviderHolder()
					.getNameToEngineMap();

			XliffTmSegmentWrapper tmSegmentWrapper = new XliffTmSegmentWrapper(tmSegment);
			engineId = tmSegmentWrapper.getEngineId(engineMap);
		}

		return engineId;
	}

	private ExecutorService getExecutorService() {
		return _executorService;
	}

	/**
	 * Empty string when no TM result has been collected.
	 */
	private String getGeneralErrorMessage() {
		TmServiceResult<List<XliffTmSegment>> tmSegmentsResult = getInternalConfig().getTmSegmentsResult();

		return tmSegmentsResult != null ? tmSegmentsResult.getGeneralErrorMessage() : "";
	}

	/**
	 * Never returns null. A missing result, a missing payload or a missing match list each give a
	 * new empty list.
	 */
	private List<SegmentTermHit> getGlossaryHits() {
		List<SegmentTermHit> glossaryHits = null;

		GlossaryServiceResult<GlossarySearchAndHighlightResult> glossarySearchResult = getInternalConfig()
				.getGlossarySearchResult();
		if ((glossarySearchResult == null) || (glossarySearchResult.getResult() == null)
				|| (glossarySearchResult.getResult().getTermMatches() == null)) {
			glossaryHits = new ArrayList<>(0);
		} else {
			glossaryHits = glossarySearchResult.getResult().getTermMatches();
		}

		return glossaryHits;
	}

	private GlossaryProjectConfigurationItem getGlossaryItem() {
		return _glossaryItem;
	}

	private Map<String, String> getGlossaryMap() {
		return _glossaryMap;
	}

	private GlossaryOptionsConfigurationItem getGlossaryOptionsItem() {
		return _glossaryOptionsItem;
	}

	/**
	 * The glossary errors come from the wrapped result built by findGlossaryAndHighlightMatches;
	 * the list is empty when the task has no result.
	 */
	private List<GlossaryServiceErrorHolder> getGlossarySearchErrors() {
		GlossaryServiceResult<GlossarySearchAndHighlightResult> glossarySearchResult = getInternalConfig()
				.getGlossarySearchResult();

		List<GlossaryServiceErrorHolder> errors;
		if (glossarySearchResult != null) {
			errors = glossarySearchResult.getErrors();
		} else {
			errors = new ArrayList<>(0);
		}

		return errors;
	}

	private GlossaryService getGlossaryService() {
		return getCaller().getGlossaryService();
	}

	private GlossaryDataPreparator getGossaryDataPreparator() {
		return _gossaryDataPreparator;
	}

	private InternalSegmentPreparatorConfig getInternalConfig() {
		return _internalConfig;
	}

	private EditorLayoutConfigurationItem getLayoutItem() {
		return _layoutItem;
	}

	private MlProject getMlProject() {
		return _mlProject;
	}

	private ParallelExecutor getParallelExecutor() {
		return _parallelExecutor;
	}

	private PlaceablesProjectConfigurationItem getPlaceableItem() {
		return _placeableItem;
	}

	private long getPollingTime() {
		return _pollingTime;
	}

	private ProlongedJobOperation getProlongedJobOperation() {
		return _prolongedJobOperation;
	}

	private String getProlongedOperatioinId() {
		return _prolongedOperatioinId;
	}

	private ProlongedOperationKeeperService getProlongedOperationKeeperService() {
		return getCaller().getProlongedOperationKeeperService();
	}

	/**
	 * No TM match gives MIN_SCORE_VALUE, an MT match or a null score gives null, and any other
	 * match gives its score value. Example: a memory match scored 85 gives 85, while an MT match
	 * scored 85 gives null.
	 */
	private Integer getScoreValue(XliffScore score, boolean mt, boolean noTmMatch) {
		return noTmMatch ? Integer.valueOf(MIN_SCORE_VALUE)
				: (!mt && (score != null) ? Integer.valueOf(score.getValue()) : null);
	}

	private XliffSegment getSegment() {
		return _segment;
	}

	private SegmentTransformerService getSegmentTransformerService() {
		return getCaller().getSegmentTransformerService();
	}

	private SegmentUpdaterService getSegmentUpdaterService() {
		return getCaller().getSegmentUpdaterService();
	}

	private SpellAsYouTypeService getSpellAsYouTypeService() {
		return getCaller().getSpellAsYouTypeService();
	}

	/**
	 * Null when spellcheck was not requested, has not finished, or the task produced no result.
	 */
	private SpellcheckExceptionHolder getSpellcheckException() {
		AbstractDoAsYouTypeResult result = getInternalConfig().getSpellcheckResult();
		SpellcheckExceptionHolder spellcheckExceptionHolder = null;
		if (result != null) {
			spellcheckExceptionHolder = result.getSpellcheckExceptionHolder();
		}

		return spellcheckExceptionHolder;
	}

	private SpellcheckConfigurationItem getSpellcheckItem() {
		return _spellcheckItem;
	}

	private SpellcheckOptionsConfigurationItem getSpellcheckOptionsItem() {
		return _spellcheckOptionsItem;
	}

	/**
	 * Empty list when subsegment search was not requested or has no result yet, so suggestion
	 * building always gets a list.
	 */
	private List<SubSegmentHit> getSubSegments() {
		List<SubSegmentHit> subsegments = null;

		TmServiceResult<List<SubSegmentHit>> subsegmentsResult = getInternalConfig().getSubSegmentResult();
		if ((subsegmentsResult == null) || (subsegmentsResult.getResult() == null)) {
			subsegments = new ArrayList<>(0);
		} else {
			subsegments = subsegmentsResult.getResult();
		}

		return subsegments;
	}

	private PrepareSuggestionSubWorker getSuggestionSubWorker() {
		return _suggestionSubWorker;
	}

	/**
	 * Falls back to an empty HighlightingResult with empty lists and an empty map, so callers
	 * never receive null.
	 */
	private HighlightingResult getTerminologyHighlights() {
		GlossaryServiceResult<GlossarySearchAndHighlightResult> glossarySearchResult = getInternalConfig()
				.getGlossarySearchResult();

		HighlightingResult highlightingResult;
		if ((glossarySearchResult != null) && (glossarySearchResult.getResult() != null)
				&& (glossarySearchResult.getResult().getTermHighlightingResult() != null)) {
			highlightingResult = glossarySearchResult.getResult().getTermHighlightingResult();
		} else {
			highlightingResult = new HighlightingResult(new ArrayList<>(), new ArrayList<>(), new HashMap<>());
		}

		return highlightingResult;
	}

	private Set<SuggestionData> getTmAndTermSuggestionsData() {
		return _tmAndTermSuggestionsData;
	}

	private TmProjectConfigurationItem getTmItem() {
		return _tmItem;
	}

	private TmOptionsConfigurationItem getTmOptionsConfigurationItem() {
		return _tmOptionsConfigurationItem;
	}

	/**
	 * Subsegment errors are appended with addAll onto the list taken from the TM result, or onto a
	 * fresh list when there is no TM result.
	 */
	private List<TmServiceErrorHolder> getTmSearchErrors() {
		TmServiceResult<List<XliffTmSegment>> tmSegmentsResult = getInternalConfig().getTmSegmentsResult();

		List<TmServiceErrorHolder> errors;
		if (tmSegmentsResult != null) {
			errors = tmSegmentsResult.getTmErrors();
		} else {
			errors = new ArrayList<>(0);
		}

		TmServiceResult<List<SubSegmentHit>> subsegmentsResults = getInternalConfig().getSubSegmentResult();
		if (subsegmentsResults != null) {
			errors.addAll(subsegmentsResults.getTmErrors());
		}

		return errors;
	}

	/**
	 * Empty list when TM search was not requested or has not finished. updateContent treats
	 * element 0 of this list as the best match.
	 */
	private List<XliffTmSegment> getTmSegments() {
		List<XliffTmSegment> tmSegments = null;

		TmServiceResult<List<XliffTmSegment>> tmSegmentsResult = getInternalConfig().getTmSegmentsResult();
		if ((tmSegmentsResult == null) || (tmSegmentsResult.getResult() == null)) {
			tmSegments = new ArrayList<>(0);
		} else {
			tmSegments = tmSegmentsResult.getResult();
		}

		return tmSegments;
	}

	private TmService getTmService() {
		return getCaller().getTmService();
	}

	private Map<String, Object> getTransformationData() {
		return _transformationData;
	}

	private WuiElementHolder getWuiElementHolder() {
		return getCaller().getWuiElementHolder();
	}

	private boolean isDetermineTerminologyHighlights() {
		return _determineTerminologyHighlights;
	}

	/**
	 * True only for placeable mode PLACEABLE_FORMATTING. This is the document-level rendering mode
	 * that the small editor falls back to.
	 */
	private boolean isDocumentRenderingMode() {
		PlaceablesPlaceableModeEnum placeableMode = getPlaceableItem().getPlaceableMode();
		return PlaceablesPlaceableModeEnum.PLACEABLE_FORMATTING == placeableMode;
	}

	/**
	 * Asks about the document ordinal of the segment being prepared, not the ordinal passed by the
	 * caller.
	 */
	private boolean isFileMadeBySplitting(Bilingment document) {
		return document.isSplitFile(getDocumentSegmentHolder().getDocumentOrdinal());
	}

	private boolean isFindAutoSuggestion() {
		return _findAutoSuggestion;
	}

	private boolean isFindGloss() {
		return _findGloss;
	}

	private boolean isFindSpellcheck() {
		return _findSpellcheck;
	}

	private boolean isFindSubsegment() {
		return _findSubsegment;
	}

	private boolean isFindTm() {
		return _findTm;
	}

	private boolean isFirstSegmentLeverage() {
		return _firstSegmentLeverage;
	}

	/**
	 * A segment counts as last when it is the final visible segment overall or, in a document with
	 * subdocuments, when the next ordinal belongs to another subdocument. Example: with 10 visible
	 * segments, ordinal 9 is last; with a subdocument boundary between ordinals 4 and 5, ordinal 4
	 * is last as well.
	 */
	private boolean isLastSegmentInDocument(Bilingment document, int documentOrdinal) {
		boolean lastSegmentInDocument = document.getTotalVisibleSegmentCount() == (documentOrdinal + 1);
		if (document.containsSubdocuments() && !lastSegmentInDocument) {
			lastSegmentInDocument = !document.getSubdocument(documentOrdinal)
					.equals(document.getSubdocument(documentOrdinal + 1));
		}
		return lastSegmentInDocument;
	}

	/**
	 * Compares the segment's id with the one that previous() returns on an iterator created with
	 * true, and treats a match as the last segment of its paragraph.
	 */
	private boolean isLastSegmentInParagraph(XliffSegment segment) {
		XliffParagraph.XliffSegmentIterator xliffParagraphIterator = segment.getParagraph().getSegmentIterator(true);
		return segment.getId().equals(xliffParagraphIterator.previous().getId());
	}

	/**
	 * Temporarily makes the document count hidden segments, so the total count and getSegment
	 * include them, and then inspects the following segment. The next segment is mergeable when
	 * the document already used hidden segments or when that segment is not hidden. The lock is
	 * released and the original setting restored in finally, even when a lookup throws.
	 */
	private boolean isNextSegmentMergeable(XliffDocumentHolder xliffDocumentHolder, XliffSegment xliffSegment) {
		boolean nextSegmentMergeable = false;

		Bilingment document = xliffDocumentHolder.getDocument();
		boolean documentUseHiddenSegments = document.useHiddenSegments();
		try {
			// The lock is taken before a document-wide setting is changed, and
			// resetDocumentHiddenSegmentsUsage releases it.
			document.lockDocument();
			document.setUseHiddenSegments(true);

			Integer segmentOrdinal = xliffDocumentHolder.getSegmentIdMap()
					.get(SegmentUtils.getSegmentUUID(xliffSegment));
			// the last segment of the document has no next segment to merge with
			if (segmentOrdinal < document.getTotalSegmentCount() - 1) {
				boolean nextSegmentHidden = document.getSegment(segmentOrdinal + 1).isHidden();
				nextSegmentMergeable = documentUseHiddenSegments || !nextSegmentHidden;
			}
		} finally {
			resetDocumentHiddenSegmentsUsage(document, documentUseHiddenSegments);
		}

		return nextSegmentMergeable;
	}

	/**
	 * OPP applies only when live preview is active, an OPP server URL is configured and the
	 * segment's subdocument supports OPP preview. Without a segment holder, subdocument ordinal 0
	 * is checked.
	 */
	private boolean isOpp(SegmentPreparatorConfig config) {
		Bilingment document = config.getXliffHolder().getDocument();

		int ordinalOfSubDocument;
		if (config.getDocumentSegmentHolder() != null) {
			Bilingment subDocument = document.getSubdocument(config.getDocumentSegmentHolder().getDocumentOrdinal());
			ordinalOfSubDocument = document.getOrdinalOfSubdocument(subDocument);
		} else {
			ordinalOfSubDocument = 0;
		}

		return config.getXliffHolder().isLivePreviewActive()
				&& StringUtils.isNotEmpty(
						getCaller().getMasterSettingsService().getConfiguration(ExternalServersURLsConfig.OPP))
				&& config.getXliffHolder().isOppPreviewSupportable(ordinalOfSubDocument);
	}

	private boolean isOriginalTargetEmpty(XliffSegment segment) {
		return (segment.getTarget() == null) || segment.getTarget().isEmpty();
	}

	private boolean isSegmentVerified() {
		return _segmentVerified;
	}

	private boolean isSkipCursorPositionPreparing() {
		return _skipCursorPositionPreparing;
	}

	private boolean isSkipXliffEditorPreparing() {
		return _skipXliffEditorPreparing;
	}

	/**
	 * The editor's remembered mode wins. Before one has been stored (null), the document placeable
	 * mode is used.
	 */
	private boolean isSmallEditorAlreadyInRenderingMode(SingleXliffEditor singleXliffEditor) {
		Boolean previousRenderingModeSE = singleXliffEditor.getSmallEditorInRenderingMode();
		return (previousRenderingModeSE == null) ? isDocumentRenderingMode() : previousRenderingModeSE;
	}

	/**
	 * Asks the holder's leverage support whether the source text, whitespace included, is a
	 * number. updateContent copies such sources rather than leveraging matches below 100.
	 */
	private boolean isSourceContentNumber(XliffSegment segment) {
		LeverageSupport leverageSupport = ((XliffDocumentHolderExtended) getConfig().getXliffHolder())
				.getLeverageSupport();

		String text = segment.getSource().getTextWithWhite();
		return leverageSupport.isNumber(text);
	}

	private boolean isSourceRevisionListEmpty(XliffSegment segment) {
		return (segment.getSourceRevisions() == null) || segment.getSourceRevisions().isEmpty();
	}

	private boolean isUpdatedSource() {
		return _updatedSource;
	}

	private boolean isUpdatedStatus() {
		return _updatedStatus;
	}

	private boolean isUpdatedTarget() {
		return _updatedTarget;
	}

	private boolean isWaitTmMatchesForever() {
		return _waitTmMatchesForever;
	}

	/**
	 * Builds a URL only as a syntax check. A MalformedURLException is logged and reported as true.
	 */
	private boolean malformedURL(String url) {
		boolean malformed = true;
		try {
			new URL(url);
			malformed = false;
		} catch (MalformedURLException e) {
			LOG.error(e.getMessage(), e);
		}
		return malformed;
	}

	/**
	 * With an active segment (index ordinal >= 0), sends the OPP element the source and target
	 * text with tag values, the dirty bit and document-ordinal metadata. A URL to open is sent as
	 * well when the paragraph yields one. Without an active segment, the element's active-segment
	 * data is cleared.
	 */
	private void oppSetActiveSegmentIfAny(XliffSegment segment, XliffDocumentHolder documentHolder) {
		OPPElement oppElement = getWuiElementHolder().getElement(OPPElement.class);

		ActiveSegmentInfo activeSegmentInfo = documentHolder.getActiveSegmentInfo();

		if ((activeSegmentInfo != null) && (activeSegmentInfo.getActiveIndexOrdinal() >= 0)) {
			XliffSegmentWrapper segmentWrapper = new XliffSegmentWrapper(segment);
			Integer documentOrdinal = documentHolder.getSegmentIdMap().get(SegmentUtils.getSegmentUUID(segment));
			SimpleSegmentContent simpleSegmentContent = new SimpleSegmentContent(
					segmentWrapper.getSourceTextWithTagValues(), segmentWrapper.getTargetTextWithTagValues(),
					segmentWrapper.getDirtyBitAttribute(), SimpleSegmentContent.createMetadata(documentOrdinal));
			oppElement.setSegmentData(simpleSegmentContent, OppSegmentDataType.ACTIVE_SEGMENT);

			String fullUrl = prepareOPPUrl(segment);
			if (StringUtils.isNotEmpty(fullUrl)) {
				oppElement.setUrlToOpen(fullUrl);
			}
		} else {
			oppElement.clearSegmentData(OppSegmentDataType.ACTIVE_SEGMENT);
		}
	}

	/**
	 * Waits once for up to the polling time, then stores the result of each requested, finished
	 * and not yet collected task and marks it done, so later polls skip it. If any requested task
	 * is still running, the first such poll parks both configs and the executor in a new
	 * ProlongedJobOperation registered with the keeper. Once all are done, a registered operation
	 * is removed and its id cleared. Returns false when the parked operation is deprecated, and
	 * prepareSegment then skips every update.
	 */
	private boolean pollExecutor() {
		try {
			boolean validResults = true;
			boolean allTasksCompleted = true;

			long waitStart = 0;
			long waitEnd = 0;

			// Wall-clock timing is taken only with debug logging on, and it feeds only the debug
			// line at the end.
			if (LOG.isDebugEnabled()) {
				waitStart = System.currentTimeMillis();
			}

			// wait for predefined max time
			long shortWaitingTimeout = getPollingTime();
			long longWaitingTimeout = 0;
			getParallelExecutor().waitForCompletion(shortWaitingTimeout, longWaitingTimeout);

			if (LOG.isDebugEnabled()) {
				waitEnd = System.currentTimeMillis();
			}

			// Each block below is guarded by requested and not done, so a result stored by an
			// earlier poll is not fetched or overwritten again.
			if (getInternalConfig().isTmResultsRequested() && !getInternalConfig().isTmDone()) {
				if (getParallelExecutor().isDone(getInternalConfig().getTmTask())) {
					getInternalConfig().setTmSegmentsResult(getParallelExecutor().getSafeResult(getInternalConfig().getTmTask()));
					getInternalConfig().setTmDone(true);
				} else {
					allTasksCompleted = false;
				}
			}

			if (getInternalConfig().isSubSegResultsRequested() && !getInternalConfig().isSubSegDone()) {
				if (getParallelExecutor().isDone(getInternalConfig().getSubsegmentTask())) {
					getInternalConfig().setSubSegmentHits(getParallelExecutor().getSafeResult(getInternalConfig().getSubsegmentTask()));
					getInternalConfig().setSubSegDone(true);
				} else {
					allTasksCompleted = false;
				}
			}

			if (getInternalConfig().isGlossaryResultsRequested() && !getInternalConfig().isGlossDone()) {
				if (getParallelExecutor().isDone(getInternalConfig().getGlossaryTask())) {
					getInternalConfig().setGlossarySearchResult(
							getParallelExecutor().getSafeResult(getInternalConfig().getGlossaryTask()));
					getInternalConfig().setGlossDone(true);
				} else {
					allTasksCompleted = false;
				}
			}

			if (getInternalConfig().isSpellcheckResultsRequested() && !getInternalConfig().isSpellcheckDone()) {
				if (getParallelExecutor().isDone(getInternalConfig().getSpellcheckTask())) {
					getInternalConfig().setSpellcheckResult(
							getParallelExecutor().getSafeResult(getInternalConfig().getSpellcheckTask()));
					getInternalConfig().setSpellcheckDone(true);
				} else {
					allTasksCompleted = false;
				}
			}

			if (getInternalConfig().isAutoSuggestionResultsRequested() && !getInternalConfig().isAutoSuggestionDone()) {
				if (getParallelExecutor().isDone(getInternalConfig().getAutoSuggestionTask())) {
					getInternalConfig().setAutosuggestionResult(
							getParallelExecutor().getSafeResult(getInternalConfig().getAutoSuggestionTask()));
					getInternalConfig().setAutoSuggestionDone(true);
				} else {
					allTasksCompleted = false;
				}
			}

			// Only a registered operation is removed here; with everything done on the first poll,
			// no operation is ever created.
			if (allTasksCompleted) {
				if (getProlongedOperatioinId() != null) {
					getProlongedOperationKeeperService().removeOperation(getProlongedOperatioinId());
					saveProlongedOperationId(null);
				}
			} else if (getProlongedJobOperation() == null) {

				// The document id is the operation's group, the same id prepareExecutor passes to
				// invalidateOperatonInGroup when it starts a new executor.
				String groupId = getDocumentHolder().getDocId();
				setProlongedJobOperation(new ProlongedJobOperation(groupId, getParallelExecutor(), getConfig(),
						getInternalConfig()));
				setProlongedOperatioinId(getProlongedOperationKeeperService().addOperation(getProlongedJobOperation()));
			}

			// An operation created or restored for this run may have been marked deprecated. Its
			// results are then reported as invalid and not applied.
			if (getProlongedJobOperation() != null) {
				validResults = !getProlongedJobOperation().isDeprecated();
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug(String.format("Polling job, time:%d, realTime:%d, done:%s [tm:%s subtm:%s glos:%s]",
						getPollingTime(), waitEnd - waitStart, allTasksCompleted, getInternalConfig().isTmDone(),
						getInternalConfig().isSubSegDone(), getInternalConfig().isGlossDone()));
			}

			return validResults;
		} catch (InterruptedException | CancellationException | ExecutionException e) {
			throw new SegmentPreparatorException(e);
		}
	}

	/**
	 * Must run first in every preparation. It loads the configuration items, derives which lookups
	 * to run and seeds the updated and verified flags. A null internal config starts fresh, while
	 * a non-null one comes from a parked operation and keeps its tasks and results. Lookup
	 * decisions are recomputed on every poll, but the setFind methods only ever switch requested
	 * flags on in the internal config.
	 */
	private void populateFields(SegmentPreparatorConfig config, InternalSegmentPreparatorConfig internalConfig) {
		setConfig(config);
		if (internalConfig == null) {
			setInternalConfig(new InternalSegmentPreparatorConfig());
		} else {
			setInternalConfig(internalConfig);
		}

		setDocumentHolder(config.getXliffHolder());
		setBlProject(getDocumentHolder().getBlProject());
		setMlProject(getBlProject().getMlProject());

		// Needs the BlProject and MlProject set just above, and every should method below reads
		// the items it loads.
		setNecessaryItems();

		setDocumentSegmentHolder(config.getDocumentSegmentHolder());
		setSegment(getDocumentSegmentHolder().getSegment());

		// First-segment leverage is requested only until the holder records it as used, see
		// firstSegmentProcessing.
		boolean firstSegmentLeverageRequested = getLayoutItem().isAutomaticallyLeverageFirstSegment()
				&& !getDocumentHolder().isFirstSegmentUsed();
		setFirstSegmentLeverage(firstSegmentLeverageRequested);
		setWaitTmMatchesForever(config.isLeverage() || firstSegmentLeverageRequested);
		setFindTm(shouldFindTmMatches());
		setFindSubsegment(shouldFindSubsegmentMatches());
		setFindGloss(shouldFindGlossaryMatches());
		setDetermineTerminologyHighlights(shouldDetermineTermHighlights());
		setFindSpellcheck(shouldFindSpellcheckErrors());
		setFindAutoSuggestion(shouldFindAutoSuggestions());

		setUpdatedStatus(config.isSegmentStatusAlreadyChanged());
		setUpdatedSource(config.isSegmentSourceAlreadyChanged());
		setUpdatedTarget(config.isSegmentTargetAlreadyChanged());
		setSegmentVerified(config.isSegmentVerified());

		// With the feature switch off, the skip flags are not read from the config here. The entry
		// points set them directly instead.
		if (FeatureSwitch.SKIP_XLIFF_UPDATE_IN_SAME_SEGMENT_FEATURE) {
			setSkipXliffEditorPreparing(config.isSkipXliffEditorUpdate());
			setSkipCursorPositionPreparing(config.isSkipCursorPositionPreparing());
		}
	}

	/**
	 * Converts whatever glossary hits have been collected; without hits the conversion receives an
	 * empty list.
	 */
	private void prepareConvertGlossaryHits() {
		List<SegmentTermHit> glossHits = getGlossaryHits();

		setConvertedGlossaryHits(getGossaryDataPreparator().convertSegmentTermHitsToTermSuggestionsList(glossHits));
	}

	/**
	 * Builds and starts tasks only when no executor exists yet. On a poll, the executor restored
	 * from the parked operation is kept and no lookup is restarted. Each task handle is stored in
	 * the internal config, where pollExecutor looks it up by identity. After start, prolonged
	 * operations in this document's group are invalidated.
	 */
	private void prepareExecutor() {
		if (getParallelExecutor() == null) {
			ParallelExecutor parallelExecutor = new ParallelExecutor();
			setParallelExecutor(parallelExecutor);

			if (isFindTm()) {
				// Each callable reads worker fields when it runs on the executor thread, not when
				// it is created, so populateFields must have set them before start.
				Callable<TmServiceResult<List<XliffTmSegment>>> tmTask = new AbstractCustomizedCallable<TmServiceResult<List<XliffTmSegment>>>(
						TASK_TM_SEARCH) {

					@Override
					public TmServiceResult<List<XliffTmSegment>> call() {
						return findTmMatches(getDocumentSegmentHolder(), getTmItem(), getMlProject());
					}

				};
				getInternalConfig().setTmTask(tmTask);
				if (isWaitTmMatchesForever()) {
					getParallelExecutor().addLongWaitingTask(tmTask);
				} else {
					getParallelExecutor().addShortWaitingTask(tmTask);
				}
			}

			if (isFindSubsegment()) {
				Callable<TmServiceResult<List<SubSegmentHit>>> subsegmentTask = new AbstractCustomizedCallable<TmServiceResult<List<SubSegmentHit>>>(
						TASK_SUBSEGMENT_SEARCH) {

					@Override
					public TmServiceResult<List<SubSegmentHit>> call() {
						return findSubsegmentMatches(getSegment(), getTmItem(), getTmOptionsConfigurationItem());
					}

				};
				getInternalConfig().setSubsegmentTask(subsegmentTask);
				getParallelExecutor().addShortWaitingTask(subsegmentTask);
			}

			if (isFindGloss()) {
				Callable<GlossaryServiceResult<GlossarySearchAndHighlightResult>> glossaryTask = new AbstractCustomizedCallable<GlossaryServiceResult<GlossarySearchAndHighlightResult>>(
						TASK_GLOSSARY_SEARCH_AND_HIGHLIGHT) {

					@Override
					public GlossaryServiceResult<GlossarySearchAndHighlightResult> call() {
						return findGlossaryAndHighlightMatches(getSegment(), getGlossaryItem(),
								getGlossaryOptionsItem());
					}

				};
				getInternalConfig().setGlossaryTask(glossaryTask);
				getParallelExecutor().addShortWaitingTask(glossaryTask);
			}

			if (isFindSpellcheck()) {
				Callable<AbstractDoAsYouTypeResult> spellcheckTask = new AbstractCustomizedCallable<AbstractDoAsYouTypeResult>(
						TASK_SPELLCHECK_SEARCH) {

					@Override
					public AbstractDoAsYouTypeResult call() {
						return provideSpellcheckResult();
					}
				};
				getInternalConfig().setSpellcheckTask(spellcheckTask);
				getParallelExecutor().addShortWaitingTask(spellcheckTask);
			}

			if (isFindAutoSuggestion()) {
				Callable<AutosuggestionResult> autoSuggestionTask = new AbstractCustomizedCallable<AutosuggestionResult>(
						TASK_AUTOSUGGEST_PREPARATION) {

					@Override
					public AutosuggestionResult call() {
						return provideAutoSuggestionResult();
					}
				};
				getInternalConfig().setAutoSuggestionTask(autoSuggestionTask);
				getParallelExecutor().addShortWaitingTask(autoSuggestionTask);
			}

			// Started only after every wanted task has been registered.
			parallelExecutor.start(getExecutorService());

			getProlongedOperationKeeperService().invalidateOperatonInGroup(getDocumentHolder().getDocId());
		}
	}

	/**
	 * Highlights terms in the extracted source and target text. A glossary error, an
	 * IllegalArgumentException or a TM parse failure is logged and yields empty lists with a null
	 * map, so a highlighting failure never fails the preparation.
	 */
	private HighlightingResult prepareGlossaryHighlightResult(XliffSegment segment, List<SegmentTermHit> glossHits,
			GlossaryOptionsConfigurationItem glossaryOptionsItem) {
		HighlightingResult highlightingResult;
		try {
			String sourceText = SegmentUtils.getSourceExtractedText(segment);
			String targetText = SegmentUtils.getTargetExtractedText(segment);

			highlightingResult = getGlossaryService().highlighTermsInSegment(sourceText, targetText, glossHits, true,
					true, glossaryOptionsItem);

		} catch (GlossaryServiceException | java.lang.IllegalArgumentException | TmParseException e) {

			LOG.error(e.getMessage(), e);

			highlightingResult = new HighlightingResult(Collections.emptyList(), Collections.emptyList(), null);
		}
		return highlightingResult;
	}

	/**
	 * Joins the configured OPP server URL and the paragraph's context_url attribute with exactly
	 * one slash between them. Example: server "host/base" and path "p/1" give "host/base/p/1", and
	 * server "host/base/" gives the same result. Returns empty when the paragraph has no
	 * attributes or no context_url.
	 */
	private String prepareOPPUrl(XliffSegment segment) {
		Map<String, String> paragraphAttributes = segment.getParagraph().getUserAttributes();

		String fullUrl = "";
		if (paragraphAttributes != null) {
			String oppServerUrl = getCaller().getMasterSettingsService()
					.getConfiguration(ExternalServersURLsConfig.OPP);

			if (StringUtils.isEmpty(oppServerUrl)) {
				LOG.error("wrong OPP SERVER URL detected: {}", oppServerUrl);
			}

			String url = paragraphAttributes.get("context_url");

			if (StringUtils.isNotEmpty(url)) {
				StringBuilder fullUrlBuilder = new StringBuilder(oppServerUrl);

				if (!oppServerUrl.endsWith("/")) {
					fullUrlBuilder.append("/");
				}

				fullUrlBuilder.append(url);
				fullUrl = fullUrlBuilder.toString();
			}
		}

		return fullUrl;
	}

	/**
	 * The order is fixed. Fields, executor and poll come first; then, only with valid results,
	 * glossary conversion and suggestion building, which read the collected lookups. Leverage
	 * comes before transformation so the transformed data carries the new target, position data
	 * comes before the editor, and each UI element follows. An invalid poll returns a response
	 * built with true and touches no element.
	 */
	private SegmentPreparatorResponse prepareSegment(SegmentPreparatorConfig config,
			InternalSegmentPreparatorConfig internalConfig) {

		populateFields(config, internalConfig);

		prepareExecutor();

		boolean validResult = pollExecutor();

		SegmentPreparatorResponse response;

		if (validResult) {
			prepareConvertGlossaryHits();

			createSuggestions();

			updateSegment();

			// Runs after updateSegment, so the holder records first-segment leverage as used only
			// after leverage has actually been attempted.
			firstSegmentProcessing();

			transformSegment();

			// Cursor position and find/replace data are set here and may be refined by
			// updateSelectionData inside updateXliffEditor.
			updateSegmentPositionData();

			updateXliffEditor();

			updateTmLookupTable();

			updateTranscheckTable();

			updateSegmentHistoryTable();

			updateNotesTable();

			updateTermLookupPane();

			updateStatusBar();

			updateToolbar();

			// Null unless static-context processing ran during this update.
			String staticContextProccesingError = updateLivePreview(config);

			updateReviewHistoryTable();

			updateCustomAttributes();

			response = new SegmentPreparatorResponse(staticContextProccesingError, false, getTmSearchErrors(),
					getDiconnectedTmIds(), getGlossarySearchErrors(), getDiconnectedGlossIds(), getSpellcheckException(),
					getGeneralErrorMessage());
		} else {
			response = new SegmentPreparatorResponse(true);
		}

		return response;
	}

	/**
	 * Autosuggestion source suggestions come first, followed by TM and term suggestions. The
	 * LinkedHashSet keeps that order and drops duplicates by equals. When the autosuggestion task
	 * is not done or returned null, the result is empty even if TM and term suggestions exist.
	 */
	private Set<SuggestionData> provideAllSuggestions() {
		Set<SuggestionData> allSuggestions = new LinkedHashSet<>();
		Set<SuggestionData> tmAndTermSuggestions = getTmAndTermSuggestionsData();

		if (getInternalConfig().isAutoSuggestionDone() && (getInternalConfig().getAutosuggestionResult() != null)) {

			Set<SuggestionData> sourceSuggestions = getInternalConfig().getAutosuggestionResult().getSuggestionData();
			allSuggestions.addAll(sourceSuggestions);
			allSuggestions.addAll(tmAndTermSuggestions);
		}

		return allSuggestions;
	}

	/**
	 * Runs as the autosuggestion task on an executor thread. It sees only the TM, subsegment and
	 * glossary results stored in the internal config at that moment; any not yet collected come
	 * back as empty lists.
	 */
	private AutosuggestionResult provideAutoSuggestionResult() {
		AutosuggestionResult autosuggestionResult = new AutosuggestionResult();
		PrepareSuggestionSubWorkerConfig suggestionConfig = new PrepareSuggestionSubWorkerConfig();

		suggestionConfig.setBlProject(getBlProject());
		suggestionConfig.setSubSegmentHits(getSubSegments());
		suggestionConfig.setGlossHits(getGlossaryHits());
		suggestionConfig.setTmSegments(getTmSegments());
		suggestionConfig.setSegment(getSegment());

		autosuggestionResult.setSuggestionData(getSuggestionSubWorker().createSuggestions(suggestionConfig));

		return autosuggestionResult;
	}

	/**
	 * A locked segment disables all editing actions. MERGE is disabled for split files, a
	 * non-mergeable next segment, the last segment in the document, or a paragraph rule: the last
	 * segment of a paragraph needs cross-paragraph merging, any other needs in-paragraph
	 * split/merge. SPLIT needs in-paragraph split/merge and a non-split file. Example: an unlocked
	 * segment in the middle of a paragraph with in-paragraph split/merge forbidden gets MERGE and
	 * SPLIT disabled.
	 */
	private Set<ActionButtonEditorEnum> provideButtonsToDisable(DocumentSegmentHolder documentSegmentHolder,
			boolean isSegmentLocked, boolean canSplitMergeInParagraph, boolean canMergeAcrossParagraph,
			boolean canEditSource) {

		Set<ActionButtonEditorEnum> disableButtonsSet = new HashSet<>();

		if (isSegmentLocked) {
			disableButtonsSet.addAll(Arrays.asList(ActionButtonEditorEnum.EDIT_SOURCE,
					ActionButtonEditorEnum.REVERT_SOURCE, ActionButtonEditorEnum.SPLIT, ActionButtonEditorEnum.MERGE,
					ActionButtonEditorEnum.MACHINE_TRANSLATION, ActionButtonEditorEnum.COPY_ALL_TAGS_SEGMENT,
					ActionButtonEditorEnum.CLEAR_ALL_TAGS_SEGMENT, ActionButtonEditorEnum.CLEAR_TARGET,
					ActionButtonEditorEnum.VERIFY_SEGMENT));
		}

		boolean lastSegmentInParagraph = isLastSegmentInParagraph(documentSegmentHolder.getSegment());
		boolean lastSegmentInDocument = isLastSegmentInDocument(getDocumentHolder().getDocument(),
				documentSegmentHolder.getDocumentOrdinal());
		boolean nextSegmentMergeable = isNextSegmentMergeable(getDocumentHolder(), documentSegmentHolder.getSegment());
		boolean splitFile = isFileMadeBySplitting(getDocumentHolder().getDocument());
		boolean sourceRevisionsEmpty = isSourceRevisionListEmpty(documentSegmentHolder.getSegment());

		if (splitFile || !nextSegmentMergeable ||
				((lastSegmentInParagraph && !canMergeAcrossParagraph) ||
						(!lastSegmentInParagraph && !canSplitMergeInParagraph))
				|| lastSegmentInDocument) {
			disableButtonsSet.add(ActionButtonEditorEnum.MERGE);
		}

		if (splitFile || !canSplitMergeInParagraph) {
			disableButtonsSet.add(ActionButtonEditorEnum.SPLIT);
		}

		// Without source editing both source buttons go; with it, only revert is disabled, and
		// only when there is no revision to revert to.
		if (!canEditSource) {
			disableButtonsSet.addAll(
					Arrays.asList(ActionButtonEditorEnum.EDIT_SOURCE, ActionButtonEditorEnum.REVERT_SOURCE));
		} else {
			if (sourceRevisionsEmpty) {
				disableButtonsSet.add(ActionButtonEditorEnum.REVERT_SOURCE);
			}
		}

		return disableButtonsSet;
	}

	/**
	 * Gives the creator both the small editor's current rendering mode and the mode it will switch
	 * to, together with the requested or default position.
	 */
	private CursorPosition provideCursorPositionInSegment(SingleXliffEditor singleXliffEditor, XliffSegment segment) {
		CursorPosition cursorPositionInSegment = getConfig().getCursorPositionInSegment();
		boolean defaultCursorPositionRequested = getConfig().isDefaultCursorPositionRequested();
		boolean cursorOnTheEndByDefault = getLayoutItem().isCursorOnTheEnd();

		boolean currentRenderingMode = isSmallEditorAlreadyInRenderingMode(singleXliffEditor);
		boolean futureRenderingMode = shouldSmallEditorBeInRenderingMode(singleXliffEditor, currentRenderingMode,
				getConfig().getSmallEditorTagMode());

		return getCursorPositionCreator().createPositionInSegment(cursorPositionInSegment, currentRenderingMode, segment,
				futureRenderingMode, defaultCursorPositionRequested, cursorOnTheEndByDefault);
	}

	/**
	 * Same inputs as the in-segment variant, but the result is a position within the text.
	 */
	private CursorPosition provideCursorPositionInText(SingleXliffEditor singleXliffEditor, XliffSegment segment) {
		CursorPosition cursorPositionInText = getConfig().getCursorPositionInText();
		boolean defaultCursorPositionRequested = getConfig().isDefaultCursorPositionRequested();

		boolean cursorIsOnTheEndByDefault = getLayoutItem().isCursorOnTheEnd();

		boolean currentRenderingMode = isSmallEditorAlreadyInRenderingMode(singleXliffEditor);
		boolean futureRenderingMode = shouldSmallEditorBeInRenderingMode(singleXliffEditor, currentRenderingMode,
				getConfig().getSmallEditorTagMode());

		return getCursorPositionCreator().createPositionInText(cursorPositionInText, currentRenderingMode, segment,
				futureRenderingMode, defaultCursorPositionRequested, cursorIsOnTheEndByDefault);
	}

	/**
	 * Runs as the spellcheck task. It returns null when the spell-as-you-type service is missing
	 * or the extracted target text is null; pollExecutor stores that null, and
	 * getSpellcheckException then reports no exception.
	 */
	private AbstractDoAsYouTypeResult provideSpellcheckResult() {
		AbstractDoAsYouTypeResult spellcheckResult = null;
		if (getSpellAsYouTypeService() != null) {
			String targetText = SegmentUtils.getTargetExtractedText(getSegment());

			if (targetText != null) {
				spellcheckResult = getSpellAsYouTypeService().processSpellcheck(getDocumentHolder(), targetText);
			} else if (LOG.isDebugEnabled()) {
				LOG.debug("targetText is null");
			}
		} else if (LOG.isDebugEnabled()) {
			LOG.debug("missing SpellAsYouTypeService");
		}

		return spellcheckResult;
	}

	private void removeLivePreviewElements(WuiElementGroup wuiElementGroup) {
		wuiElementGroup.removeEditorElement(LiveHtmlPreviewElement.class);
		wuiElementGroup.removeEditorElement(LivePdfPreviewElement.class);
		wuiElementGroup.removeEditorElement(OPPElement.class);
		wuiElementGroup.removeEditorElement(StaticContextElement.class);
	}

	/**
	 * Restores the hidden-segment setting and unlocks in finally, so the lock taken in
	 * isNextSegmentMergeable is released even if the restore throws.
	 */
	private void resetDocumentHiddenSegmentsUsage(Bilingment document, boolean documentUseHiddenSegments) {
		try {
			document.setUseHiddenSegments(documentUseHiddenSegments);
		} finally {
			document.unlockDocument();
		}
	}

	/**
	 * Clears the already-changed flags on the config itself. A config reused by a later poll then
	 * no longer reports those changes.
	 */
	private void resetSegmentUpdatedInfo(SegmentPreparatorConfig config) {
		config.setSegmentSourceAlreadyChanged(false);
		config.setSegmentTargetAlreadyChanged(false);
		config.setSegmentStatusAlreadyChanged(false);
	}

	private void saveOperation(ProlongedJobOperation operation) {
		setProlongedJobOperation(operation);
	}

	private void saveProlongedOperationId(String prolongedOperationId) {
		setProlongedOperatioinId(prolongedOperationId);
	}

	private void setAutoSuggestItem(AutoSuggestConfigurationItem autoSuggestItem) {
		_autoSuggestItem = autoSuggestItem;
	}

	private void setBlProject(BlProject blProject) {
		_blProject = blProject;
	}

	private void setConfig(SegmentPreparatorConfig config) {
		_config = config;
	}

	private void setConvertedGlossaryHits(List<TermSuggestions> convertedGlossaryHits) {
		_convertedGlossaryHits = convertedGlossaryHits;
	}

	private void setDetermineTerminologyHighlights(boolean determineTerminologyHighlights) {
		_determineTerminologyHighlights = determineTerminologyHighlights;
	}

	private void setDocumentHolder(XliffDocumentHolder documentHolder) {
		_documentHolder = documentHolder;
	}

	private void setDocumentSegmentHolder(DocumentSegmentHolder documentSegmentHolder) {
		_documentSegmentHolder = documentSegmentHolder;
	}

	/**
	 * The internal config's requested flag is only ever set to true here, never cleared, so a
	 * lookup requested on an earlier poll is still collected on later ones. The same rule holds
	 * for the other setFind methods.
	 */
	private void setFindAutoSuggestion(boolean findAutoSuggestion) {
		setFindAutoSuggestionResultsFlag(findAutoSuggestion);
		if (findAutoSuggestion) {
			getInternalConfig().setAutoSuggestionResultsRequested(findAutoSuggestion);
		}
	}

	private void setFindAutoSuggestionResultsFlag(boolean findAutoSuggestion) {
		_findAutoSuggestion = findAutoSuggestion;
	}

	private void setFindGloss(boolean findGloss) {
		setFindGlossaryResultsFlag(findGloss);
		if (findGloss) {
			getInternalConfig().setGlossaryResultsRequested(findGloss);
		}
	}

	private void setFindGlossaryResultsFlag(boolean findGloss) {
		_findGloss = findGloss;
	}

	private void setFindSpellcheck(boolean findSpellcheck) {
		setFindSpellcheckResultsFlag(findSpellcheck);
		if (findSpellcheck) {
			getInternalConfig().setSpellcheckResultsRequested(findSpellcheck);
		}
	}

	private boolean setFindSpellcheckResultsFlag(boolean findSpellcheck) {
		return _findSpellcheck = findSpellcheck;
	}

	private void setFindSubsegment(boolean findSubsegment) {
		setFindSubSegmentResultsFlag(findSubsegment);
		if (findSubsegment) {
			getInternalConfig().setSubSegResultsRequested(findSubsegment);
		}
	}

	private void setFindSubSegmentResultsFlag(boolean findSubsegment) {
		_findSubsegment = findSubsegment;
	}

	private void setFindTm(boolean findTm) {
		setFindTmResultsFlag(findTm);
		if (findTm) {
			getInternalConfig().setTmResultsRequested(findTm);
		}
	}

	private void setFindTmResultsFlag(boolean findTm) {
		_findTm = findTm;
	}

	private void setFirstSegmentLeverage(boolean firstSegmentLeverage) {
		_firstSegmentLeverage = firstSegmentLeverage;
	}

	private void setGlossaryItem(GlossaryProjectConfigurationItem glossaryItem) {
		_glossaryItem = glossaryItem;
	}

	private void setGlossaryMap(Map<String, String> glossaryMap) {
		_glossaryMap = glossaryMap;
	}

	private void setGlossaryOptionsItem(GlossaryOptionsConfigurationItem glossaryOptionsItem) {
		_glossaryOptionsItem = glossaryOptionsItem;
	}

	private void setInternalConfig(InternalSegmentPreparatorConfig internalConfig) {
		_internalConfig = internalConfig;
	}

	private void setLayoutItem(EditorLayoutConfigurationItem layoutItem) {
		_layoutItem = layoutItem;
	}

	private void setMlProject(MlProject mlProject) {
		_mlProject = mlProject;
	}

	/**
	 * The TM, glossary and spellcheck connection items come from the BlProject; the options,
	 * autosuggest, layout and placeables items come from the MlProject. The glossary map is read
	 * as soon as the glossary item is loaded.
	 */
	private void setNecessaryItems() {
		setTmItem(getBlProject().getProjectConfigurationItem(TmProjectConfigurationItem.class));
		setGlossaryItem(getBlProject().getProjectConfigurationItem(GlossaryProjectConfigurationItem.class));
		setGlossaryMap(getGlossaryItem().getGlossaryIdsWithSymbolicNameAsKey());

		setGlossaryOptionsItem(getMlProject().getProjectConfigurationItem(GlossaryOptionsConfigurationItem.class));
		setTmOptionsConfigurationItem(getMlProject().getProjectConfigurationItem(TmOptionsConfigurationItem.class));
		setAutoSuggestItem(getMlProject().getProjectConfigurationItem(AutoSuggestConfigurationItem.class));
		setSpellcheckOptionsItem(getMlProject().getProjectConfigurationItem(SpellcheckOptionsConfigurationItem.class));

		setSpellcheckItem(getBlProject().getProjectConfigurationItem(SpellcheckConfigurationItem.class));

		setLayoutItem(getMlProject().getProjectConfigurationItem(EditorLayoutConfigurationItem.class));
		setPlaceableItem(getMlProject().getProjectConfigurationItem(PlaceablesProjectConfigurationItem.class));
	}

	private void setParallelExecutor(ParallelExecutor parallelExecutor) {
		_parallelExecutor = parallelExecutor;
	}

	private void setPlaceableItem(PlaceablesProjectConfigurationItem placeableItem) {
		_placeableItem = placeableItem;
	}

	private final void setPollingTime(long pollingTime) {
		_pollingTime = pollingTime;
	}

	private void setProlongedJobOperation(ProlongedJobOperation prolongedJobOperation) {
		_prolongedJobOperation = prolongedJobOperation;
	}

	private void setProlongedOperatioinId(String prolongedOperatioinId) {
		_prolongedOperatioinId = prolongedOperatioinId;
	}

	private void setSegment(XliffSegment segment) {
		_segment = segment;
	}

	private void setSegmentVerified(boolean segmentVerified) {
		_segmentVerified = segmentVerified;
	}

	private void setSkipCursorPositionPreparing(boolean skipCursorPositionPreparing) {
		_skipCursorPositionPreparing = skipCursorPositionPreparing;
	}

	private void setSkipXliffEditorPreparing(boolean skipXliffEditorPreparing) {
		_skipXliffEditorPreparing = skipXliffEditorPreparing;
	}

	private void setSpellcheckItem(SpellcheckConfigurationItem spellcheckItem) {
		_spellcheckItem = spellcheckItem;
	}

	private void setSpellcheckOptionsItem(SpellcheckOptionsConfigurationItem spellcheckOptionsItem) {
		_spellcheckOptionsItem = spellcheckOptionsItem;
	}

	private void setTmAndTermSuggestionsData(Set<SuggestionData> tmAndTermSuggestionsData) {
		_tmAndTermSuggestionsData = tmAndTermSuggestionsData;
	}

	private void setTmItem(TmProjectConfigurationItem tmItem) {
		_tmItem = tmItem;
	}

	private void setTmOptionsConfigurationItem(TmOptionsConfigurationItem tmOptionsConfigurationItem) {
		_tmOptionsConfigurationItem = tmOptionsConfigurationItem;
	}

	private void setTransformationData(Map<String, Object> transformationData) {
		_transformationData = transformationData;
	}

	private void setUpdatedSource(boolean updatedSource) {
		_updatedSource = updatedSource;
	}

	private void setUpdatedStatus(boolean updatedStatus) {
		_updatedStatus = updatedStatus;
	}

	private void setUpdatedTarget(boolean updatedTarget) {
		_updatedTarget = updatedTarget;
	}

	private void setWaitTmMatchesForever(boolean waitTmMatchesForever) {
		_waitTmMatchesForever = waitTmMatchesForever;
	}

	private boolean shouldDetermineTermHighlights() {
		return getGlossaryItem().glossaryConnectionExists();
	}

	private boolean shouldFindAutoSuggestions() {
		return getAutoSuggestItem().isAutoComplete();
	}

	/**
	 * Requires a glossary connection and a consumer for the hits: glossary autocomplete while
	 * autosuggest updating is not skipped, or a glossary pane update that is not skipped.
	 */
	private boolean shouldFindGlossaryMatches() {
		return getGlossaryItem().glossaryConnectionExists()
				&& ((getAutoSuggestItem().isAutoCompleteGloss() && !getConfig().isSkipAutosuggestUpdating())
						|| (!getConfig().isSkipGlossaryPaneUpdating()));
	}

	/**
	 * All three must hold: spellcheck enabled, spell-as-you-type on and a connected spellcheck
	 * item.
	 */
	private boolean shouldFindSpellcheckErrors() {
		return getSpellcheckOptionsItem().isEnabled() && getSpellcheckOptionsItem().isSpellAsYouType()
				&& getSpellcheckItem().isConnected();
	}

	/**
	 * Subsegment hits only feed autosuggestion, so they are searched only when a TM is connected,
	 * subsegment autocomplete is on and autosuggest updating is not skipped.
	 */
	private boolean shouldFindSubsegmentMatches() {
		return getTmItem().doesTmConnectionExist() && getAutoSuggestItem().isAutoCompleteTmSubSegment()
				&& !getConfig().isSkipAutosuggestUpdating();
	}

	/**
	 * Requires a TM or MT connection and one reason to search: explicit leverage, showing leverage
	 * results, first-segment leverage, or TM autocomplete while autosuggest updating is not
	 * skipped.
	 */
	private boolean shouldFindTmMatches() {
		boolean tmOrMtConnectionExist = getTmItem().doesTmConnectionExist()
				|| (getMlProject().getProjectConfigurationItem(MtConfigurationItem.class)).isMtConnectionExist();

		return tmOrMtConnectionExist && (getConfig().isLeverage() || getConfig().isShowLeverageResults()
				|| isFirstSegmentLeverage() || (getAutoSuggestItem().isAutoCompleteTm()
						&& !getConfig().isSkipAutosuggestUpdating()));
	}

	private boolean shouldMtScoreBeRemoved(MlProject mlProject) {
		MtConfigurationItem configItem = mlProject.getProjectConfigurationItem(MtConfigurationItem.class);
		return configItem.isRemoveMtScore();
	}

	/**
	 * A document-wide tag-mode change resets to the document rendering mode. Otherwise a requested
	 * segment tag mode decides, with RENDERING meaning true, and with no request the current mode
	 * is kept.
	 */
	private boolean shouldSmallEditorBeInRenderingMode(SingleXliffEditor singleXliffEditor,
			boolean currentlyRenderingModeInSE, EditorTagMode potencialSegmentTagMode) {

		boolean renderingMode = false;
		boolean documentTagModeChanged = singleXliffEditor.isDocumentTagModeChanged();
		if (documentTagModeChanged) {
			renderingMode = isDocumentRenderingMode();
		} else if ((potencialSegmentTagMode) == null) {
			renderingMode = currentlyRenderingModeInSE;
		} else {
			renderingMode = EditorTagMode.RENDERING == potencialSegmentTagMode;
		}

		return renderingMode;
	}

	/**
	 * Acts only when the static context element exists, belongs to this document and the segment's
	 * subdocument supports static-context preview. The static_context_url paragraph attribute is
	 * validated; on any error the URL to open is cleared and the message set. The element is added
	 * to the group whether or not the URL is valid. Returns the error message, or empty when
	 * nothing applied.
	 */
	private String staticContextProcessing(SegmentPreparatorConfig config) {
		String errorMessage = "";

		StaticContextElement staticContextElement = getWuiElementHolder()
				.getElement(StaticContextElement.class);

		String docId = getDocumentHolder().getDocId();
		int indexOrdinal = config.getDocumentSegmentHolder().getIndexOrdinal();

		XliffSegment segment = config.getDocumentSegmentHolder().getSegment();

		if ((staticContextElement != null) && docId.equals(staticContextElement.getDocId())
				&& staticContextSupported(indexOrdinal)) {

			String staticContextURL;
			Map<String, String> paragraphAttributes = segment.getParagraph().getUserAttributes();
			staticContextURL = (paragraphAttributes == null) ? ""
					: paragraphAttributes.get("static_context_url");

			errorMessage = validateURL(staticContextURL);

			staticContextURL = StringUtils.isEmpty(errorMessage) ? staticContextURL : "";

			staticContextElement.setUrlToOpen(staticContextURL);
			staticContextElement.setErrorMessage(errorMessage);

			getDocumentHolder().getWuiElementGroup().addEditorElement(StaticContextElement.class);
		}

		return errorMessage;
	}

	/**
	 * A null index ordinal means no support. Otherwise the ordinal is mapped to a document ordinal
	 * and its subdocument is asked.
	 */
	private boolean staticContextSupported(Integer indexOrdinal) {
		boolean supported = false;
		if (indexOrdinal != null) {
			XliffDocumentHolder xliffHolder = getDocumentHolder();
			int docOrdinal = getDocOrdinal(xliffHolder, indexOrdinal);

			Bilingment subdocument = xliffHolder.getDocument().getSubdocument(docOrdinal);
			int ordinalOfSubdocument = xliffHolder.getDocument().getOrdinalOfSubdocument(subdocument);
			supported = xliffHolder.isStaticContextURLPreviewSupportable(ordinalOfSubdocument);
		}

		return supported;
	}

	/**
	 * Builds transform options from the MT score and shared-data settings, with next-available tag
	 * id and max length always included, and stores the resulting map for updateXliffEditor. It
	 * runs after leverage, so the leveraged target is what gets transformed.
	 */
	private void transformSegment() {
		MlProject mlProject = getDocumentHolder().getBlProject().getMlProject();
		boolean removeMtScore = shouldMtScoreBeRemoved(mlProject);
		MlSharedDataConfigurationItem mlSharedData = mlProject.getProjectConfigurationItem(
				MlSharedDataConfigurationItem.class);
		boolean hideMtScore = mlSharedData.isHideMtScore();
		boolean hideNotes = mlSharedData.isHideNotesTable();
		boolean includeXliffSegmentId = mlSharedData.isEnableQueryManagement();

		final boolean includeNextAvailableTagId = true;
		final boolean includeMaxLen = true;

		TransformSegmentOptions transformSegmentOptions = new TransformSegmentOptions(hideMtScore, removeMtScore,
				hideNotes, includeNextAvailableTagId, includeMaxLen, includeXliffSegmentId);

		Map<String, Object> transformationData = getSegmentTransformerService().transformSegment(
				getDocumentSegmentHolder().getSegment(), getDocumentSegmentHolder().getIndexOrdinal(),
				getDocumentSegmentHolder().getDocumentOrdinal(), transformSegmentOptions);

		setTransformationData(transformationData);
	}

	/**
	 * Chooses what, if anything, to write into the target. The no-match branch and the match
	 * branch are explained at their first lines. The update flag ends false when the existing
	 * target must be kept.
	 */
	private void updateContent(XliffSegment segment, XliffTarget target, boolean originalTargetEmpty) {
		TranslatableContentBuilder.TranslatableContent translatableContent = null;

		XliffTmSegment bestMatch = null;
		XliffScore score = null;

		boolean secondaryTm = false;
		boolean mt = false;
		boolean modified = false;

		List<XliffTmSegment> tmSegments = getTmSegments();
		boolean noTmMatch = tmSegments.isEmpty();

		SegmentPreparatorConfig.LeverageIntrusivenessLevel intrusivenessOfLeverage = getConfig()
				.getIntrusivenessOfLeverage();

		boolean update = true;
		// No match and an empty target: the source is copied when copy-on-no-match is set or the
		// source is a number, marking MODIFIED; otherwise empty target content is written. No
		// match and an existing target: only ALWAYS proceeds, recording MIN_SCORE_VALUE.
		if (noTmMatch) {
			if ((target == null) || target.isEmpty()) {
				TmOptionsConfigurationItem tmOptions;
				if (getTmOptionsConfigurationItem().getLeverageOptions().isCopySourceOnNoMatch()
						|| isSourceContentNumber(segment)) {
					// The copy-source variant is read from the MlProject's TM options and
					// converted to the updater's service type.
					tmOptions = getMlProject().getProjectConfigurationItem(TmOptionsConfigurationItem.class);
					CopySourceServiceType copySourceOption = CopySourceTypeUtils
							.convertToServiceCopySource(tmOptions.getLeverageOptions().getCopySourceOption());
					translatableContent = getSegmentUpdaterService().createTranslatableContent(getDocumentHolder(),
							segment, copySourceOption);
					modified = true;
				} else {
					translatableContent = getSegmentUpdaterService().provideEmptyTargetContent();
				}

			} else {
				if (intrusivenessOfLeverage == SegmentPreparatorConfig.LeverageIntrusivenessLevel.ALWAYS) {
					score = new XliffScore(MIN_SCORE_VALUE);
				} else {
					update = false;
				}
			}
			// Without a match, the secondary flag reports whether all connected TMs are secondary.
			secondaryTm = getTmItem().getTmRepositoriesProviderHolder().areAllConnectedTmsSecondary();
		} else {
			bestMatch = tmSegments.get(0);
			score = bestMatch.getTarget().getScore();

			// A numeric source whose best match scores below 100 gets its own source copied and
			// marked MODIFIED. Example: source "42" with a best score of 95 keeps "42", while a
			// score of 100 leverages the match.
			if (isSourceContentNumber(segment) && (score.getValue() < 100)) {
				translatableContent = getSegmentUpdaterService().createTranslatableContent(segment.getSource());
				modified = true;
			} else {

				boolean alwaysLeverage = intrusivenessOfLeverage == SegmentPreparatorConfig.LeverageIntrusivenessLevel.ALWAYS;
				boolean checkScore = intrusivenessOfLeverage == SegmentPreparatorConfig.LeverageIntrusivenessLevel.HIGHER_SCORE;
				// The match is leveraged when the original target was empty, intrusiveness is
				// ALWAYS, or intrusiveness is HIGHER_SCORE and isTmScoreBetter favours the match
				// over the current target.
				if (originalTargetEmpty || alwaysLeverage
						|| (checkScore && SegmentUtils.isTmScoreBetter(segment, bestMatch))) {

					translatableContent = getSegmentUpdaterService().createTranslatableContent(bestMatch.getTarget());
					mt = bestMatch.isMt();
					if (!mt) {
						secondaryTm = bestMatch.isSecondary();
					} else {
						// An MT best match without ALWAYS is written only into an originally empty
						// target, and only when MT is enabled in translate-all actions.
						if (!alwaysLeverage) {
							boolean allowLeverageOfUneditedSegmentsWithMt =
									getMlProject().getProjectConfigurationItem(MtConfigurationItem.class)
									.isEnabledInTranslateAllActions();

							update = originalTargetEmpty && allowLeverageOfUneditedSegmentsWithMt;
						}
					}
				} else {
					update = false;
				}
			}
		}

		if (update) {
			updateSegment(translatableContent, bestMatch, score, secondaryTm, mt, modified, noTmMatch);
		}
	}

	/**
	 * Runs only when CustomAttributeTable is listed in the group and has a sub-element for this
	 * document. Paragraph attributes are always set; document attributes only for documents with
	 * subdocuments.
	 */
	private void updateCustomAttributes() {

		if (!getDocumentHolder().getWuiElementGroup().getEditorElements().contains(CustomAttributeTable.class)) {
			return;
		}

		CustomAttributeTable customAttributes = getWuiElementHolder()
				.getElement(CustomAttributeTable.class);
		SingleCustomAttributeTable singleCustomAttributes = customAttributes
				.getSubElement(getDocumentHolder().getDocId());

		if (singleCustomAttributes == null) {
			return;
		}

		int segmentOrdinal = getConfig().getDocumentSegmentHolder().getDocumentOrdinal();

		Bilingment document = getDocumentHolder().getDocument();

		Map<String, String> customParagraphAttributes = document.getSegment(segmentOrdinal).getParagraph()
				.getUserAttributes();
		singleCustomAttributes.setCustomAttributes(CustomAttributeType.PARAGRAPH, customParagraphAttributes);

		if (document.containsSubdocuments()) {
			Map<String, String> customDocumentAttributes = document.getUserAttributes(segmentOrdinal);
			singleCustomAttributes.setCustomAttributes(CustomAttributeType.DOCUMENT, customDocumentAttributes);
		}
	}

	/**
	 * When the glossary pane is updated, this run's hits, conversions and highlights are used.
	 * When it is skipped and the segment is still the active one, the previous hits come from
	 * ActiveSegmentInfo and are re-highlighted only if the target changed. Otherwise nothing is
	 * written. Values go to both ActiveSegmentData and ActiveSegmentInfo, so a later skipped
	 * update can reuse them.
	 */
	private void updateGlossaryInActiveSegmentData(DocumentSegmentHolder documentSegmentHolder,
			ActiveSegmentData activeSegmentData) {

		List<SegmentTermHit> newGlossaryHits = null;
		List<TermSuggestions> newConvertedGlossaryHits = null;
		HighlightingResult newTermHighlightingResult = null;

		ActiveSegmentInfo activeSegmentInfo = getDocumentHolder().getActiveSegmentInfo();

		if (!getConfig().isSkipGlossaryPaneUpdating()) {
			newGlossaryHits = getGlossaryHits();
			newConvertedGlossaryHits = getConvertedGlossaryHits();
			newTermHighlightingResult = getTerminologyHighlights();

		} else if ((activeSegmentInfo != null)
				&& (documentSegmentHolder.getIndexOrdinal() == activeSegmentInfo.getActiveIndexOrdinal())) {
			newGlossaryHits = activeSegmentInfo.getGlossHits();
			newConvertedGlossaryHits = activeSegmentInfo.getTerminologyMatches();
			newTermHighlightingResult = isUpdatedTarget()
					? prepareGlossaryHighlightResult(getSegment(), newGlossaryHits, getGlossaryOptionsItem())
					: activeSegmentInfo.getTermHighlightingResult();
		}

		boolean doUpdate = (newGlossaryHits != null);
		if (doUpdate) {
			activeSegmentData.setTerminologyMatches(newConvertedGlossaryHits);
			activeSegmentInfo.setTerminologyMatches(newConvertedGlossaryHits);

			activeSegmentInfo.setGlossHits(newGlossaryHits);

			activeSegmentData.setGlossaryHighlightingResult(newTermHighlightingResult);
			activeSegmentInfo.setTermHighlightingResult(newTermHighlightingResult);
		}
	}

	/**
	 * A reload request rebuilds all preview elements. Otherwise static context is processed or
	 * removed, HTML and PDF previews are removed, and OPP stays only while it applies. Separately,
	 * OPP active-segment data refreshes when the active segment changed and OPP applies.
	 */
	private String updateLivePreview(SegmentPreparatorConfig config) {
		String staticContextProccesingError = null;

		if (config.isInitiateLivePreviewReload()) {
			updateLivePreviewElements(config);
		} else {

			if (config.isUpdateStaticContextPreview()) {
				staticContextProccesingError = staticContextProcessing(config);
			} else {
				getDocumentHolder().getWuiElementGroup().removeEditorElement(StaticContextElement.class);
			}

			getDocumentHolder().getWuiElementGroup().removeEditorElement(LiveHtmlPreviewElement.class);
			getDocumentHolder().getWuiElementGroup().removeEditorElement(LivePdfPreviewElement.class);
			if (!isOpp(config)) {
				getDocumentHolder().getWuiElementGroup().removeEditorElement(OPPElement.class);
			}
		}

		if (isChangedActiveSegment() && isOpp(config)) {
			oppSetActiveSegmentIfAny(config.getDocumentSegmentHolder().getSegment(), config.getXliffHolder());

			if (doesOppElementExist()) {
				getDocumentHolder().getWuiElementGroup().addEditorElement(OPPElement.class);
			}
		}

		return staticContextProccesingError;
	}

	/**
	 * All four preview elements must be registered in the holder; otherwise all are removed from
	 * the group. With live preview active, static context opens automatically when supported; if
	 * it is not supported, OPP opens automatically when supported and a server URL is set. All
	 * four are then added.
	 */
	private void updateLivePreviewElements(SegmentPreparatorConfig config) {
		XliffDocumentHolder documentHolder = getDocumentHolder();
		WuiElementGroup wuiElementGroup = documentHolder.getWuiElementGroup();

		LiveHtmlPreviewElement liveHtmlPreviewElement = getWuiElementHolder()
				.getElement(LiveHtmlPreviewElement.class);

		LivePdfPreviewElement livePdfPreviewElement = getWuiElementHolder()
				.getElement(LivePdfPreviewElement.class);

		OPPElement oppElement = getWuiElementHolder().getElement(OPPElement.class);

		StaticContextElement staticContextElement = getWuiElementHolder()
				.getElement(StaticContextElement.class);

		if (((liveHtmlPreviewElement != null) && (livePdfPreviewElement != null) && (oppElement != null))
				&& (staticContextElement != null)) {

			DocumentSegmentHolder documentSegmentHolder = getConfig().getDocumentSegmentHolder();
			Bilingment document = documentHolder.getDocument();

			int ordinalOfSubDocument;
			if (documentSegmentHolder != null) {
				Bilingment subDocument = document.getSubdocument(documentSegmentHolder.getDocumentOrdinal());
				ordinalOfSubDocument = document.getOrdinalOfSubdocument(subDocument);
			} else {
				ordinalOfSubDocument = 0;
			}

			if (documentHolder.isLivePreviewActive()) {
				if (documentHolder.isStaticContextURLPreviewSupportable(ordinalOfSubDocument)) {
					staticContextElement.setAutomaticallyOpenPreview(true);
				} else if (documentHolder.isOppPreviewSupportable(ordinalOfSubDocument)
						&& StringUtils.isNotEmpty(
								getCaller().getMasterSettingsService().getConfiguration(ExternalServersURLsConfig.OPP))) {
					oppElement.setAutomaticallyOpenPreview(config.isInitiateLivePreviewReload());
				}

				addLivePreviewElements(wuiElementGroup);
			} else {
				removeLivePreviewElements(wuiElementGroup);
			}
		} else {
			removeLivePreviewElements(wuiElementGroup);
		}
	}

	/**
	 * The notes index maps the segment's index ordinal to a row of the notes table, where -1 means
	 * no notes. The assignments inside the condition fetch the table and sub-element only after
	 * the row is known to be valid.
	 */
	private void updateNotesTable() throws WuiException {
		int indexOrdinal = getDocumentSegmentHolder().getIndexOrdinal();
		NotesElementSearchResult notesIndexResult = getDocumentHolder().getNotesIndexResult();

		int notesTableIndexOrdinal = notesIndexResult.inverted[indexOrdinal];

		NotesTable notesTable;
		SingleNotesTable singleNotesTable;

		if ((notesTableIndexOrdinal != -1)
				&& ((notesTable = getWuiElementHolder().getElement(NotesTable.class)) != null)
				&& ((singleNotesTable = notesTable.getSubElement(getDocumentHolder().getDocId()))
						!= null)) {
			singleNotesTable.setNotesTableIndexOrdinal(notesTableIndexOrdinal);
		}

	}

	/**
	 * Acts only when the review history table is listed in the group and has a sub-element for
	 * this document.
	 */
	private void updateReviewHistoryTable() throws WuiException {

		if (getDocumentHolder().getWuiElementGroup().getEditorElements().contains(SegmentReviewHistoryTable.class)) {
			SegmentReviewHistoryTable reviewHistoryTable = getWuiElementHolder()
					.getElement(SegmentReviewHistoryTable.class);

			if (reviewHistoryTable != null) {
				SingleSegmentReviewHistory singleReviewHistory = reviewHistoryTable
						.getSubElement(getDocumentHolder().getDocId());
				if (singleReviewHistory != null) {
					singleReviewHistory.setXliffSegment(getSegment(), getDocumentHolder().getSegmentHistoryOption());
				}
			}
		}
	}

	/**
	 * Leverage runs only on an explicit request or for first-segment leverage. An empty target may
	 * always be filled; a non-empty one only when intrusiveness is not NONE.
	 */
	private void updateSegment() {
		if (getConfig().isLeverage() || isFirstSegmentLeverage()) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Updating segment");
			}

			XliffSegment segment = getDocumentSegmentHolder().getSegment();
			XliffTarget target = segment.getTarget();

			boolean originalTargetEmpty = isOriginalTargetEmpty(segment);

			boolean contentUpdateAllowed = originalTargetEmpty
					|| (getConfig().getIntrusivenessOfLeverage() != SegmentPreparatorConfig.LeverageIntrusivenessLevel.NONE);

			if (contentUpdateAllowed) {
				updateContent(segment, target, originalTargetEmpty);
			}
		}
	}

	/**
	 * Writes the chosen content into the target, uncommitted and without transcheck. Edit status
	 * is MODIFIED for copied source and LEVERAGED otherwise, while score and engine come from
	 * getScoreValue and getEngineId. Autocorrection types are taken only from non-MT matches.
	 */
	private void updateSegment(TranslatableContentBuilder.TranslatableContent translatableContent,
			XliffTmSegment bestMatch, XliffScore score, boolean secondaryTm, boolean mt, boolean modified,
			boolean noTmMatch) {

		DocumentUpdateParameter updateParameter = new DocumentUpdateParameter(getDocumentSegmentHolder(),
				getDocumentHolder());

		updateParameter.setCommitRequest(false); // the leveraged segment stays uncommitted
		updateParameter.setContent(translatableContent);
		updateParameter.setContentScope(TranslatableContentScope.TARGET);
		updateParameter.setTranscheckRequest(false);
		updateParameter.setCommited(Boolean.FALSE);

		XliffSegmentEditStatus editStatus = modified ? XliffSegmentEditStatus.MODIFIED
				: XliffSegmentEditStatus.LEVERAGED;
		TargetStateQualifier targetStateQualifier = SegmentStatusUtils.generateAppropriateTargetState(bestMatch);
		Integer updateScore = getScoreValue(score, mt, noTmMatch);
		Integer engineId = getEngineId(bestMatch, getDocumentHolder(), noTmMatch);

		updateParameter.setEditStatus(editStatus);
		updateParameter.setTargetStateQualifier(targetStateQualifier);
		updateParameter.setScore(updateScore);
		updateParameter.setEngineId(engineId);
		updateParameter.setSecondaryTmMatch(secondaryTm);

		if ((bestMatch != null) && !bestMatch.isMt()) {
			updateParameter.setReplacementTypes(bestMatch.getAutoCorrectionTypes());
		}

		UpdateResult result = getSegmentUpdaterService().updateDocumentSegment(updateParameter);

		// A reported modification is ORed in, so updated flags already set by the config stay set.
		setUpdatedStatus((result.isSegmentModified() || isUpdatedStatus()));
		setUpdatedTarget((result.isSegmentModified() || isUpdatedTarget()));
	}

	private void updateSegmentHistoryTable() throws WuiException {

		SegmentTranslationHistoryTable segmentHistoryTable = getWuiElementHolder()
				.getElement(SegmentTranslationHistoryTable.class);

		// Unlike other panes, the history table is not checked against the element group before
		// use.
		SingleSegmentTranslationHistory singleSegmentHistory = segmentHistoryTable
				.getSubElement(getDocumentHolder().getDocId());
		if (singleSegmentHistory != null) {
			singleSegmentHistory.setXliffSegment(getSegment(), getDocumentHolder().getSegmentHistoryOption());
		}
	}

	/**
	 * Computes a text cursor position with both rendering-mode arguments true, independent of the
	 * small editor's state. It stores the index ordinal, scope and offset as the holder's current
	 * segment data and the position as the find/replace match. updateSelectionData may later
	 * overwrite the find/replace position with a mode-aware one.
	 */
	private void updateSegmentPositionData() {
		CursorPosition cursorPositionInText = getConfig().getCursorPositionInText();
		boolean defaultCursorPositionRequested = getConfig().isDefaultCursorPositionRequested();
		boolean cursorIsOnTheEndByDefault = getLayoutItem().isCursorOnTheEnd();

		CursorPosition newCursorPosition = getCursorPositionCreator().createPositionInText(cursorPositionInText, true,
				getDocumentSegmentHolder().getSegment(), true, defaultCursorPositionRequested,
				cursorIsOnTheEndByDefault);

		XliffDocumentHolderExtended xliffHolderExtended = (XliffDocumentHolderExtended) getDocumentHolder();
		xliffHolderExtended.setCurrentSegmentData(getDocumentSegmentHolder().getIndexOrdinal(),
				newCursorPosition.getScope(), newCursorPosition.getRange().getOffset());
		xliffHolderExtended.getFindReplaceData().setFoundMatchCursorPosition(newCursorPosition);
	}

	/**
	 * Computes segment and text positions for the small editor's rendering modes and writes both
	 * to the active segment data. The text position also replaces the find/replace match position.
	 */
	private void updateSelectionData(SingleXliffEditor singleXliffEditor, XliffSegment segment) {
		CursorPosition newCursorPositionInSegment = provideCursorPositionInSegment(singleXliffEditor, segment);
		CursorPosition newCursorPositionInText = provideCursorPositionInText(singleXliffEditor, segment);

		ActiveSegmentData activeSegmentData = singleXliffEditor.getActiveSegmentData();

		activeSegmentData.setCursorPositionInSegment(newCursorPositionInSegment);
		activeSegmentData.setCursorPositionInText(newCursorPositionInText);

		((XliffDocumentHolderExtended) getDocumentHolder()).getFindReplaceData()
				.setFoundMatchCursorPosition(newCursorPositionInText);
	}

	/**
	 * Merged statistics fill the totals, and the words-left strategy updates its own figure.
	 * Filtered counts are set only when filtered statistics exist.
	 */
	private void updateStatusBar() {

		StatusBar statusBar = getWuiElementHolder().getElement(StatusBar.class);
		SingleStatusBar singleStatusBar = statusBar.getSubElement(getDocumentHolder().getDocId());

		if (singleStatusBar != null) {
			TranslationStatistics statistics = getDocumentHolder().getTranslationStatisticsUpdater()
					.calculateMergedTranslationStatistics();

			singleStatusBar.setTotalWords(statistics.getTotalWordsCount());
			singleStatusBar.setTotalSegmentsCount(statistics.getTotalSegmentsCount());
			singleStatusBar.setTranslatedWords(statistics.getTranslatedWordsCount());
			singleStatusBar.setReviewedWords(statistics.getReviewedWordsCount());
			singleStatusBar.setSignedOffWords(statistics.getSignedOffWordsCount());
			singleStatusBar.setTranslatedSegmentsCount(statistics.getTranslatedSegmentsCount());

			((XliffDocumentHolderExtended) getDocumentHolder())
					.getFeatureStrategy(WordsLeftStrategy.class).updateWordsLeft(singleStatusBar, statistics);

			TranslationStatistics filteredTranslationStatistics = getDocumentHolder().getTranslationStatisticsUpdater()
					.getFilteredTranslationStatistics();

			if (filteredTranslationStatistics != null) {
				singleStatusBar.setFilteredWordsCount(filteredTranslationStatistics.getTotalWordsCount());

				singleStatusBar.setFilteredSegmentsCount(filteredTranslationStatistics.getTotalSegmentsCount());

				singleStatusBar.setFilteredTranslatedWords(filteredTranslationStatistics.getTranslatedWordsCount());

				singleStatusBar.setFilteredReviewedWords(filteredTranslationStatistics.getReviewedWordsCount());

				singleStatusBar.setFilteredSignedOffWords(filteredTranslationStatistics.getSignedOffWordsCount());
			}
		}
	}

	/**
	 * Three states: the glossary is done, so hits and the name map are shown without a busy
	 * indicator; the glossary is not requested, so the pane is empty and idle; or the glossary is
	 * requested but pending, so the pane is empty with a busy indicator until a later poll fills
	 * it.
	 */
	private void updateTermLookupPane() throws WuiException {

		if (!getConfig().isSkipGlossaryPaneUpdating()) {

			String docId = getDocumentHolder().getDocId();
			TermLookupPane termLookupPane = getWuiElementHolder().getElement(TermLookupPane.class);
			SingleTermLookup singleTermLookup = termLookupPane.getSubElement(docId);
			if (singleTermLookup != null) {
				if (getInternalConfig().isGlossDone()) {
					singleTermLookup.setTermHits(getConvertedGlossaryHits(), getGlossaryMap());
					singleTermLookup.setShowBusyIndicator(false);
				} else if (!isFindGloss()) {
					singleTermLookup.setTermHits(new ArrayList<>(0), new HashMap<>(0));
					singleTermLookup.setShowBusyIndicator(false);
				} else {
					singleTermLookup.setTermHits(new ArrayList<>(0), new HashMap<>(0));
					singleTermLookup.setShowBusyIndicator(true);
				}
			}

		}
	}

	/**
	 * Runs only when leverage results are to be shown, using the same three states as the term
	 * lookup pane: done, not requested, or pending with a busy indicator.
	 */
	private void updateTmLookupTable() throws WuiException {

		if (getConfig().isShowLeverageResults()) {

			String docId = getDocumentHolder().getDocId();
			TmLookupTable tmLookupTable = getWuiElementHolder().getElement(TmLookupTable.class);
			SingleTmLookup singleTmLookup = tmLookupTable.getSubElement(docId);
			if (singleTmLookup != null) {
				if (getInternalConfig().isTmDone()) {
					singleTmLookup.showSegments(getTmSegments(), getSegment(), true);
					singleTmLookup.setShowBusyIndicator(false);

				} else if (!isFindTm()) {

					singleTmLookup.showSegments(new ArrayList<>(0), null, true);
					singleTmLookup.setShowBusyIndicator(false);
				} else {
					singleTmLookup.showSegments(new ArrayList<>(0), null, true);
					singleTmLookup.setShowBusyIndicator(true);
				}
			}
		}
	}

	/**
	 * Preview buttons are adjusted only for documents with subdocuments and a valid index ordinal.
	 * The first supported kind, in the order HTML, PDF, OPP, static context, is enabled and made
	 * the preview menu's active item, and the others are disabled. With none supported, all are
	 * disabled and HTML_PREVIEW becomes the active item. Undo and redo are enabled when the
	 * command manager reports any levels.
	 */
	private void updateToolbar() {
		String docId = getDocumentHolder().getDocId();
		EditorToolbar editorToolbar = getWuiElementHolder().getElement(EditorToolbar.class);
		SingleEditorToolbar singleEditorToolbar = editorToolbar.getSubElement(docId);

		if (singleEditorToolbar != null) {
			DocumentSegmentHolder documentSegmentHolder = getConfig().getDocumentSegmentHolder();
			XliffDocumentHolder xliffHolder = getConfig().getXliffHolder();
			Bilingment document = xliffHolder.getDocument();

			int indexOrdinal = documentSegmentHolder.getIndexOrdinal();
			if ((indexOrdinal != -1) && document.containsSubdocuments()) {
				Bilingment subDocument = document.getSubdocument(documentSegmentHolder.getDocumentOrdinal());

				int ordinalOfSubdocument = document.getOrdinalOfSubdocument(subDocument);

				boolean liveHtmlPreviewSupportable = xliffHolder.isLiveHtmlPreviewSupportable(ordinalOfSubdocument);
				boolean livePdfPreviewSupportable = xliffHolder.isLivePdfPreviewSupportable(ordinalOfSubdocument);
				boolean oppPreviewSupportable = xliffHolder.isOppPreviewSupportable(ordinalOfSubdocument);
				boolean staticPreviewSupportable = xliffHolder.isStaticContextURLPreviewSupportable(
						ordinalOfSubdocument);

				List<ActionButtonEditorEnum> toBeDisabled = new ArrayList<>();
				List<ActionButtonEditorEnum> toBeEnabled = new ArrayList<>();

				ActionButtonEditorDescription actionButton;

				if (liveHtmlPreviewSupportable) {
					toBeEnabled.add(ActionButtonEditorEnum.OPEN_LIVE_HTML_PREVIEW);
					toBeDisabled.add(ActionButtonEditorEnum.OPEN_LIVE_PDF_PREVIEW);
					toBeDisabled.add(ActionButtonEditorEnum.OPP_OPEN_WITH_TRANS);
					toBeDisabled.add(ActionButtonEditorEnum.OPP_OPEN_WITHOUT_TRANS);
					toBeDisabled.add(ActionButtonEditorEnum.OPEN_STATIC_CONTEXT_PREVIEW);
					actionButton = singleEditorToolbar.getActionButton(ActionButtonEditorEnum.OPEN_LIVE_HTML_PREVIEW);
				} else if (livePdfPreviewSupportable) {
					toBeEnabled.add(ActionButtonEditorEnum.OPEN_LIVE_PDF_PREVIEW);
					toBeDisabled.add(ActionButtonEditorEnum.OPEN_LIVE_HTML_PREVIEW);
					toBeDisabled.add(ActionButtonEditorEnum.OPP_OPEN_WITH_TRANS);
					toBeDisabled.add(ActionButtonEditorEnum.OPP_OPEN_WITHOUT_TRANS);
					toBeDisabled.add(ActionButtonEditorEnum.OPEN_STATIC_CONTEXT_PREVIEW);
					actionButton = singleEditorToolbar.getActionButton(ActionButtonEditorEnum.OPEN_LIVE_PDF_PREVIEW);
				} else if (oppPreviewSupportable) {
					toBeEnabled.add(ActionButtonEditorEnum.OPP_OPEN_WITH_TRANS);
					toBeEnabled.add(ActionButtonEditorEnum.OPP_OPEN_WITHOUT_TRANS);
					toBeDisabled.add(ActionButtonEditorEnum.OPEN_LIVE_HTML_PREVIEW);
					toBeDisabled.add(ActionButtonEditorEnum.OPEN_LIVE_PDF_PREVIEW);
					toBeDisabled.add(ActionButtonEditorEnum.OPEN_STATIC_CONTEXT_PREVIEW);
					actionButton = singleEditorToolbar.getActionButton(ActionButtonEditorEnum.OPP_OPEN_WITHOUT_TRANS);
				} else if (staticPreviewSupportable) {
					toBeEnabled.add(ActionButtonEditorEnum.OPEN_STATIC_CONTEXT_PREVIEW);
					toBeDisabled.add(ActionButtonEditorEnum.OPEN_LIVE_HTML_PREVIEW);
					toBeDisabled.add(ActionButtonEditorEnum.OPEN_LIVE_PDF_PREVIEW);
					toBeDisabled.add(ActionButtonEditorEnum.OPP_OPEN_WITH_TRANS);
					toBeDisabled.add(ActionButtonEditorEnum.OPP_OPEN_WITHOUT_TRANS);
					actionButton = singleEditorToolbar.getActionButton(
							ActionButtonEditorEnum.OPEN_STATIC_CONTEXT_PREVIEW);
				} else {
					toBeDisabled.add(ActionButtonEditorEnum.OPEN_LIVE_HTML_PREVIEW);
					toBeDisabled.add(ActionButtonEditorEnum.OPEN_LIVE_PDF_PREVIEW);
					toBeDisabled.add(ActionButtonEditorEnum.OPP_OPEN_WITH_TRANS);
					toBeDisabled.add(ActionButtonEditorEnum.OPP_OPEN_WITHOUT_TRANS);
					toBeDisabled.add(ActionButtonEditorEnum.OPEN_STATIC_CONTEXT_PREVIEW);
					actionButton = singleEditorToolbar.getActionButton(ActionButtonEditorEnum.HTML_PREVIEW);
				}

				toBeDisabled.forEach(button -> singleEditorToolbar.setEditorToolbarButton(button,
						ActionButtonStates.ENABLED_FALSE,
						ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE));

				toBeEnabled.forEach(button -> singleEditorToolbar.setEditorToolbarButton(button,
						ActionButtonStates.ENABLED_TRUE, ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_TRUE));

				ActionButtonSplitDescription mainPreviewButton = singleEditorToolbar
						.getSplitActionButton(ActionButtonEditorEnum.PREVIEW_MENU);
				mainPreviewButton.setActiveMenuButton(actionButton);

				CommandManagerContext context = xliffHolder.getCommandManagerContext();
				CommandManagerExecutor commandManagerExecutor = getSegmentUpdaterService().getCommandManagerExecutor();
				int undoLevels = commandManagerExecutor.getUndoLevels(context);
				int redoLevels = commandManagerExecutor.getRedoLevels(context);
				ActionButtonStates.Enabled enableUndoButton = (undoLevels != 0) ? ActionButtonStates.ENABLED_TRUE
						: ActionButtonStates.ENABLED_FALSE;
				ActionButtonStates.Enabled enableRedoButton = (redoLevels != 0) ? ActionButtonStates.ENABLED_TRUE
						: ActionButtonStates.ENABLED_FALSE;
				singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.UNDO, enableUndoButton);
				singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.REDO, enableRedoButton);
			}

			// segmentOpenedNotification runs before disableRestrictedButtons, so the segment's
			// restrictions are applied on top of it.
			singleEditorToolbar.segmentOpenedNotification();

			disableRestrictedButtons(documentSegmentHolder, singleEditorToolbar);
		}
	}

	/**
	 * Skipped on request. Otherwise the segment's stored transcheck JSON is converted and shown,
	 * and a missing or empty attribute clears the list.
	 */
	private void updateTranscheckTable() throws WuiException {

		if (!getConfig().isSkipTranscheckUpdating()) {
			String errorsString = getSegment().getTempAttribute("transcheckErrors");

			TranscheckTable transcheckTable = getWuiElementHolder().getElement(TranscheckTable.class);
			SingleTranscheck singleTranscheck = transcheckTable.getSubElement(
					getDocumentHolder().getDocId());
			if (singleTranscheck != null) {
				List<WuiTranscheckError> errors = convertTranscheckErrorString(errorsString);
				singleTranscheck.setErrors(errors);
			}
		}
	}

	/**
	 * Assembles ActiveSegmentData from suggestions, spellcheck, transformed data, glossary data
	 * and the updated flags, then hands it to the editor sub-element for this document.
	 * Autosuggestions are added only when autosuggest updating is not skipped, and spellcheck data
	 * only once that task is done.
	 */
	private void updateXliffEditor() throws WuiException {

		if (!isSkipXliffEditorPreparing()) {
			String docId = getDocumentHolder().getDocId();
			DocumentSegmentHolder documentSegmentHolder = getConfig().getDocumentSegmentHolder();

			XliffEditor xliffEditor = getWuiElementHolder().getElement(XliffEditor.class);
			SingleXliffEditor singleXliffEditor = xliffEditor.getSubElement(docId);

			ActiveSegmentData activeSegmentData = new ActiveSegmentData();

			if (!getConfig().isSkipAutosuggestUpdating()) {
				activeSegmentData.setAutosuggestion(provideAllSuggestions());
			}
			if (getInternalConfig().isSpellcheckDone()) {
				activeSegmentData.setSpellcheckData(getInternalConfig().getSpellcheckResult());
			}
			activeSegmentData.setTransformedSegment(getTransformationData());

			updateGlossaryInActiveSegmentData(documentSegmentHolder, activeSegmentData);

			activeSegmentData.setSegmentStatusUpdated(isUpdatedStatus());
			activeSegmentData.setSourceContentUpdated(isUpdatedSource());
			activeSegmentData.setTargetContentUpdated(isUpdatedTarget());
			activeSegmentData.setSegmentVerified(isSegmentVerified());

			//new segment is being set up - update information about segment update is not necessary anymore
			resetSegmentUpdatedInfo(getConfig());

			if (singleXliffEditor != null) {
				ActiveSegmentInfo activeSegmentInfo = getDocumentHolder().getActiveSegmentInfo();
				// Compares the stored active ordinal with the new one before overwriting it;
				// updateLivePreview relies on this flag.
				setChangedActiveSegment(
						activeSegmentInfo.getActiveIndexOrdinal() != documentSegmentHolder.getIndexOrdinal());

				activeSegmentInfo.setActiveIndexOrdinal(documentSegmentHolder.getIndexOrdinal());

				singleXliffEditor.setActiveSegment(documentSegmentHolder.getIndexOrdinal(), activeSegmentData);
				singleXliffEditor.setTerminologyNameMap(getGlossaryMap());

				// Tells the editor to ask again, passing the prolonged operation id and poll
				// count, while lookups are still pending.
				singleXliffEditor.setRequestAgain((getProlongedOperatioinId() != null), getProlongedOperatioinId(),
						extractPollingCounter(getProlongedJobOperation()));

				if (isSkipCursorPositionPreparing()) {
					singleXliffEditor.ignoreCursorPosition();
					singleXliffEditor.ignoreFindReplaceMark();
				} else {
					updateSelectionData(singleXliffEditor, documentSegmentHolder.getSegment());
				}

				boolean currentRenderingModeInSE = isSmallEditorAlreadyInRenderingMode(singleXliffEditor);
				boolean futureRenderingModeInSE = shouldSmallEditorBeInRenderingMode(singleXliffEditor,
						currentRenderingModeInSE, getConfig().getSmallEditorTagMode());

				// A switch of the small editor's rendering mode marks source and target as
				// updated, so both are sent again in the new mode.
				if (currentRenderingModeInSE != futureRenderingModeInSE) {
					activeSegmentData.setSourceContentUpdated(true);
					activeSegmentData.setTargetContentUpdated(true);
				}

				singleXliffEditor.setSmallEditorInRenderingMode(futureRenderingModeInSE);
			}

			Bilingment document = getDocumentHolder().getDocument();
			// For documents with subdocuments, the file header shows the current subdocument's
			// display name, prefixed in the title and unprefixed in the tooltip.
			if (document.containsSubdocuments()) {
				Bilingment subdocument = document.getSubdocument(documentSegmentHolder.getDocumentOrdinal());

				XliffFileHeader xliffFileHeader = getWuiElementHolder()
						.getElement(XliffFileHeader.class);

				xliffFileHeader.setHeaderTitle(docId,
						XliffFileHeaderConstants.MERGED_FILENAME_PREFIX + subdocument.getDisplayFilename());
				xliffFileHeader.setHeaderTooltip(docId, subdocument.getDisplayFilename());
			}
		}
	}

	/**
	 * Prefix match against the configured static-context URLs, or the default list when none are
	 * configured. Example: with the trusted prefix "a/b", "a/b/c" is trusted and "a/x" is not.
	 */
	private boolean urlIsNotTrusted(String url) {
		boolean valueMatches = false;

		Collection<String> configuration = getCaller().getMasterSettingsService().getConfiguration(
				ExternalServersURLsConfig.STATIC_CONTEXT).values();

		if (configuration.isEmpty()) {
			configuration = ExternalServersURLsConfig.STATIC_CONTEXT_DEFAULT_VALUES;
		}

		for (String trustedURL : configuration) {
			valueMatches = url.startsWith(trustedURL);
			if (valueMatches) {
				break;
			}
		}
		return !valueMatches;
	}

	/**
	 * Checks run in order: empty, then malformed, then untrusted, and only the first failure is
	 * reported. An empty string means the URL passed.
	 */
	private String validateURL(String url) {
		String errorMessage = "";
		if (StringUtils.isEmpty(url)) {
			errorMessage = OpenStaticContextPreviewAction.SEGMENT_CONTAINS_NO_URL_DATA;
		} else if (malformedURL(url)) {
			errorMessage = OpenStaticContextPreviewAction.FILE_URL_MALFORMED;
		} else if (urlIsNotTrusted(url)) {
			errorMessage = String.format(OpenStaticContextPreviewAction.HOST_NAME_NOT_TRUSTED,
					extractProtocolAndHostName(url));
		}
		return errorMessage;
	}

	/**
	 * Returns protocol and host joined by "://", or an empty string when the value is malformed.
	 */
	protected String extractProtocolAndHostName(String urlValue) {
		StringBuilder protocolAndHostName = new StringBuilder("");
		try {
			URL url = new URL(urlValue);
			protocolAndHostName.append(url.getProtocol());
			protocolAndHostName.append("://");
			protocolAndHostName.append(url.getHost());
		} catch (MalformedURLException e) {
			LOG.error(e.getMessage(), e);
		}
		return protocolAndHostName.toString();
	}

	protected int getPollTimeDefault() {
		return POLL_TIME_DEFAULT;
	}

	/**
	 * Entry point for a fresh preparation. The cursor skip flag is set before populateFields,
	 * which may replace it from the config when the feature switch is on, and a null internal
	 * config starts new lookups.
	 */
	protected SegmentPreparatorResponse prepareSegment(SegmentPreparatorConfig config)
			throws SegmentPreparatorException {
		setSkipCursorPositionPreparing(config.isSkipCursorPositionPreparing());

		return prepareSegment(config, null);
	}

	/**
	 * Poll entry point. An unknown id or a different operation type throws, and a deprecated
	 * operation returns a response built with true without touching the editor. A negative polling
	 * time keeps the current one. Otherwise it counts the poll, restores the operation, id and
	 * executor, and reruns preparation with the stored configs, so prepareExecutor leaves the
	 * running tasks alone.
	 */
	protected SegmentPreparatorResponse prepareSegment(String prolongedOperationId, long pollingTime) {
		ProlongedOperation prolongedOperaion = getProlongedOperationKeeperService().getOperation(prolongedOperationId);

		if ((prolongedOperaion == null) || !(prolongedOperaion instanceof ProlongedJobOperation)) {
			throw new SegmentPreparatorException(
					"No valid ProlongedOperation found for id: " + prolongedOperationId);
		}

		if (prolongedOperaion.isDeprecated()) {
			LOG.debug("Deprecated ProlongedOperation: {}", prolongedOperationId);
			return new SegmentPreparatorResponse(true);
		}

		LOG.debug("Valid ProlongedOperation: {}, requested pooling time:{}", prolongedOperationId, pollingTime);
		if (pollingTime >= 0) {
			setPollingTime(pollingTime);
		}

		ProlongedJobOperation operation = (ProlongedJobOperation) prolongedOperaion;
		operation.setPollingCounter(operation.getPollingCounter() + 1);

		SegmentPreparatorConfig operationConfig = operation.getConfig();
		InternalSegmentPreparatorConfig operationInternalConfig = operation.getInternalConfig();

		saveOperation(operation);
		saveProlongedOperationId(prolongedOperationId);

		extractExecutor(operation);

		// With the switch on, populateFields reads the skip flag from the config, so it is written
		// there. With it off, populateFields ignores those flags, so the fields are set directly.
		if (FeatureSwitch.SKIP_XLIFF_UPDATE_IN_SAME_SEGMENT_FEATURE) {
			operationConfig.setSkipCursorPositionPreparing(true);
		} else {
			setSkipXliffEditorPreparing(operationConfig.isSkipXliffEditorUpdate());
			setSkipCursorPositionPreparing(true);
		}

		return prepareSegment(operationConfig, operationInternalConfig);
	}
}
