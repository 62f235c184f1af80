/*
 * Closes the open project and then the application as a three-state machine that moves one step
 * per event. The first event issues a closeProject action whose additional server data carries
 * this sequencer's id. The next event re-issues the original caller command with its original
 * parameter, now carrying the parent sequencer id read from that parameter at construction. Later
 * events do nothing. Each step goes through the pending pool and the WuiExecutor, and createState
 * records the executor on the context.
 */
package org.brarimex.editor.project.application;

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

public class CloseApplicationSequencer implements Sequencer {

	private static enum State {
		FINISHED, PROJECT_CLOSE_REQUESTED, START
	};

	private static final Logger LOG = LoggerFactory.getLogger(CloseApplicationSequencer.class);

	private final String _openedMlProjectId;
	private final String _originalCallerCommandId;
	private final AbstractProgressActionParameter _originalParameter;
	private final String _parentSequencerId;
	/**
	 * Set from outside after construction. It must be set before the first event, because
	 * closeProject writes it into the request's additional server data.
	 */
	private String _sequencerId;

	private State _state;

	public CloseApplicationSequencer(String originalCallerCommandId, AbstractProgressActionParameter originalParameter,
			String openedMlProjectId) {
		setState(State.START);
		_originalCallerCommandId = originalCallerCommandId;
		_originalParameter = originalParameter;
		// Read here, before closeApplication overwrites the same parameter's additional server
		// data, so the parent id is kept.
		_parentSequencerId = AdditionalServerDataHelper.getSequencerId(originalParameter.getAdditionalServerData());
		_openedMlProjectId = openedMlProjectId;
	}

	public void event(String callerCommandId, IWuiContext sequencerContext, EventParameter eventParameter) {

		// Both caller ids advance the machine the same way: which command sent the event is not
		// checked against the state, and the event parameter is not used.
		if ("closeApplication".equals(callerCommandId) || "closeProject".equals(callerCommandId)) {
			fsm(sequencerContext);
		} else {
			throw new IllegalArgumentException(String.format("Unsupported caller commandId: %s", callerCommandId));
		}
	}

	public String getParentSequencerId() {
		return _parentSequencerId;
	}

	public String getSequencerId() {
		return _sequencerId;
	}

	public boolean isFinished() {
		return getState() == State.FINISHED;
	}

	public void setSequencerId(String sequencerId) {
		_sequencerId = sequencerId;
	}

	private void closeApplication(IWuiContext sequencerContext) {

		// Rewrites the caller's parameter object in place, replacing its additional server data
		// with the parent sequencer id, and hands that same object back to the original command.
		getOriginalParameter().setAdditionalServerData(AdditionalServerDataHelper.stringifySequencerId(getParentSequencerId()));
		PendingItemHolder pendingItem = new PendingItemHolder(getOriginalCallerCommandId(), getOriginalParameter(), new NullPreprocessor());

		String pendingId = sequencerContext.getPendingPoolService().addPendingItem(pendingItem);

		WuiExecutor executor = sequencerContext.getWuiElementHolder().getElement(WuiExecutor.class);

		executor.execute(pendingId, ExecutorCallType.ACTION);

		sequencerContext.createState(executor);
	}

	private void closeProject(IWuiContext sequencerContext) {

		Map<String, Object> dataMap = new HashMap<>();

		dataMap.put("mlProjectId", getOpenedMlProjectId());
		dataMap.put("additionalServerData", AdditionalServerDataHelper.stringifySequencerId(getSequencerId()));

		Object pendingParameter = sequencerContext.getPendingPoolService().createActionParameter("closeProject", dataMap);
		String pendingId = sequencerContext.getPendingPoolService().addPendingItem(
				new PendingItemHolder("closeProject", pendingParameter, new NullPreprocessor()));

		WuiExecutor executor = sequencerContext.getWuiElementHolder().getElement(WuiExecutor.class);

		executor.execute(pendingId, ExecutorCallType.ACTION);

		sequencerContext.createState(executor);
	}

	private void fsm(IWuiContext sequencerContext) {

		switch (getState()) {
		case START:
			closeProject(sequencerContext);
			setState(State.PROJECT_CLOSE_REQUESTED);
			break;
		case PROJECT_CLOSE_REQUESTED:
			closeApplication(sequencerContext);
			setState(State.FINISHED);
			break;
		// Events after the application close was requested are ignored, so isFinished stays true.
		case FINISHED:
			break;
		default:
			LOG.error("Unexpected event/state combination");
		}
	}

	private String getOpenedMlProjectId() {
		return _openedMlProjectId;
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
