/*
 * Switches glossary term highlighting on or off for every segment of one open XLIFF document.
 * checkParameter validates the request, and longProcess may first stop to ask for confirmation
 * through a pending item handled by the nested preprocessor. It then walks the document in
 * batches. When switching on, each batch is searched against the glossaries through one cached
 * repository provider, and the highlight ranges and glossary data are stored as JSON temp
 * attributes on the segments. When switching off, those four attributes are removed. Afterwards it
 * updates the toolbar button, refreshes the editor views if any segment changed, and reports
 * errors, which can also trigger a glossary reconnection.
 */
package org.brarimex.editor.xliff.glossary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.error.ErrorMessageHolder;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.glossary.services.CachedGlossaryRepositoriesProvider;
import org.brarimex.editor.glossary.services.GlossaryOptionsConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryRepositoryHolder;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceProvider;
import org.brarimex.editor.glossary.services.GlossaryServiceResult;
import org.brarimex.editor.glossary.services.TermSuggestions;
import org.brarimex.editor.glossary.services.XliffSegmentTermHitsHolder;
import org.brarimex.editor.glossary.services.highlight.HighlightingResult;
import org.brarimex.editor.glossary.services.highlight.HitPosition;
import org.brarimex.editor.index.services.IndexResult;
import org.brarimex.editor.mastersettings.model.IntegerSettingsKey;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ActionButtonEditorDescription;
import org.brarimex.editor.wui.elements.ActionButtonEditorEnum;
import org.brarimex.editor.wui.elements.ActionButtonStates;
import org.brarimex.editor.wui.elements.EditorToolbar;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.GlossaryDataPreparator;
import org.brarimex.editor.wui.elements.SingleEditorToolbar;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.TermLookupPane;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.wui.elements.XliffFileHeader;
import org.brarimex.editor.xliff.commons.actions.AbstractXliffAction;
import org.brarimex.editor.xliff.filter.BilingmentSegmentsIterator;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.IteratableProcessorConfig;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorConfig;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorException;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorService;
import org.brarimex.editor.xliff.utils.SegmentUtils;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmParseException;
import org.brarimex.tm3.api.glossary.SegmentTermHit;
import org.brarimex.tm3.api.glossary.Term;
import org.brarimex.tm3.commonlayer.GlossaryRepositoriesProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * the action turns the terminology highlighting (in source and target segments)
 * for an opened document on/off; if switched on => highlights all the words in
 * all the segments of the document for which terminology highlighting was not
 * already applied, if switched off => removes terminology highlighting from all
 * the segments in the document for which it was applied
 */
public class TerminologyHighlightAllAction extends AbstractXliffAction implements GlossaryServiceProvider {

	/**
	 * Handles the answer to the confirmation dialog for an already active highlight-all. The
	 * answer is written onto the same parameter object that was queued, so the next run of
	 * processMessageInfoDialog sees the confirmation flag.
	 */
	private static final class AreYouSureTermHighlightAllUpdatePreprocessor implements ParameterPreprocessor {

		public AreYouSureTermHighlightAllUpdatePreprocessor() {
		}

