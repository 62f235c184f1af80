/*
 * Runs a small state machine that asks whether to save dirty documents before an original command
 * goes on. Each accepted event moves one step. The first step shows a yes/no/cancel dialog bound
 * to the original command and parameter. The second step either queues a saveFile action for the
 * dirty document ids or finishes. The third step queues the original command again under the
 * parent sequencer and finishes. The dialog's preprocessor writes the answer into the parameter
 * object that the second step reads.
 */
package org.brarimex.editor.project.actions.files;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.brarimex.editor.actions.commons.AdditionalServerDataHelper;
import org.brarimex.editor.actions.services.IWuiContext;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.actions.services.sequence.EventParameter;
import org.brarimex.editor.actions.services.sequence.Sequencer;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveDirtyFilesSequencer implements Sequencer {

	/**
	 * START leads to DO_YOU_WANT_TO_SAVE, then to SAVING_FILES_REQUESTED or straight to FINISHED;
	 * in FINISHED, further events do nothing.
	 */
	private enum State {

		DO_YOU_WANT_TO_SAVE, FINISHED, SAVING_FILES_REQUESTED, START;
	}

	private static final class DoYouWantToSaveFilesPreprocessor implements
			ParameterPreprocessor {

		@Override
		public ParameterPreprocessorResponse processParameter(
				Object parameterObject, DialogResponse dialogResponse)
				throws PendingException {
			SaveDirtyFilesParameter param = (SaveDirtyFilesParameter) parameterObject;
			ParameterPreprocessorResponse response = new ParameterPreprocessorResponse();
			// The dialog is closed for all three buttons; an unknown key throws PendingException
			// instead of returning a response.
			response.setCloseMessageDialog(true);
			// pressed key is the index of the yes / no / cancel button
			switch (dialogResponse.getPressedKey()) {
			case 0:
				param.setSaveDirtyFiles(Boolean.TRUE);
				break;
			case 1:
				param.setSaveDirtyFiles(Boolean.FALSE);
				break;
			// Cancel sets skipFuther and leaves saveDirtyFiles as it was, so it never records a
			// yes.
			case 2:
				response.setSkipFuther(true);
				break;
			default:
				throw new PendingException(
						String.format(
								"unsuported pressed key parameter: %s", dialogResponse.getPressedKey())); //$NON-NLS-1$
			}
			return response;
		}
	}

	private static final Logger LOG = LoggerFactory.getLogger(SaveDirtyFilesSequencer.class);

	protected static final String DO_YOU_WANT_TO_SAVE_FILES_TITLE_VIEWABLE = Messages.getString("SaveDirtyFilesSequencer.0"); //$NON-NLS-1$

	private static final String DOC_IDS = "docIds"; //$NON-NLS-1$

	private final Set<String> _dirtyDocIds;

	private final String _messageDoYouWantToSaveFiles;

	private final String _originalCallerCommandId;

	private final SaveDirtyFilesParameter _originalParameter;

	/**
	 * Read from the original parameter's additional server data at construction; filesSaved writes
	 * it back before the original command runs again.
	 */
	private final String _parentSequencerId;

	/**
	 * Null until setSequencerId is called; saveFile sends it with the save request, so it must be
	 * set before the second step.
	 */
	private String _sequencerId;

	private State _state;

	public SaveDirtyFilesSequencer(String originalCallerCommandId,
			SaveDirtyFilesParameter originalParameter,
			Set<String> dirtyDocIds, String messageDoYouWantToSaveFiles) {
		setState(State.START);
		_originalCallerCommandId = originalCallerCommandId;
		_originalParameter = originalParameter;
		_parentSequencerId = AdditionalServerDataHelper.getSequencerId(originalParameter.getAdditionalServerData());
		_dirtyDocIds = dirtyDocIds;
		_messageDoYouWantToSaveFiles = messageDoYouWantToSaveFiles;
	}

	@Override
	public void event(String commandId, IWuiContext wuiContext,
			EventParameter eventParameter) {
		// Only these three caller commands may drive the sequencer; any other id throws
		// IllegalArgumentException before the state can change.
		if (!"exportSegmentChanges".equals(commandId) //$NON-NLS-1$
				&& !"transcheckProjectPreprocess".equals(commandId) //$NON-NLS-1$
				&& !"saveFile".equals(commandId)) { //$NON-NLS-1$
			throw new IllegalArgumentException(
					String.format("Unsupported caller commandId: %s", commandId)); //$NON-NLS-1$
		}
		fsm(wuiContext);
	}

	@Override
	public String getParentSequencerId() {
		return _parentSequencerId;
	}

	@Override
	public String getSequencerId() {
		return _sequencerId;
	}

	@Override
	public boolean isFinished() {
		return getState() == State.FINISHED;
	}

	@Override
	public void setSequencerId(String sequencerId) {
		_sequencerId = sequencerId;
	}

	/**
	 * Replaces the original parameter's whole additional server data with the parent id and queues
	 * it with a NullPreprocessor, so no dialog answer is processed on this run; the reused
	 * parameter still holds saveDirtyFiles TRUE.
	 */
	private void filesSaved(IWuiContext wuiContext) {
		// re-run the original command under the parent sequencer
		getOriginalParameter().setAdditionalServerData(
				AdditionalServerDataHelper
						.stringifySequencerId(getParentSequencerId()));

		PendingItemHolder pendingItemHolder = new PendingItemHolder(
				getOriginalCallerCommandId(), getOriginalParameter(),
				new NullPreprocessor());
		String pendingId = wuiContext.getPendingPoolService().addPendingItem(
				pendingItemHolder);

		WuiExecutor executor = wuiContext.getWuiElementHolder().getElement(
				WuiExecutor.class);
		executor.execute(pendingId, ExecutorCallType.ACTION);
		wuiContext.createState(executor);
	}

	private void fsm(IWuiContext wuiContext) {
		switch (getState()) {

		case START:
			showDoYouWantToSaveFilesDialog(wuiContext);
			setState(State.DO_YOU_WANT_TO_SAVE);
			break;

		case DO_YOU_WANT_TO_SAVE:
			// Boolean.TRUE.equals treats null, which is left by Cancel or by no answer, the same
			// as No.
			if (Boolean.TRUE.equals(getOriginalParameter().getSaveDirtyFiles())) {
				saveFile(wuiContext);
				setState(State.SAVING_FILES_REQUESTED);
			} else {
				setState(State.FINISHED);
			}
			break;

		// Reached on the event that follows the save request.
		case SAVING_FILES_REQUESTED:
			filesSaved(wuiContext);
			setState(State.FINISHED);
			break;

		case FINISHED:
			break;

		default:
			LOG.error("Unexpected event/state combination"); //$NON-NLS-1$
		}
	}

	private Set<String> getDirtyDocIds() {
		return _dirtyDocIds;
	}

	private String getMessageDoYouWantToSaveFiles() {
		return _messageDoYouWantToSaveFiles;
	}

	private String getOriginalCallerCommandId() {
		return _originalCallerCommandId;
	}

	private SaveDirtyFilesParameter getOriginalParameter() {
		return _originalParameter;
	}

	private State getState() {
		return _state;
	}

	/**
	 * The save request is tagged with this sequencer's own id, whereas filesSaved tags the
	 * original command with the parent's id.
	 */
	private void saveFile(IWuiContext wuiContext) {
		Map<String, Object> dataMap = new HashMap<>();
		dataMap.put(
				"additionalServerData", //$NON-NLS-1$
				AdditionalServerDataHelper.stringifySequencerId(getSequencerId()));
		dataMap.put(DOC_IDS, getDirtyDocIds());
		Object pendingParameter = wuiContext.getPendingPoolService().createActionParameter(
				"saveFile", dataMap); //$NON-NLS-1$
		PendingItemHolder pendingItemHolder = new PendingItemHolder(
				"saveFile", pendingParameter, new NullPreprocessor()); //$NON-NLS-1$
		String pendingId = wuiContext.getPendingPoolService().addPendingItem(
				pendingItemHolder);
		WuiExecutor executor = wuiContext.getWuiElementHolder().getElement(
				WuiExecutor.class);
		executor.execute(pendingId, ExecutorCallType.ACTION);
		wuiContext.createState(executor);
	}

	private void setState(State state) {
		_state = state;
	}

	/**
	 * The button order Yes, No, Cancel must stay in step with the keys 0, 1 and 2 in
	 * DoYouWantToSaveFilesPreprocessor.
	 */
	private void showDoYouWantToSaveFilesDialog(IWuiContext wuiContext) {
		PendingItemHolder pendingItemHolder = new PendingItemHolder(
				getOriginalCallerCommandId(), getOriginalParameter(),
				new DoYouWantToSaveFilesPreprocessor());
		String pendingId = wuiContext.getPendingPoolService().addPendingItem(
				pendingItemHolder);
		wuiContext.displayMessage(new WuiMessageDialogParam(pendingId,
				ExecutorCallType.ACTION, WuiMessageDialogParam.DialogType.INFO,
				DO_YOU_WANT_TO_SAVE_FILES_TITLE_VIEWABLE,
				getMessageDoYouWantToSaveFiles(),
				new String[] { WuiMessageDialogParam.YES_BUTTON_VIEWABLE,
						WuiMessageDialogParam.NO_BUTTON_VIEWABLE,
						WuiMessageDialogParam.CANCEL_BUTTON_VIEWABLE }));
	}
}
