/*
 * Runs the commit-all operation over an XLIFF document as a long, monitored process and drives the
 * dialogs that can follow it. longProcess connects to the project's translation memories. When a
 * writable TM exists, it iterates the document with a CommitAllProcessor, reports restriction and
 * error messages, reconnects TMs the iteration reports by id, and positions the editor. When no
 * writable TM exists, or the iteration stops short of the final end with end-of-file warnings on,
 * it registers a pending item whose preprocessor records the user's answer on the
 * CommitAllActionParameter. longProcess reads those answered and skip flags on each run to decide
 * whether to iterate again or only reopen a segment. With auto-propagation across all files,
 * propagated segments, refresh ranges and statistics are pushed to each affected document's editor
 * and status bar.
 */
package org.brarimex.editor.xliff.actions.commit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.tm.services.project.config.MtConfigurationItem;
import org.brarimex.editor.tmadmin.services.TmConnectorRegistryService;
import org.brarimex.editor.transform.services.SegmentTransformerService;
import org.brarimex.editor.transform.services.TransformSegmentOptions;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.NotificationType;
import org.brarimex.editor.wui.elements.Notifier;
import org.brarimex.editor.wui.elements.SingleStatusBar;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.StatusBar;
import org.brarimex.editor.wui.elements.TmAdminTable;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.elements.WuiSegmentData;
import org.brarimex.editor.wui.elements.WuiSegmentsRange;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.xliff.actions.AbstractSegmentIterationAction;
import org.brarimex.editor.xliff.actions.IterationActionParameter;
import org.brarimex.editor.xliff.actions.IterationType;
import org.brarimex.editor.xliff.autopropagator.AutopropagatedSegmentsHolder;
import org.brarimex.editor.xliff.commons.services.SegmentsRange;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.iteration.AbstractSegmentsProcessor;
import org.brarimex.editor.xliff.iteration.IterationResults;
import org.brarimex.editor.xliff.iteration.SegmentProcessResult;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.autopropagation.AutoPropagationConfigurationItem;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.editor.xliff.services.strategy.WordsLeftStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommitAllAction extends AbstractSegmentIterationAction {

	/**
	 * Handles acknowledgement of the no-writable-TM warning. Marking the parameter both answered
	 * and skipped makes a longProcess run with it bypass the TM connection and the commit
	 * iteration. If auto-propagation is enabled, that run performs only the plain iteration.
	 */
	private final static class NoTmPreprocessor implements
			ParameterPreprocessor {

		@Override
		public ParameterPreprocessorResponse processParameter(
				Object parameter, final DialogResponse dialogResponse)
						throws PendingException {
			CommitAllActionParameter param = (CommitAllActionParameter) parameter;
			param.setUserAnsweredOnMessage(true);

			param.setSkipFurtherProcess(true);
			ParameterPreprocessorResponse parameterPreprocessorResponse = new ParameterPreprocessorResponse();
			parameterPreprocessorResponse.setCloseMessageDialog(true);
			return parameterPreprocessorResponse;
		}
	}

	/**
	 * Handles the end-of-document question. A ticked check box turns off the EOF warning in the
	 * application-level WarningsConfigurationItem before the key is evaluated, so that setting is
	 * saved whichever button was pressed.
	 */
	protected final static class EndOfDocumentPreprocessor implements
			ParameterPreprocessor {

		@Override
		public ParameterPreprocessorResponse processParameter(
				Object parameter, final DialogResponse dialogResponse)
						throws PendingException {
			CommitAllActionParameter param = (CommitAllActionParameter) parameter;
			param.setUserAnsweredOnMessage(true);
			ProjectManagerService projectManager = ContextHolder.getContext()
					.getProjectManager();
			UpdatableConfigurationItemHolder currentApplicationItemHolder = projectManager
					.getCurrentApplicationConfigurationItemHolder();
			WarningsConfigurationItem warningsItem = currentApplicationItemHolder
					.getProjectConfigurationItem(WarningsConfigurationItem.class);

			// Unticked, the stored warning setting is left as it was.
			if (dialogResponse.isCheckBoxChecked()) {
				warningsItem.setShowEOF(false);
				currentApplicationItemHolder
						.updateProjectConfigurationItem(warningsItem);
			}

			// 0 = "Yes" (continue from the start), 1 = "No"
			switch (dialogResponse.getPressedKey()) {
			// Yes: clearing the skip flag and resetting the start index to 0 lets the next
			// longProcess run take the commit branch again from the first segment.
			case 0:
				param.setSkipFurtherProcess(false);
				param.setOpenCurrentSegment(true);
				param.setStartingSegmentIndex(0);
				break;

			// No: the commit iteration is skipped and longProcess only reopens the segment stored
			// as the current index.
			case 1:
				param.setSkipFurtherProcess(true);
				param.setOpenCurrentSegment(true);
				break;
			// Any other key, for example 2, is rejected with a PendingException; the answered flag
			// has already been set on the parameter by then.
			default:
				throw new PendingException(
						String.format("unsuported pressed key parameter: %s",
								dialogResponse.getPressedKey()));
			}

			ParameterPreprocessorResponse parameterPreprocessorResponse = new ParameterPreprocessorResponse();
			parameterPreprocessorResponse.setCloseMessageDialog(true);
			return parameterPreprocessorResponse;
		}
	}

	private static final Logger LOG = LoggerFactory
			.getLogger(CommitAllAction.class);

	/**
	 * Format pattern for checkParameter's unknown-document error; %s takes the docId.
	 */
	protected static final String BAD_DOC_ID = "Bad docId %s"; //$NON-NLS-1$
	protected static final String EMPTY_DOC_ID = "Empty docId"; //$NON-NLS-1$

	/**
	 * These four service fields are set and cleared through synchronized accessors called from the
	 * add and remove methods, and are null whenever the matching service has been removed.
	 */
	private SegmentTransformerService _segmentTransformerService;
	private SegmentUpdaterService _segmentUpdaterService;
	private TmConnectorRegistryService _tmConnectorRegistryService;
	private TmService _tmService;

	@Override
	public Class<?> getParameterClass() {
		return CommitAllActionParameter.class;
	}

	/**
	 * Copies each range's start and end into a new WUI range, keeping the order; an empty input
	 * gives an empty list.
	 */
	private List<WuiSegmentsRange> convert(List<SegmentsRange> segmentsRanges) {

		List<WuiSegmentsRange> wuiSegmentsRanges = new ArrayList<WuiSegmentsRange>();
		for (SegmentsRange segmentsRange : segmentsRanges) {
			WuiSegmentsRange wuiSegmentsRange = new WuiSegmentsRange();
			wuiSegmentsRange.setRangeStart(segmentsRange.getRangeStart());
			wuiSegmentsRange.setRangeEnd(segmentsRange.getRangeEnd());
			wuiSegmentsRanges.add(wuiSegmentsRange);
		}
		return wuiSegmentsRanges;
	}

	/**
	 * Wraps the text as a single text-typed item, so "x" becomes a one-element list holding
	 * {type=text, content=x}, the form passed to showRestrictionNotification.
	 */
	private List<Object> createRestrictionMessage(String message) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "text"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("content", message); //$NON-NLS-1$
		List<Object> restrictionMessage = new ArrayList<Object>();
		restrictionMessage.add(map);
		return restrictionMessage;
	}

	private synchronized SegmentTransformerService getSegmentTransformerService() {
		return _segmentTransformerService;
	}

	private synchronized SegmentUpdaterService getSegmentUpdaterService() {
		return _segmentUpdaterService;
	}

	private synchronized TmConnectorRegistryService getTmConnectorRegistryService() {
		return _tmConnectorRegistryService;
	}

	private synchronized TmService getTmService() {
		return _tmService;
	}

	/**
	 * Registers the parameter under this action's command id with an EndOfDocumentPreprocessor, so
	 * the answer is applied to this same parameter object. The dialog carries the pending id and
	 * lists the Yes button before the No button.
	 */
	private void openEofDialog(final ProgressActionData progressActionData,
			CommitAllActionParameter param) {
		PendingItemHolder pendingItemHolder = new PendingItemHolder(
				getCommandId(), param, new EndOfDocumentPreprocessor());
		String pendingId = getPendingPoolService()
				.addPendingItem(pendingItemHolder);
		displayMessage(progressActionData,
				new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION,
						WuiMessageDialogParam.DialogType.WARNING,
						Messages.getString("CommitAllAction.2"), //$NON-NLS-1$
						END_OF_DOCUMENT_MESSAGE_VIEWABLE,
						true, false,
						new String[] { WuiMessageDialogParam.YES_BUTTON_VIEWABLE,
								WuiMessageDialogParam.NO_BUTTON_VIEWABLE }));
	}

	/**
	 * Same pending mechanism as openEofDialog, but with a single OK button and a NoTmPreprocessor.
	 */
	private void openNoTmDialog(final ProgressActionData progressActionData,
			CommitAllActionParameter param) {
		PendingItemHolder pendingItemHolder = new PendingItemHolder(
				getCommandId(), param, new NoTmPreprocessor());
		String pendingId = getPendingPoolService()
				.addPendingItem(pendingItemHolder);
		displayMessage(progressActionData,
				new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION,
						WuiMessageDialogParam.DialogType.WARNING,
						WuiMessageDialogParam.WARNING_TITLE_VIEWABLE,
						Messages.getString("CommitAllAction.5"), //$NON-NLS-1$
						new String[] {
								WuiMessageDialogParam.OK_BUTTON_VIEWABLE }));
	}

	/**
	 * Builds the editor's view of one segment. MT score removal comes from the project's MT
	 * settings. Hiding of scores and notes, and inclusion of the XLIFF segment id, come from the
	 * shared data settings. The next available tag id and the max length are always included.
	 */
	private Map<String, Object> provideTransformedSegment(
			DocumentSegmentHolder documentSegmentHolder,
			XliffDocumentHolder xliffHolder) {

		MlProject mlProject = xliffHolder.getBlProject().getMlProject();

		MtConfigurationItem mtConfigurationItem = mlProject
				.getProjectConfigurationItem(MtConfigurationItem.class);

		boolean removeMtScore = mtConfigurationItem.isRemoveMtScore();

		MlSharedDataConfigurationItem mlSharedData = mlProject
				.getProjectConfigurationItem(
						MlSharedDataConfigurationItem.class);

		boolean hideMtScore = mlSharedData.isHideMtScore();
		boolean hideNotes = mlSharedData.isHideNotesTable();
		boolean includeXliffSegmentId = mlSharedData.isEnableQueryManagement();
		boolean includeNextAvailableTagId = true;
		boolean includeMaxLen = true;

		TransformSegmentOptions transformSegmentOptions = new TransformSegmentOptions(
				hideMtScore, removeMtScore, hideNotes,
				includeNextAvailableTagId, includeMaxLen,
				includeXliffSegmentId);

		return getSegmentTransformerService()
				.transformSegment(documentSegmentHolder.getSegment(),
						documentSegmentHolder.getIndexOrdinal(),
						documentSegmentHolder.getDocumentOrdinal(),
						transformSegmentOptions);
	}

	/**
	 * Nothing is refreshed when the connector registry service is unbound or holds no connectors;
	 * otherwise the TM admin table is flagged and its state queued.
	 */
	private void refreshTmAdminTable() {

		if (getTmConnectorRegistryService() == null) {
			return;
		}

		if (getTmConnectorRegistryService().isEmpty()) {
			return;
		}

		TmAdminTable tmAdminTable = getWuiElementHolder()
				.getElement(TmAdminTable.class);

		tmAdminTable.setRefreshNeeded(true);
		createState(tmAdminTable);
	}

	private synchronized void setSegmentTransformerService(
			SegmentTransformerService segmentTransformerService) {
		_segmentTransformerService = segmentTransformerService;
	}

	private synchronized void setSegmentUpdaterService(
			SegmentUpdaterService segmentUpdaterService) {
		_segmentUpdaterService = segmentUpdaterService;
	}

	private synchronized void setTmConnectorRegistryService(
			TmConnectorRegistryService tmConnectorRegistryService) {
		_tmConnectorRegistryService = tmConnectorRegistryService;
	}

	private synchronized void setTmService(TmService tmService) {
		_tmService = tmService;
	}

	/**
	 * Shows the text as an editor alert through the shared Notifier element.
	 */
	private void showRestrictionNotification(
			List<Object> restrictionMessage) {
		Notifier notifier = getWuiElementHolder()
				.getElement(Notifier.class);
		notifier.setNotificationType(NotificationType.EDITOR_ALERT);
		notifier.setMessage(restrictionMessage);
		createState(notifier);
	}

	/**
	 * For each document touched by auto-propagation, builds updated segment data marked as changed
	 * in status and target. It hands that data and the refresh ranges to the document's editor,
	 * then refreshes the document's file status and status bar. A null list does nothing.
	 */
	private void wuiUpdateRefreshNeededSegmentsRanges(
			List<AutopropagatedSegmentsHolder> apHolders) {
		if (apHolders != null) {
			// This list lives outside the loop, so each document's editor receives the ranges of
			// its own holder plus those of all earlier holders.
			List<SegmentsRange> refreshNeededSegmentsRanges = new ArrayList<>();
			for (AutopropagatedSegmentsHolder apHolder : apHolders) {
				String docId = apHolder.getDocId();
				XliffDocumentHolderExtended xliffHolder = getXliffRegistry()
						.getDocument(docId);

				List<DocumentSegmentHolder> autopropagatedSegments = apHolder
						.getAutopropagatedSegments();
				List<WuiSegmentData> updatedSegments = new ArrayList<>();
				for (DocumentSegmentHolder sh : autopropagatedSegments) {
					WuiSegmentData apSegmentData = new WuiSegmentData(
							sh.getDocumentOrdinal());
					apSegmentData
							.setTransformedSegment(provideTransformedSegment(
									sh, xliffHolder));
					apSegmentData.setSegmentStatusUpdated(true);
					apSegmentData.setTargetContentUpdated(true);
					updatedSegments.add(apSegmentData);
				}
				refreshNeededSegmentsRanges
						.addAll(apHolder.getRefreshNeededSegmentsRanges());

				XliffEditor xliffEditor = getWuiElementHolder()
						.getElement(XliffEditor.class);

				SingleXliffEditor singleXliffEditor = xliffEditor
						.getSubElement(docId);

				singleXliffEditor.addUpdatedSegments(updatedSegments);
				singleXliffEditor.setRefreshNeededSegmentsRanges(
						convert(refreshNeededSegmentsRanges));
				updateWuiFileStatus(xliffHolder);
				updateStatusBar(xliffHolder, docId);
			}
		}
	}

	/**
	 * Stores the command id that getCommandId later supplies when pending dialog items are
	 * registered.
	 */
	protected void activate(Map<String, Object> context) {
		saveCommandId(context);
	}

	protected void addSegmentTransformerService(
			SegmentTransformerService segmentTransformerService) {
		setSegmentTransformerService(segmentTransformerService);
	}

	protected void addSegmentUpdaterService(
			SegmentUpdaterService segmentUpdaterService) {
		setSegmentUpdaterService(segmentUpdaterService);
	}

	protected void addTmConnectorRegistryService(
			TmConnectorRegistryService tmConnectorRegistryService) {
		setTmConnectorRegistryService(tmConnectorRegistryService);
	}

	protected void addTmService(TmService tmService) {
		setTmService(tmService);
	}

	/**
	 * Rejects a null or empty docId, and a docId the XLIFF registry does not know, before
	 * longProcess looks the document up.
	 */
	protected void checkParameter(Object parameter)
			throws ActionServiceException {
		CommitAllActionParameter param = (CommitAllActionParameter) parameter;
		String docId = param.getDocId();

		if (docId == null || docId.isEmpty()) {
			throw new ActionServiceException(EMPTY_DOC_ID);
		}

		XliffDocumentHolder container = getXliffRegistry().getDocument(docId);
		if (container == null) {
			throw new ActionServiceException(String.format(BAD_DOC_ID, docId));
		}

	}

	/**
	 * The processor gets whichever updater service is bound at call time, or null after it was
	 * removed.
	 */
	@Override
	protected AbstractSegmentsProcessor createProcessor(
			IterationActionParameter param) {
		return new CommitAllProcessor(getSegmentUpdaterService(),
				getXliffRegistry());
	}

	protected void longProcess(final ProgressActionData progressActionData)
			throws ActionServiceException {
		CommitAllActionParameter param = (CommitAllActionParameter) progressActionData
				.getActionParam();

		ProcessMonitor monitor = createDefaultProcessMonitor(
				progressActionData);

		notifyStart(progressActionData);

		// -1 means no segment to open; it is only replaced by the parameter's current index.
		int segmentIdToOpen = -1;
		// Captured once per run: the parameter arrives with this false on a first run, and the
		// preprocessors set it to true when the user answers a dialog.
		final boolean userAnsweredOnMessage = param.isUserAnsweredOnMessage();
		String openedDocId = param.getDocId();
		XliffDocumentHolderExtended container = getXliffRegistry()
				.getDocument(openedDocId);
		BlProject blProject = container.getBlProject();

		TmProjectConfigurationItem tmItem = blProject
				.getProjectConfigurationItem(
						TmProjectConfigurationItem.class);

		// A missing TM project item stops the action with an exception before any connection or
		// iteration.
		if (tmItem == null) {
			throw new ActionServiceException("TmProjectConfigurationItem is null");
		}

		TmOptionsConfigurationItem tmOptionsItem = blProject.getMlProject()
				.getProjectConfigurationItem(
						TmOptionsConfigurationItem.class);

		AutoPropagationConfigurationItem autopropagationConfiguration = container
				.getBlProject().getMlProject()
				.getProjectConfigurationItem(
						AutoPropagationConfigurationItem.class);

		// Computed before connectToTms runs; it chooses between the commit iteration, the no-TM
		// dialog and the auto-propagation-only iteration below.
		final boolean anyWritableTmAvailable = tmItem.writableTmAvailable();
		boolean endOfDocument = false;
		boolean segmentsProcessFinished = false;
		IterationResults iterationResults = new IterationResults();

		// After an answer that chose to skip (No on the EOF question, or OK on the no-TM warning),
		// no TM connection or iteration happens here. The editor is only reopened at the stored
		// current segment when that was requested.
		if (userAnsweredOnMessage && param.isSkipFurtherProcess()) {
			if (param.isOpenCurrentSegment()) {
				segmentIdToOpen = param.getCurrentSegmentIndex();
				prepareTxlfEditor(container, segmentIdToOpen, true, false,
						false);
			}
		} else {
			boolean finalEnd = false;
			// Connection failures are logged and do not stop the action.
			try {
				getTmService().connectToTms(tmItem,
						monitor.getSubMonitor(15.0), tmOptionsItem);
			} catch (TmServiceException e) {
				LOG.error(e.getMessage(), e);
			}

			if (anyWritableTmAvailable) {
				fixStartingSegmentIndex(param);
				iterateAndContinue(container, param, monitor, null, IterationType.COMMIT_ALL, iterationResults);

				segmentsProcessFinished = true;
				// This last result decides below whether the iteration reached the document's
				// final end.
				SegmentProcessResult segmentProcessResult = iterationResults
						.getLastSegmentProcessResult();
				String message = iterationResults.getRestrictionMessage();
				if (message != null) {
					List<Object> restrictionMessage = createRestrictionMessage(
							message);
					showRestrictionNotification(restrictionMessage);
				}

				String iterationResultErrorMessage = iterationResults
						.getErrorMessage();
				// An error from the iteration is shown as a dialog. The TM ids it reports are
				// passed to prepareDisconnectedTms and then to reconnectTm.
				if (StringUtils.isNotEmpty(iterationResultErrorMessage)) {
					Set<String> disconnectedTmIds = iterationResults
							.getTmIds();
					displaySimpleMessage(progressActionData,
							WuiMessageDialogParam.DialogType.ERROR,
							WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
							iterationResultErrorMessage);
					if (CollectionUtils.isNotEmpty(disconnectedTmIds)) {
						prepareDisconnectedTms(tmItem, disconnectedTmIds);
						reconnectTm(blProject, disconnectedTmIds);
					}
				}
				MlProject mlProject = container.getBlProject().getMlProject();

				WarningsConfigurationItem warningsItem = mlProject
						.getProjectConfigurationItem(
								WarningsConfigurationItem.class);
				boolean showEOF = warningsItem.isShowEOF();

				// Example: the iteration stops before the final end with EOF warnings on, so
				// showEofDialog is true. The start, end and current indices are saved on the
				// parameter for the dialog answer, and endOfDocument opens the EOF question below
				// on a first run. Otherwise the editor opens at the iteration's current segment.
				boolean iterationContinue = !segmentProcessResult
						.isFinalEnd();

				boolean showEofDialog = iterationContinue && showEOF;
				if (showEofDialog) {

					endOfDocument = true;
					param.setStartingSegmentIndex(
							iterationResults.getStartingSegmentIndex());
					param.setEndingSegmentIndex(
							iterationResults.getEndingSegmentIndex());
					param.setCurrentSegmentIndex(
							iterationResults.getCurrentSegmentIndex());

					if (finalEnd) {
						prepareTxlfEditor(container);
					}
				} else {

					finalEnd = segmentProcessResult.isFinalEnd();
					if (finalEnd || !showEOF) {
						param.setCurrentSegmentIndex(
								iterationResults.getCurrentSegmentIndex());
						segmentIdToOpen = param.getCurrentSegmentIndex();
						prepareTxlfEditor(container, segmentIdToOpen, true,
								false, false);
					}
				}
			}
		}

		// An aborted run reopens the editor without a target segment.
		if (monitor.isAborted()) {
			prepareTxlfEditor(container);
		}

		refreshTmAdminTable();
		monitor.finished();

		// With auto-propagation on, a run after the no-TM warning was acknowledged performs the
		// iteration without the COMMIT_ALL type and then opens the editor. segmentIdToOpen keeps
		// whatever the skip branch assigned, or -1 if nothing was assigned.
		if (autopropagationConfiguration.isEnabled()) {
			if (!anyWritableTmAvailable && userAnsweredOnMessage) {
				fixStartingSegmentIndex(param);
				iterateAndContinue(container, param, monitor, null, iterationResults);
				segmentsProcessFinished = true;
				prepareTxlfEditor(container, segmentIdToOpen, true, false,
						false);
			}
			// Cross-file updates only follow a run that actually iterated; the opened document's
			// editor elements are then queued as well.
			if (segmentsProcessFinished
					&& autopropagationConfiguration.isEnabledAcrossAllFiles()) {
				List<AutopropagatedSegmentsHolder> autopropagatedSegments = iterationResults
						.getAutopropagatedSegments();
				if (autopropagatedSegments != null) {
					wuiUpdateRefreshNeededSegmentsRanges(
							autopropagatedSegments);
					createStates(getWuiElementHolder()
							.getElements(container.getWuiElementGroup()
									.getEditorElements()));
				}
			}
		}

		String additionalServerData = param.getAdditionalServerData();

		// Dialogs open only on a first run. With no writable TM, the no-TM warning opens unless
		// additionalServerData is set. Otherwise, a stop before the final end with warnings on
		// opens the EOF question. After an answer, no further dialog opens from here.
		if (!userAnsweredOnMessage) {
			if (!anyWritableTmAvailable) {
				if (StringUtils.isEmpty(additionalServerData)) {
					openNoTmDialog(progressActionData, param);
				}
			} else if (endOfDocument) {
				openEofDialog(progressActionData, param);
			}
		}
		// Flushed last, after every state and dialog above has been queued.
		flush(progressActionData);
	}

	/**
	 * Clears the field only when the departing service is the one held; equals is called on the
	 * argument, so it must not be null.
	 */
	protected void removeSegmentTransformerService(
			SegmentTransformerService segmentTransformerService) {
		if (segmentTransformerService
				.equals(getSegmentTransformerService())) {
			setSegmentTransformerService(null);
		}
	}

	protected void removeSegmentUpdaterService(
			SegmentUpdaterService segmentUpdaterService) {
		if (segmentUpdaterService.equals(getSegmentUpdaterService())) {
			setSegmentUpdaterService(null);
		}
	}

	protected void removeTmConnectorRegistryService(
			TmConnectorRegistryService tmConnectorRegistryService) {
		if (tmConnectorRegistryService
				.equals(getTmConnectorRegistryService())) {
			setTmConnectorRegistryService(null);
		}
	}

	/**
	 * Checks the held service for null first, so removal when nothing is bound does nothing.
	 */
	protected void removeTmService(TmService tmService) {
		if ((getTmService() != null)
				&& getTmService().equals(tmService)) {
			setTmService(null);
		}
	}

	/**
	 * Fills the document's status bar from merged translation statistics and lets the document's
	 * WordsLeftStrategy set the words-left figure. Filtered counts are set only when filtered
	 * statistics exist; otherwise those fields are left untouched.
	 */
	protected void updateStatusBar(XliffDocumentHolderExtended xliffHolder,
			String docId) {
		SingleStatusBar singleStatusBar = getWuiElementHolder()
				.getElement(StatusBar.class).getSubElement(docId);

		TranslationStatistics translationStatistics = xliffHolder
				.getTranslationStatisticsUpdater()
				.calculateMergedTranslationStatistics();
		singleStatusBar
				.setTranslatedWords(
						translationStatistics.getTranslatedWordsCount());
		singleStatusBar
				.setReviewedWords(translationStatistics.getReviewedWordsCount());
		singleStatusBar.setSignedOffWords(
				translationStatistics.getSignedOffWordsCount());
		singleStatusBar.setTranslatedSegmentsCount(
				translationStatistics.getTranslatedSegmentsCount());
		WordsLeftStrategy wordsLeftStrategy = xliffHolder.getFeatureStrategy(
				WordsLeftStrategy.class);
		wordsLeftStrategy.updateWordsLeft(singleStatusBar,
				translationStatistics);

		TranslationStatistics filteredTranslationStatistics = xliffHolder
				.getTranslationStatisticsUpdater()
				.getFilteredTranslationStatistics();
		if (filteredTranslationStatistics != null) {
			singleStatusBar.setFilteredWordsCount(
					filteredTranslationStatistics.getTotalWordsCount());
			singleStatusBar.setFilteredSegmentsCount(
					filteredTranslationStatistics.getTotalSegmentsCount());
			singleStatusBar.setFilteredTranslatedWords(
					filteredTranslationStatistics.getTranslatedWordsCount());
			singleStatusBar.setFilteredReviewedWords(
					filteredTranslationStatistics.getReviewedWordsCount());
			singleStatusBar.setFilteredSignedOffWords(
					filteredTranslationStatistics.getSignedOffWordsCount());
		}
	}
}