		@Override
		public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse)
		        throws PendingException {

			TerminologyHighlightAllParameter param = (TerminologyHighlightAllParameter) parameter;

			ProjectManagerService projectManager = ContextHolder.getContext().getProjectManager();

			UpdatableConfigurationItemHolder currentApplicationItemHolder = projectManager
			        .getCurrentApplicationConfigurationItemHolder();
			WarningsConfigurationItem warningsItem = currentApplicationItemHolder
			        .getProjectConfigurationItem(WarningsConfigurationItem.class);

			// A checked box turns the warning off and persists that in the application
			// configuration, so later runs skip the dialog without asking.
			if (dialogResponse.isCheckBoxChecked()) {
				warningsItem.setShowTerminologyHighlightAllUpdate(false);
				currentApplicationItemHolder.updateProjectConfigurationItem(warningsItem);
			}

			ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();
			// the message dialog is closed on any answer
			preprocessorResponse.setCloseMessageDialog(true);

			// The keys follow the order of the buttons passed by
			// showTermHighlightUpdateInfoDialog: 0 is Yes and 1 is No. Any other key ends in a
			// PendingException.
			switch (dialogResponse.getPressedKey()) {
			// yes
			case 0:
				// Yes lets the pending action go on and sets the flag that makes
				// processMessageInfoDialog skip the dialog on the next pass.
				preprocessorResponse.setSkipFuther(false);
				param.setUserConfirmedTermHighlightAllUpdate(true);

				break;

			// no
			case 1:
				// No stops the pending item, and the highlighting stays as it was.
				preprocessorResponse.setSkipFuther(true);
				param.setUserConfirmedTermHighlightAllUpdate(false);

				break;

			default:
				throw new PendingException(String.format("unsuported pressed key parameter: %s",
				        dialogResponse.getPressedKey()));
			}

			return preprocessorResponse;
		}
	}

	private static final String ERRORS_OCCURED_DURING_TERMINOLOGY_HIGHLIGHT_ALL_TITLE_VIEWABLE = Messages
	        .getString("TerminologyHighlightAllAction.2");

	private static final Logger LOG = LoggerFactory.getLogger(TerminologyHighlightAllAction.class);

	protected static final String BAD_DOC_ID = "bad docId parameter %s"; //$NON-NLS-1$

	protected static final String DOC_ID_MUST_BE_SPECIFIED = "docId must be specified"; //$NON-NLS-1$

	/**
	 * Settings key for the number of segments per glossary search batch. prepareSegmentBatchSize
	 * falls back to DEFAULT_BATCH_SIZE when the setting is not positive.
	 */
	protected static final IntegerSettingsKey GLOSSARY_BATCH_SIZE = new IntegerSettingsKey(
	        "glossary.batch.search.size");

	protected static final String NULL_INDEX_ORDINAL = "null indexOrdinal parameter"; //$NON-NLS-1$

	protected static final String NULL_PRESSED_PARAMETER = "null pressed parameter"; //$NON-NLS-1$

	protected static final String UPDATE_TERM_HIGHLIGHTING_QUESTION_VIEWABLE = Messages
	        .getString("TerminologyHighlightAllAction.0");//$NON-NLS-1$

	protected static final String UPDATE_TERM_HIGHLIGHTING_TITLE_VIEWABLE = Messages
	        .getString("TerminologyHighlightAllAction.1"); //$NON-NLS-1$

	/**
	 * One preparator shared by all instances, created in the static block below. It turns glossary
	 * hits and highlighting results into the lists that are serialized into segment attributes.
	 */
	private static final GlossaryDataPreparator _glossaryDataPreparator;

	private static final int DEFAULT_BATCH_SIZE = 1000;

	/**
	 * The three services are bound through the add/remove methods and read through synchronized
	 * getters, so binding and unbinding can happen on other threads.
	 */
	private GlossaryService _glossaryService;

	private MasterSettingsService _masterSettingsService;

	private SegmentPreparatorService _segmentPreparatorService;

	static {
		_glossaryDataPreparator = new GlossaryDataPreparator();
	}

	@Override
	public Class<?> getParameterClass() {
		return TerminologyHighlightAllParameter.class;
	}

	@Override
	public GlossaryService provideGlossary() {
		return getGlossaryService();
	}

	/**
	 * Gives the progress step added after each batch: the whole segment count when it fits in one
	 * batch, otherwise the batch size. For example, 250 segments with batch size 1000 give 250,
	 * and 5000 segments give 1000.
	 */
	private int calculateDoneStepUnit(int segmentsNum, int maxSegmentProcessing) {

		int unitsStep = segmentsNum;

		// a step never exceeds one batch
		if (segmentsNum > maxSegmentProcessing) {
			unitsStep = maxSegmentProcessing;
		}

		return unitsStep;
	}

	/**
	 * Joins all error messages into one HTML text and puts a line break after each one. An empty
	 * list gives an empty string.
	 */
	private String createMessageText(List<ErrorMessageHolder> errors) {

		StringBuilder messageTextBuilder = new StringBuilder();
		for (ErrorMessageHolder e : errors) {
			messageTextBuilder.append(e.getErrorMessage());
			messageTextBuilder.append("<br/>"); //$NON-NLS-1$
		}

		return messageTextBuilder.toString();
	}

	private GlossaryDataPreparator getGlossaryDataPreparator() {
		return _glossaryDataPreparator;
	}

	private synchronized GlossaryService getGlossaryService() {
		return _glossaryService;
	}

	private synchronized MasterSettingsService getMasterSettingsService() {
		return _masterSettingsService;
	}

	private synchronized SegmentPreparatorService getSegmentPreparatorService() {
		return _segmentPreparatorService;
	}

	/**
	 * Reads the batch size from the master settings. A value of 0 or a negative value becomes
	 * 1000.
	 */
	private int prepareSegmentBatchSize() {
		int batchSize = getMasterSettingsService().getConfiguration(GLOSSARY_BATCH_SIZE);
		if (batchSize <= 0) {
			batchSize = DEFAULT_BATCH_SIZE;
		}
		return batchSize;
	}

	/**
	 * Marks the active editor for a refresh. A segment is prepared again only when indexOrdinal is
	 * 0 or more, so -1 means there is no current segment to rebuild.
	 */
	private void prepareTxlfEditor(XliffDocumentHolder xliffHolder, int indexOrdinal) {

		SingleXliffEditor singleXliffEditor = getWuiElementHolder()
		        .getElement(XliffEditor.class).getActiveSubElement();
		singleXliffEditor.setRefreshNeeded();

		if (indexOrdinal > -1) {
			wuiPrepareSegment(xliffHolder, indexOrdinal);
		}
	}

	/**
	 * Stores the glossary data of a segment. This needs a highlighting result and at least one
	 * hit. Source data comes from the hits turned into suggestions and mapped through the symbolic
	 * glossary names. Target data comes from the target terms of the highlighting result. The
	 * segment is written back only when either attribute changed.
	 */
	private boolean processGlossaryData(XliffSegment segment, List<SegmentTermHit> terminologyHits,
	        HighlightingResult highlightingResult, Map<String, String> terminologyNameMap) {

		boolean segmentUpdated = false;
		if (highlightingResult != null && !terminologyHits.isEmpty()) {

			List<TermSuggestions> convertedGlossaryHits = getGlossaryDataPreparator()
			        .convertSegmentTermHitsToTermSuggestionsList(terminologyHits);

			List<Object> termHitsInSource = getGlossaryDataPreparator().prepareTermHitsInSource(
			        convertedGlossaryHits, terminologyNameMap);

			Map<Term, List<HitPosition>> targetTerms = highlightingResult.getTargetTerms();
			List<Object> termHitsInTarget = getGlossaryDataPreparator().prepareTermHitsInTarget(targetTerms);

			segmentUpdated = updateSegmentTempAttributes(segment, termHitsInSource, termHitsInTarget);

			if (segmentUpdated) {
				updateSegment(segment);
			}
		}
		return segmentUpdated;
	}

	/**
	 * Decides whether the run goes on. This check applies only when the call came from the
	 * executor. If the toolbar button is not pressed, the run stops. If it is pressed, the user
	 * has not confirmed yet and the warning is enabled, the dialog is queued and the run stops. In
	 * every other case, including calls not made from the executor, processing continues.
	 */
	private boolean processMessageInfoDialog(ProgressActionData data, TerminologyHighlightAllParameter parameter) {

		boolean processFurther = true;

		if (parameter.getCalledFromExecutor() != null && parameter.getCalledFromExecutor()) {
			// obtain reference to currently active single editor toolbar
			SingleEditorToolbar singleEditorToolbar = getWuiElementHolder()
			        .getElement(EditorToolbar.class).getActiveSubElement();

			ActionButtonEditorDescription actionButton = singleEditorToolbar
			        .getActionButton(ActionButtonEditorEnum.TERMINOLOGY_HIGHLIGHT_ALL);

			boolean isActiveTermHighlight = actionButton.isPressed();

			if (isActiveTermHighlight) {
				UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
				        .getCurrentApplicationConfigurationItemHolder();

				WarningsConfigurationItem warningsItem = currentApplicationItemHolder
				        .getProjectConfigurationItem(WarningsConfigurationItem.class);
				if (!parameter.isUserConfirmedTermHighlightAllUpdate()
				        && warningsItem.isShowTerminologyHighlightAllUpdate()) {
					showTermHighlightUpdateInfoDialog(parameter, data);

					processFurther = false;
				}
			} else {
				processFurther = false;
			}
		}
		return processFurther;
	}

	/**
	 * Serializes the source and target highlight ranges to JSON and stores them in the two
	 * terminologyRange attributes. It returns true if either value differs from the stored one. A
	 * null result changes nothing.
	 */
	private boolean processTermHighlight(XliffSegment segment, HighlightingResult highlightingResult) {

		boolean segmentUpdated = false;
		if (highlightingResult != null) {

			List<Object> termHighlightInSource = getGlossaryDataPreparator().prepareTermHighlightInSource(
			        highlightingResult);
			List<Object> termHighlightInTarget = getGlossaryDataPreparator().prepareTermHighlightInTarget(
			        highlightingResult);

			String newTempValueSource = JSONUtils.putAll(termHighlightInSource);
			String newTempValueTarget = JSONUtils.putAll(termHighlightInTarget);

			boolean sourceUpdated = setSegmentTempAttribute(segment, "terminologyRangeSource",
			        newTempValueSource);
			boolean targetUpdated = setSegmentTempAttribute(segment, "terminologyRangeTarget",
			        newTempValueTarget);

			segmentUpdated = sourceUpdated || targetUpdated;
		}
		return segmentUpdated;
	}

	/**
	 * Queues a reconnectGlossaryAction for the disconnected glossary ids, scoped to the project
	 * and target locale. A NullPreprocessor is used, so no dialog answer is needed, and the action
	 * runs through the WuiExecutor, whose state is then published to the client.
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

		PendingItemHolder pendingItemHolder = new PendingItemHolder(
		        "reconnectGlossaryAction", pendingParameter, new NullPreprocessor());

		String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);

		WuiExecutor executor = getWuiElementHolder().getElement(WuiExecutor.class);

		executor.execute(pendingId, ExecutorCallType.ACTION);

		createState(executor);
	}

	/**
	 * Reads the iterator until it is empty and clears the highlight attributes of each segment in
	 * each batch. It returns true if at least one segment lost an attribute.
	 */
	private boolean removeAllTermHighlights(BilingmentSegmentsIterator segmentsIterator, ProcessMonitor monitor) {
		boolean documentUpdateNeeded = false;
		while (segmentsIterator.hasMoreSegments()) {
			List<XliffSegment> segmentBatch = segmentsIterator.getSegmentsBatch(monitor);

			for (XliffSegment xliffSegment : segmentBatch) {
				boolean segmentUpdated = removeSegmentHighlight(xliffSegment);
				documentUpdateNeeded = segmentUpdated || documentUpdateNeeded;
			}
		}
		return documentUpdateNeeded;
	}

	/**
	 * Each removal call sits on the left of the ||, so all four attributes are always checked and
	 * removed. With the order reversed, short-circuiting would skip the later removals once one
	 * had succeeded. The segment is written back only if something was removed.
	 */
	private boolean removeSegmentHighlight(XliffSegment xliffSegment) {
		boolean segmentUpdated = false;
		segmentUpdated = removeSegmentTempAttribute(xliffSegment, "terminologyRangeSource") || segmentUpdated;
		segmentUpdated = removeSegmentTempAttribute(xliffSegment, "terminologyRangeTarget") || segmentUpdated;
		segmentUpdated = removeSegmentTempAttribute(xliffSegment, "glossarySourceData") || segmentUpdated;
		segmentUpdated = removeSegmentTempAttribute(xliffSegment, "glossaryTargetData") || segmentUpdated;

		if (segmentUpdated) {
			updateSegment(xliffSegment);
		}

		return segmentUpdated;
	}

	/**
	 * Returns whether the attribute was present. A missing attribute leaves the segment untouched
	 * and reports false.
	 */
	private boolean removeSegmentTempAttribute(XliffSegment segment, String attribute) {
		boolean containsTempAttribute = segment.getTempAttributes().containsKey(attribute);
		if (containsTempAttribute) {
			segment.removeTempAttribte(attribute);
		}
		return containsTempAttribute;
	}

	private synchronized void setGlossaryService(GlossaryService glossaryService) {
		_glossaryService = glossaryService;
	}

	private synchronized void setMasterSettingsService(MasterSettingsService masterSettingsService) {
		_masterSettingsService = masterSettingsService;
	}

	private synchronized void setSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
		_segmentPreparatorService = segmentPreparatorService;
	}

	/**
	 * Writes the value only when there was no previous value or it differs, and reports whether it
	 * wrote. An equal value returns false, so unchanged segments are not written back or counted
	 * as document changes.
	 */
	private boolean setSegmentTempAttribute(XliffSegment segment, String attribute, String value) {
		boolean segmentUpdated = false;
		String oldTempValue = segment.getTempAttribute(attribute);
		// if old temp attribute is not the same as new one
		if (oldTempValue == null || !oldTempValue.equals(value)) {
			segment.setTempAttribute(attribute, value);
			segmentUpdated = true;
		}
		return segmentUpdated;
	}

	/**
	 * Queues this same action under its own command id with the current parameter and the
	 * confirmation preprocessor, then shows an INFO dialog bound to that pending id. The order
	 * Yes, No matches key 0 and key 1 in the preprocessor.
	 */
	private void showTermHighlightUpdateInfoDialog(TerminologyHighlightAllParameter parameter,
	        ProgressActionData progressActionData) {

		PendingItemHolder pendingItemHolder = new PendingItemHolder(getCommandId(), parameter,
		        new AreYouSureTermHighlightAllUpdatePreprocessor());

		String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);

		displayMessage(progressActionData, new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION,
		        WuiMessageDialogParam.DialogType.INFO, UPDATE_TERM_HIGHLIGHTING_TITLE_VIEWABLE,
		        UPDATE_TERM_HIGHLIGHTING_QUESTION_VIEWABLE, true, false, new String[] {
		                WuiMessageDialogParam.YES_BUTTON_VIEWABLE, WuiMessageDialogParam.NO_BUTTON_VIEWABLE }));
	}

	/**
	 * Searches all segments against the project's glossaries, taking the options from the ML
	 * project and the glossary setup from the BL project. Errors and disconnected glossary ids are
	 * added to the caller's collections. A TmException becomes an ActionServiceException. The
	 * cached provider is disconnected in the finally block, whether or not an error occurred.
	 */
	private boolean updateAllSegmentsTermHits(List<ErrorMessageHolder> errors, Set<String> disconnectedGlossIds,
	        ProcessMonitor monitor, XliffDocumentHolder container, IndexResult tableIndexResults, Bilingment bilingment,
	        BilingmentSegmentsIterator segmentsIterator) {
		boolean documentUpdateNeeded = false;

		BlProject blProject = container.getBlProject();

		GlossaryOptionsConfigurationItem glossaryOptionsItem = blProject
		        .getMlProject().getProjectConfigurationItem(GlossaryOptionsConfigurationItem.class);
		GlossaryProjectConfigurationItem glossaryProjectItem = blProject
		        .getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);

		// The progress total is the visible segment count of the document, while each batch adds
		// the fixed step computed from the index result count.
		monitor.setRemainingUnits(bilingment.getTotalVisibleSegmentCount());
		monitor.doneUnits(0, Messages.getString("TerminologyHighlightAllAction.3")); //$NON-NLS-1$

		int doneUnitsStep = calculateDoneStepUnit(tableIndexResults.segmentCount, segmentsIterator.getBatchSize());

		Map<String, String> terminologyNameMap = glossaryProjectItem.getGlossaryIdsWithSymbolicNameAsKey();

		GlossaryRepositoriesProvider glossaryRepositoriesProvider = glossaryProjectItem.getRepositoriesProvider();

		CachedGlossaryRepositoriesProvider cachedRepositoriesProvider = null;
		try {

			// The cached provider is opened once and reused for every batch search below.
			cachedRepositoriesProvider = getGlossaryService().provideCachedRepository(
			        new GlossaryRepositoryHolder(glossaryRepositoriesProvider), glossaryProjectItem);

			while (segmentsIterator.hasMoreSegments()) {
				List<XliffSegment> segmentBatch = segmentsIterator.getSegmentsBatch(monitor);

				GlossaryServiceResult<List<XliffSegmentTermHitsHolder>> segmentsHitsResult = getGlossaryService()
				        .searchSegmentBatch(glossaryProjectItem, glossaryOptionsItem, segmentBatch,
				                cachedRepositoriesProvider);

				// Progress moves by the same step after every batch, whatever the real size of
				// that batch.
				monitor.doneUnits(doneUnitsStep);

				errors.addAll(segmentsHitsResult.getErrors());
				disconnectedGlossIds.addAll(segmentsHitsResult.getDisconnectedGlossIds());

				List<XliffSegmentTermHitsHolder> segmentsWithHits = segmentsHitsResult.getResult();

				// The update call comes first in the ||, so every batch is applied even after an
				// earlier batch has changed the document.
				documentUpdateNeeded = updateSegmentBatchTermsHits(glossaryOptionsItem, segmentsWithHits,
				        terminologyNameMap)
				        || documentUpdateNeeded;
			}
		} catch (TmException e) {
			throw new ActionServiceException(ERRORS_OCCURED_DURING_TERMINOLOGY_HIGHLIGHT_ALL_TITLE_VIEWABLE, e, true);
		} finally {
			// The provider is still null here if provideCachedRepository itself failed, so there
			// is nothing to disconnect.
			if (cachedRepositoriesProvider != null) {
				cachedRepositoriesProvider.disconnect();
			}
		}
		return documentUpdateNeeded;
	}

	/**
	 * Sets the highlight-all button on the active toolbar to pressed or not pressed and publishes
	 * the toolbar state to the client.
	 */
	private void updateButton(boolean pressed) {

		EditorToolbar editorToolbar = getWuiElementHolder().getElement(EditorToolbar.class);
		SingleEditorToolbar singleEditorToolbar = editorToolbar.getActiveSubElement();

		ActionButtonStates.Pressed pressedButton = pressed ? ActionButtonStates.PRESSED_TRUE
		        : ActionButtonStates.PRESSED_FALSE;
		singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.TERMINOLOGY_HIGHLIGHT_ALL,
		        new ActionButtonStates.ButtonDescriptor[] { pressedButton });

		createState(editorToolbar);
	}

	/**
	 * Writes the changed segment back into the paragraph that its document holds under the same
	 * paragraph id, then lets that paragraph update itself.
	 */
	private void updateSegment(XliffSegment xliffSegment) {
		XliffParagraph xliffParagraph = xliffSegment.getParagraph().getDocument()
		        .getParagraphById(xliffSegment.getParagraph().getId());
		xliffParagraph.replaceSegment(xliffSegment);
		xliffParagraph.update();
	}

	/*
	 * updates term hits in all segments
	 */
	private boolean updateSegmentBatchTermsHits(GlossaryOptionsConfigurationItem glossaryOptionsItem,
	        List<XliffSegmentTermHitsHolder> segmentsWithHits, Map<String, String> terminologyNameMap) {

		boolean documentUpdateNeeded = false;

		for (XliffSegmentTermHitsHolder xliffSegmentTermHitsHolder : segmentsWithHits) {

			boolean segmentUpdated = updateSegmentTermHits(xliffSegmentTermHitsHolder, glossaryOptionsItem,
			        terminologyNameMap);

			// The per-segment call is on the left of the ||, so every segment in the batch is
			// processed.
			documentUpdateNeeded = segmentUpdated || documentUpdateNeeded;
		}

		return documentUpdateNeeded;
	}

	/**
	 * Stores the source and target glossary data as JSON in glossarySourceData and
	 * glossaryTargetData. The result is true if either attribute changed.
	 */
	private boolean updateSegmentTempAttributes(XliffSegment segment, List<Object> termHitsInSource,
	        List<Object> termHitsInTarget) {
		String newTempAttributeSource = JSONUtils.putAll(termHitsInSource);
		String newTempAttributeTarget = JSONUtils.putAll(termHitsInTarget);

		boolean sourceUpdated = setSegmentTempAttribute(segment, "glossarySourceData",
		        newTempAttributeSource);
		boolean targetUpdated = setSegmentTempAttribute(segment, "glossaryTargetData",
		        newTempAttributeTarget);

		return sourceUpdated || targetUpdated;
	}

	/**
	 * Highlights the glossary hits of one segment in the extracted source and target text, with
	 * highlighting and target matching both turned on. It then stores the ranges and the glossary
	 * data; both calls sit on the left of the ||, so both always run. An IllegalArgumentException
	 * or TmParseException is logged, and the batch goes on with the next segment.
	 */
	private boolean updateSegmentTermHits(XliffSegmentTermHitsHolder xliffSegmentTermHitsHolder,
	        GlossaryOptionsConfigurationItem glossaryOptionsItem, Map<String, String> terminologyNameMap) {
		boolean segmentUpdated = false;

		XliffSegment segmentToProcess = xliffSegmentTermHitsHolder.getXliffSegment();

		String sourceText = SegmentUtils.getSourceExtractedText(segmentToProcess);
		String targetText = SegmentUtils.getTargetExtractedText(segmentToProcess);

		List<SegmentTermHit> segmentTermHits = xliffSegmentTermHitsHolder.getSegmentTermHits();

		boolean doHighlighting = true;
		boolean getTargetMatches = true;

		try {

			HighlightingResult highlightingResult = getGlossaryService().highlighTermsInSegment(sourceText, targetText,
			        segmentTermHits, doHighlighting, getTargetMatches, glossaryOptionsItem);

			segmentUpdated = processTermHighlight(segmentToProcess, highlightingResult) || segmentUpdated;

			segmentUpdated = processGlossaryData(segmentToProcess, segmentTermHits, highlightingResult,
			        terminologyNameMap) || segmentUpdated;

			if (segmentUpdated) {
				updateSegment(segmentToProcess);
			}
		} catch (IllegalArgumentException | TmParseException e) {
			LOG.error(e.getMessage(), e);
		}
		return segmentUpdated;
	}

	/**
	 * Rebuilds the display data of the selected segment. The index ordinal is mapped to a document
	 * ordinal, that segment is looked up, and it is passed to the segment preparator without a
	 * progress monitor.
	 */
	private void wuiPrepareSegment(XliffDocumentHolder xliffHolder, int indexOrdinal) throws SegmentPreparatorException {
		SegmentPreparatorConfig segmentPreparatorConfig = new SegmentPreparatorConfig();
		segmentPreparatorConfig.setProcessMonitor(null);
		segmentPreparatorConfig.setXliffHolder(xliffHolder);
		int docOrdinal = getDocOrdinal(xliffHolder, indexOrdinal);
		// get filename
		String filename = xliffHolder.getFilename();
		// create documentSegmentHolder
		DocumentSegmentHolder documentSegmentHolder = new DocumentSegmentHolder(findSegment(xliffHolder, docOrdinal),
		        docOrdinal, indexOrdinal, filename);
		segmentPreparatorConfig.setDocumentSegmentHolder(documentSegmentHolder);
		getSegmentPreparatorService().prepareSegment(segmentPreparatorConfig);
	}

	/*
	 * after recalculation we have to refresh:
	 * 
	 * 1. xliff editor (and the selected segment, if any);
	 * 
	 * 2. file status element (redline header)
	 * 
	 * 3. Term look up
	 */
	private void wuiProcessing(TerminologyHighlightAllParameter parameter, XliffDocumentHolder container) {

		// Called only when at least one segment changed. It refreshes the editor and the selected
		// segment, the file status, the editor, term lookup and file header states, in that order.
		int indexOrdinal = parameter.getIndexOrdinal();
		prepareTxlfEditor(container, indexOrdinal);

		// update file status for the displayed document
		updateWuiFileStatus(container);

		// single xliff editor
		createState(getWuiElementHolder().getElement(XliffEditor.class));

		// term look up pane
		createState(getWuiElementHolder().getElement(TermLookupPane.class));

		// file header
		createState(getWuiElementHolder().getElement(XliffFileHeader.class));

	}

	/**
	 * Shows the collected errors as one warning dialog. Glossary reconnection is started only
	 * inside this branch, so disconnected ids with no errors do not lead to a reconnection.
	 */
	private void wuiTerminologyHighlightWarning(BlProject blProject, List<ErrorMessageHolder> errors,
	        Set<String> disconnectedGlossIds, ProgressActionData actionData) {
		if (!errors.isEmpty()) {

			String messageText = createMessageText(errors);

			displaySimpleMessage(actionData, WuiMessageDialogParam.DialogType.WARNING,
			        ERRORS_OCCURED_DURING_TERMINOLOGY_HIGHLIGHT_ALL_TITLE_VIEWABLE, messageText);

			if (CollectionUtils.isNotEmpty(disconnectedGlossIds)) {
				reconnectGlossary(blProject, disconnectedGlossIds);
			}
		}
	}

	/**
	 * Stores the command id that showTermHighlightUpdateInfoDialog uses to queue this action
	 * again.
	 */
	@Override
	protected void activate(Map<String, Object> map) {
		saveCommandId(map);
	}

	/**
	 * Service binding hook. The matching remove method clears the reference only when the same
	 * service is being unbound.
	 */
	protected void addGlossaryService(GlossaryService glossaryService) {
		setGlossaryService(glossaryService);
	}

	protected void addMasterSettingsService(MasterSettingsService service) {
		setMasterSettingsService(service);
	}

	protected void addSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
		setSegmentPreparatorService(segmentPreparatorService);
	}

	/**
	 * Checks in this order: indexOrdinal present, pressed present, docId not empty, and a
	 * registered document for that id. For example, pressed=true with an unknown docId gets past
	 * the first three checks and fails with BAD_DOC_ID.
	 */
	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {
		TerminologyHighlightAllParameter param = (TerminologyHighlightAllParameter) parameter;

		Integer indexOrdinal = param.getIndexOrdinal();
		if (indexOrdinal == null) {
			throw new ActionServiceException(NULL_INDEX_ORDINAL);
		}

		Boolean pressed = param.getPressed();
		if (pressed == null) {
			throw new ActionServiceException(NULL_PRESSED_PARAMETER);
		}

		String docId = param.getDocId();
		if (StringUtils.isEmpty(docId)) {
			throw new ActionServiceException(DOC_ID_MUST_BE_SPECIFIED);
		}

		XliffDocumentHolder container = getXliffRegistry().getDocument(docId);
		if (container == null) {
			throw new ActionServiceException(String.format(BAD_DOC_ID, docId));
		}
	}

	@Override
	protected void longProcess(ProgressActionData data) throws ActionServiceException {

		// The error list and the disconnected id set are filled during the glossary search and
		// read at the end by wuiTerminologyHighlightWarning.
		TerminologyHighlightAllParameter parameter = (TerminologyHighlightAllParameter) data.getActionParam();

		List<ErrorMessageHolder> errors = new ArrayList<>();
		Set<String> disconnectedGlossIds = new HashSet<>();

		// A false result means either that a confirmation dialog was queued or that the button is
		// no longer pressed, so nothing else is done in this run.
		boolean processFurther = processMessageInfoDialog(data, parameter);
		if (processFurther) {
			ProcessMonitor monitor = createDefaultProcessMonitor(data);

			notifyStart(data);

			// figure out the current document
			XliffDocumentHolder container = getXliffRegistry().getDocument(parameter.getDocId());
			IndexResult tableIndexResults = container.getIndexResults();
			Bilingment bilingment = container.getDocument();

			int batchSize = prepareSegmentBatchSize();
			// The iterator walks the document downward in batches of the configured size, and both
			// the highlight and the removal paths consume it.
			BilingmentSegmentsIterator segmentsIterator = new BilingmentSegmentsIterator(bilingment,
			        tableIndexResults, batchSize, IteratableProcessorConfig.Direction.DOWN);

			boolean documentUpdateNeeded = false;

			// pressed=true adds or updates highlights, and pressed=false removes them from every
			// segment.
			if (parameter.getPressed()) {
				documentUpdateNeeded = updateAllSegmentsTermHits(errors, disconnectedGlossIds, monitor, container,
				        tableIndexResults, bilingment, segmentsIterator);
			} else {
				documentUpdateNeeded = removeAllTermHighlights(segmentsIterator, monitor);
			}

			// The button is set to match the request even when no segment changed.
			updateButton(parameter.getPressed());

			if (documentUpdateNeeded) {
				wuiProcessing(parameter, container);
			}

			// Progress is ended before the warning dialog and any reconnection are shown.
			monitor.finished();

			wuiTerminologyHighlightWarning(container.getBlProject(), errors, disconnectedGlossIds, data);
		}
	}

	/**
	 * Clears the reference only if the unbound service is the one currently held. This method also
	 * guards against a null current service.
	 */
	protected void removeGlossaryService(GlossaryService glossaryService) {
		if (getGlossaryService() != null && getGlossaryService().equals(glossaryService)) {
			setGlossaryService(null);
		}
	}

	/**
	 * Unlike the glossary variant, this calls equals on the argument, so the argument must not be
	 * null.
	 */
	protected void removeMasterSettingsService(MasterSettingsService service) {
		if (service.equals(getMasterSettingsService())) {
			setMasterSettingsService(null);
		}
	}

	/**
	 * Clears the reference only when the argument equals the current preparator service.
	 */
	protected void removeSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
		if (segmentPreparatorService.equals(getSegmentPreparatorService())) {
			setSegmentPreparatorService(null);
		}
	}
}
