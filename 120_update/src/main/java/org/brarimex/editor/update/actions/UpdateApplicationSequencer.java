/*
 * Drives an application update in two steps through a small state machine. The first accepted
 * event queues and runs a "closeApplication" action tagged with this sequencer's id and a flag to
 * skip quitting. The second re-queues the original update action with its original parameter, now
 * tagged with the parent sequencer id. Only "confirmUpdateApp" and "closeApplication" callers are
 * accepted, and which step runs depends only on the current state; after FINISHED, further events
 * do nothing. The id set through setSequencerId has to be in place before the first event, because
 * closeApplication reads it.
 */
package org.brarimex.editor.update.actions;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AdditionalServerDataHelper;
import org.brarimex.editor.actions.services.AbstractProgressActionParameter;
import org.brarimex.editor.actions.services.IWuiContext;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.actions.services.sequence.EventParameter;
import org.brarimex.editor.actions.services.sequence.Sequencer;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Update Application process sequencer: requests closing the Application in
 * Editor and then re-runs the original Update Application action.
 *
 */
public class UpdateApplicationSequencer implements Sequencer {

	/**
	 * Moves only forward: START to CLOSE_APPLICATION_REQUESTED to FINISHED.
	 */
	private enum State {
		CLOSE_APPLICATION_REQUESTED, FINISHED, START
	}

	private static final Logger LOG = LoggerFactory.getLogger(UpdateApplicationSequencer.class);

	private static final String SKIP_APPLICATION_QUITTING = "skipApplicationQuitting"; //$NON-NLS-1$

	/**
	 * Command id and parameter of the update action that is re-run once the application has been
	 * closed.
	 */
	private final String _originalCallerCommandId;

	private final AbstractProgressActionParameter _originalParameter;

	private final String _parentSequencerId;

	private String _sequencerId;

	private State _state;

	public UpdateApplicationSequencer(String originalCallerCommandId, AbstractProgressActionParameter originalParameter) {
		setState(State.START);

		_originalCallerCommandId = originalCallerCommandId;
		_originalParameter = originalParameter;

		// Read at construction, before confirmUpdateApplication overwrites the same parameter's
		// additional server data with this parent id.
		_parentSequencerId = AdditionalServerDataHelper.getSequencerId(originalParameter.getAdditionalServerData());
	}

	@Override
	public void event(String callerCommandId, IWuiContext sequencerContext, EventParameter eventParameter) {
		if ("confirmUpdateApp".equals(callerCommandId) //$NON-NLS-1$
				|| "closeApplication".equals(callerCommandId)) { //$NON-NLS-1$
			fsm(sequencerContext);
		} else {
			throw new IllegalArgumentException(String.format("Unsupported caller commandId: %s", callerCommandId)); //$NON-NLS-1$
		}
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
		return (getState() == State.FINISHED);
	}

	public void setSequencerId(String sequencerId) {
		_sequencerId = sequencerId;
	}

	/**
	 * The close action carries this sequencer's id, so its completion is routed back here as the
	 * next event.
	 */
	private void closeApplication(IWuiContext sequencerContext) {
		// close Application
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("additionalServerData", //$NON-NLS-1$
				AdditionalServerDataHelper.stringifySequencerId(getSequencerId()));
		dataMap.put(SKIP_APPLICATION_QUITTING, Boolean.TRUE);
		// The action is created and queued in the pending pool, then executed by its pending id
		// through the WuiExecutor.
		Object pendingParameter = sequencerContext.getPendingPoolService()
				.createActionParameter("closeApplication", dataMap); //$NON-NLS-1$
		String pendingId = sequencerContext.getPendingPoolService().addPendingItem(new PendingItemHolder(
				"closeApplication", pendingParameter, new NullPreprocessor())); //$NON-NLS-1$

		final WuiExecutor executor = sequencerContext.getWuiElementHolder()
				.getElement(WuiExecutor.class);
		executor.execute(pendingId, ExecutorCallType.ACTION);

		sequencerContext.createState(executor);
	}

	/**
	 * Mutates the original parameter in place, replacing its additional server data with the
	 * parent sequencer id, then queues and executes the original command with it.
	 */
	private void confirmUpdateApplication(IWuiContext sequencerContext) {
		// update Application
		getOriginalParameter().setAdditionalServerData(AdditionalServerDataHelper.stringifySequencerId(getParentSequencerId()));

		PendingItemHolder pendingItem = new PendingItemHolder(getOriginalCallerCommandId(), getOriginalParameter(),
				new NullPreprocessor());
		String pendingId = sequencerContext.getPendingPoolService().addPendingItem(pendingItem);

		final WuiExecutor executor = sequencerContext.getWuiElementHolder()
				.getElement(WuiExecutor.class);
		executor.execute(pendingId, ExecutorCallType.ACTION);

		sequencerContext.createState(executor);
	}

	private void fsm(IWuiContext sequencerContext) {
		switch (getState()) {
		case START:
			closeApplication(sequencerContext);
			setState(State.CLOSE_APPLICATION_REQUESTED);
			break;
		case CLOSE_APPLICATION_REQUESTED:
			confirmUpdateApplication(sequencerContext);
			setState(State.FINISHED);
			break;
		case FINISHED:
			// ignore, we've finished already
			break;
		// All three states have cases, so this branch is reached only if a state is added without
		// a case.
		default:
			LOG.error("Unexpected event/state combination"); //$NON-NLS-1$
		}
	}

	private String getOriginalCallerCommandId() {
		return _originalCallerCommandId;
	}

	private AbstractProgressActionParameter getOriginalParameter() {
		return _originalParameter;
	}

	private State getState() {
		return _state;
	}

	private void setState(State state) {
		_state = state;
	}
}
