/*
 * Holds at most one pending execution request, a pending id with its call type, and exposes it as
 * "executor" state. execute stages the request and rejects another until the state is read.
 * peekStateView builds the state and leaves the request in place. readStateView builds it and
 * clears the request, so execute may be called again. Both views return null when nothing is
 * staged.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.TemporaryContext;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.editor.wui.services.WuiException;
import org.brarimex.editor.wui.services.WuiState;

public class WuiExecutorImpl implements WuiExecutor {

	private static final String ELEMENT_NAME = "executor";

	@Override
	public void execute(String pendingId, ExecutorCallType callType) {
		// An empty pending id is rejected as well as null.
		if (StringUtils.isEmpty(pendingId) || callType == null) {
			throw new WuiException("Null parameter(s)");
		}
		ExecutorContext context = provideContext();
		if (context.pendingId != null) {
			throw new WuiException("Execution data already set, read state first");
		}
		context.pendingId = pendingId;
		context.callType = callType;
	}

	@Override
	public ExecutorCallType getCallType() {
		return provideContext().callType;
	}

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public String getPendingId() {
		return provideContext().pendingId;
	}

	@Override
	public WuiState peekStateView() {
		return createState(false);
	}

	@Override
	public WuiState readStateView() {
		return createState(true);
	}

	private WuiState createState(boolean read) {
		WuiStateImpl state = null;
		ExecutorContext context = provideContext();
		// The state is {requestType, pendingId}, using the same keys that updateMessageDialog puts
		// into dialog content.
		if (getPendingId() != null) {
			Map<String, Object> stateMap = new HashMap<String, Object>(2);
			stateMap.put("requestType", getCallType());
			stateMap.put("pendingId", getPendingId());
			state = new WuiStateImpl(getElementName(), stateMap);
			if (read) {
				context.clearContext();
			}
		}
		return state;
	}

	/**
	 * The context lives in the temporary context under the WuiExecutorImpl class key. It is
	 * created on first use, and any item under that key that is not an ExecutorContext is replaced
	 * by a fresh one.
	 */
	private ExecutorContext provideContext() {
		TemporaryContext tempContext = ContextHolder.getContext().getTemporaryContext();
		Object context = tempContext.getItem(WuiExecutorImpl.class);
		if (!(context instanceof ExecutorContext)) {
			context = new ExecutorContext();
			tempContext.setItem(WuiExecutorImpl.class, context);
		}
		return (ExecutorContext) context;
	}

	private class ExecutorContext {
		private ExecutorCallType callType;
		private String pendingId;

		private ExecutorContext() {
			clearContext();
		}

		private void clearContext() {
			pendingId = null;
			callType = null;
		}

	}
}
