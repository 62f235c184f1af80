/*
 * Locks or unlocks every segment of one open XLIFF document, asking for confirmation first unless
 * the warning has been turned off. checkParameter rejects a request whose docId is empty or
 * unknown. longProcess then either registers a pending item and shows a Yes/No warning, or runs
 * the segment iteration with a LockAllSegmentsProcessor built by createProcessor. The nested
 * preprocessor handles the dialog answer by setting flags on that same parameter object, and
 * longProcess reads those flags to choose between the two branches. The segment updater service is
 * injected through add and remove methods and is read under the instance lock.
 */
package org.brarimex.editor.xliff.actions;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ActionButtonEditorEnum;
import org.brarimex.editor.wui.elements.ActionButtonStates;
import org.brarimex.editor.wui.elements.EditorToolbar;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.SingleEditorToolbar;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.iteration.AbstractSegmentsProcessor;
import org.brarimex.editor.xliff.iteration.IterationResults;
import org.brarimex.editor.xliff.iteration.SegmentProcessResult;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LockAllSegmentsAction extends AbstractSegmentIterationAction {

	/**
	 * Parameter processor for segment lock request.
	 */

	private static final class AreYouSurePreprocessor implements ParameterPreprocessor {

		/**
		 * Turns the warning dialog's answer into flags on the pending LockAllSegmentsParameter.
		 * Indexes 0 and 1 match the Yes and No entries of the button array built in
		 * showWarnDialog. Yes sets continue and lets processing go on, No clears continue and asks
		 * to skip further, and any other index throws PendingException. In both accepted cases the
		 * dialog is closed.
		 */
		@Override
		public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse)
		        throws PendingException {
			LockAllSegmentsParameter param = (LockAllSegmentsParameter) parameter;
			ProjectManagerService projectManager = ContextHolder.getContext().getProjectManager();
			UpdatableConfigurationItemHolder currentApplicationItemHolder = projectManager
			        .getCurrentApplicationConfigurationItemHolder();
			WarningsConfigurationItem warningsItem = currentApplicationItemHolder
			        .getProjectConfigurationItem(WarningsConfigurationItem.class);
			// The "don't show again" checkbox is honoured whichever button was pressed, even No,
			// and it is written to the application-level configuration holder.
			if (dialogResponse.isCheckBoxChecked()) {
				warningsItem.setShowLockAllSegmentsWarn(false);
				currentApplicationItemHolder.updateProjectConfigurationItem(warningsItem);
			}

			ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();
			preprocessorResponse.setCloseMessageDialog(true);
			switch (dialogResponse.getPressedKey()) {
			case 0:
				preprocessorResponse.setSkipFuther(false);
				param.setContinueFurtherProcess(true);
				// The confirmed run starts at the first segment of the document.
				param.setStartingSegmentIndex(0);
				break;

			case 1:
				preprocessorResponse.setSkipFuther(true);
				param.setContinueFurtherProcess(false);
				break;

			default:
				throw new PendingException(
				        String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey()));
			}
			return preprocessorResponse;

		}

	}

	private static final Logger LOG = LoggerFactory.getLogger(LockAllSegmentsAction.class);

	/**
	 * Format for the error thrown by checkParameter when no document is registered under the id;
	 * for example, docId abc gives Bad docId "abc".
	 */
	protected static final String BAD_DOC_ID = "Bad docId \"%s\"";

	protected static final String CONFIRM_MESSAGE_VIEWABLE = Messages.getString("LockAllSegmentsAction.0"); //$NON-NLS-1$

	protected static final String DOC_ID_MUST_BE_SPECIFIED = "docId must be specified";

	/**
	 * Supplied through addSegmentUpdaterService and passed to each processor made by
	 * createProcessor; it is read and written only through the synchronized getter and setter.
	 */
	private SegmentUpdaterService _segmentUpdaterService;

	@Override
	public Class<?> getParameterClass() {
		return LockAllSegmentsParameter.class;
	}

	/**
	 * @return
	 */
	private synchronized SegmentUpdaterService getSegmentUpdaterService() {
		return _segmentUpdaterService;
	}

	/**
	 * @param segmentUpdaterService
	 */
	private synchronized void setSegmentUpdaterService(SegmentUpdaterService segmentUpdaterService) {
		_segmentUpdaterService = segmentUpdaterService;
	}

	/**
	 * Registers the current parameter with the pending pool together with a new
	 * AreYouSurePreprocessor, then shows a warning dialog tied to the returned pending id so the
	 * user's answer is routed back to that preprocessor.
	 */
	private void showWarnDialog(ProgressActionData data) {
		LockAllSegmentsParameter parameter = (LockAllSegmentsParameter) data.getActionParam();
		PendingItemHolder pendingItemHolder = new PendingItemHolder(getCommandId(), parameter,
		        new AreYouSurePreprocessor());
		String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);
		displayMessage(data,
		        new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION, WuiMessageDialogParam.DialogType.WARNING,
		                WuiMessageDialogParam.WARNING_TITLE_VIEWABLE, CONFIRM_MESSAGE_VIEWABLE, true, false, new String[] {
		                        WuiMessageDialogParam.YES_BUTTON_VIEWABLE, WuiMessageDialogParam.NO_BUTTON_VIEWABLE }));
	}

	@Override
	protected void activate(Map<String, Object> map) {
		saveCommandId(map);
	}

	protected void addSegmentUpdaterService(SegmentUpdaterService service) {
		setSegmentUpdaterService(service);
	}

	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {

		LockAllSegmentsParameter param = (LockAllSegmentsParameter) parameter;
		String docId = param.getDocId();

		// StringUtils.isEmpty treats both null and "" as missing, so either one fails here before
		// the registry is consulted.
		if (StringUtils.isEmpty(docId)) {
			throw new ActionServiceException(DOC_ID_MUST_BE_SPECIFIED, false);
		}

		XliffDocumentHolder container = getXliffRegistry().getDocument(docId);

		if (container == null) {
			throw new ActionServiceException(String.format(BAD_DOC_ID, docId), false);
		}
	}

	@Override
	protected AbstractSegmentsProcessor createProcessor(IterationActionParameter param) {
		LockAllSegmentsParameter parameter = (LockAllSegmentsParameter) param;
		// Each run gets a fresh processor carrying the request's lock flag, which becomes the
		// locked value set on every segment.
		return new LockAllSegmentsProcessor(getSegmentUpdaterService(), parameter.isLockSegments());
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
		LockAllSegmentsParameter parameter = (LockAllSegmentsParameter) progressActionData.getActionParam();

		XliffDocumentHolderExtended documentHolder = getXliffRegistry().getDocument(parameter.getDocId());
		MlProject mlProject = documentHolder.getBlProject().getMlProject();
		WarningsConfigurationItem warningsItem = mlProject
		        .getProjectConfigurationItem(WarningsConfigurationItem.class);

		boolean continueFurther = parameter.isContinueFurtherProcess();
		// Worked cases: a first request has continue false, so with the project warning on,
		// skipWarning is false and the dialog is shown. With the warning off, skipWarning is true
		// and the lock runs at once. After Yes, continue is true and the lock runs whatever the
		// warning setting is.
		boolean skipWarning = !parameter.isContinueFurtherProcess() && !warningsItem.isShowLockAllSegmentsWarn();

		if (!continueFurther && !skipWarning) {
			showWarnDialog(progressActionData);
		} else {
			ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
			notifyStart(progressActionData);

			fixStartingSegmentIndex(parameter);

			// A doNotWarnAgain request switches the warning off in the document's project
			// configuration before iterating.
			if (parameter.isDoNotWarnAgain()) {
				warningsItem.setShowLockAllSegmentsWarn(false);
				mlProject.updateProjectConfigurationItem(warningsItem);
			}

			IterationResults iterationResults = new IterationResults();
			iterateAndContinue(documentHolder, parameter, monitor, null, iterationResults);
			SegmentProcessResult segmentProcessResult = iterationResults.getLastSegmentProcessResult();

			// Only the last segment result is checked. If it does not report the final end, only
			// an error is logged, and the toolbar and editor are still refreshed below.
			boolean finalEnd = segmentProcessResult.isFinalEnd();

			if (!finalEnd) {
				LOG.error("There was a problem locking segments");
			}

			SingleEditorToolbar singleEditorToolbar = getWuiElementHolder()
			        .getElement(EditorToolbar.class).getSubElement(documentHolder.getDocId());
			// The document's toolbar button mirrors the requested state: pressed when locking, not
			// pressed when unlocking.
			singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.LOCK_ALL_SEGMENTS,
			        parameter.isLockSegments() ? ActionButtonStates.PRESSED_TRUE : ActionButtonStates.PRESSED_FALSE);

			prepareTxlfEditor(documentHolder);

			monitor.finished();
		}
	}

	/**
	 * Clears the service only when the one being removed equals the current one, so removing an
	 * unrelated instance leaves the injected service in place.
	 */
	protected void removeSegmentUpdaterService(SegmentUpdaterService service) {
		if (service.equals(getSegmentUpdaterService())) {
			setSegmentUpdaterService(null);
		}
	}

}
