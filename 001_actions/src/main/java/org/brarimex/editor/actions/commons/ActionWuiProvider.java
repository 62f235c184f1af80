/*
 * Adapts an AbstractWuiAction to the WuiProvider type by passing each call, with its arguments
 * unchanged, to the action given at construction. The provider keeps no state beyond that
 * reference, so state creation, id reservation, flushing, waiting and the service lookups all act
 * on the action and return whatever it returns.
 */
package org.brarimex.editor.actions.commons;

import java.util.List;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.PendingPoolService;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.wui.services.InitDialogDataCollector;
import org.brarimex.editor.wui.services.NonlinearQueue;
import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.editor.wui.services.WuiElementHolder;

public class ActionWuiProvider extends WuiProvider {

	private AbstractWuiAction _action;

	/**
	 * The action is stored once and never replaced; a null action makes every later call throw
	 * NullPointerException.
	 */
	public ActionWuiProvider(AbstractWuiAction action) {
		setAction(action);
	}

	@Override
	public void createState(WuiElement wuiElement) {
		getAction().createState(wuiElement);

	}

	// Methods to create state for wuiElement

	@Override
	public void createState(WuiElement wuiElement, boolean notify, long dependency) {
		// The overloads differ in argument order (dependency last here, reservedStateId second in
		// the next one), and each passes its arguments to the action's matching overload in the
		// same order.
		getAction().createState(wuiElement, notify, dependency);
	}

	@Override
	public void createState(WuiElement wuiElement, long reservedStateId, boolean notify) {
		getAction().createState(wuiElement, reservedStateId, notify);
	}

	@Override
	public void createStates(List<WuiElement> elements) {
		getAction().createStates(elements);
	}

	@Override
	public void createStates(WuiElement... elements) {
		getAction().createStates(elements);
	}

	@Override
	public long createTrackedState(WuiElement wuiElement, long dependency) {
		return getAction().createTrackedState(wuiElement, dependency);
	}

	public void flush(ProgressActionData actionData) {
		getAction().flush(actionData);

	}

	@Override
	public InitDialogDataCollector getInitDialogDataCollector() {
		return getAction().getInitDialogDataCollector();
	}

	@Override
	public NonlinearQueue getNonlinearQueue() {
		return getAction().getNonlinearQueue();
	}

	@Override
	public PendingPoolService getPendingPoolService() {
		return getAction().getPendingPoolService();
	}

	@Override
	public WuiElementHolder getWuiElementHolder() {
		return getAction().getWuiElementHolder();
	}

	@Override
	public long reserveId() {
		return getAction().reserveId();
	}

	public void waitForExecution(long id, ProcessMonitor monitor) {
		getAction().waitForExecution(id, monitor);
	}

	/**
	 * Every forwarding method goes through this accessor, so changing where the action comes from
	 * needs only this method.
	 */
	private AbstractWuiAction getAction() {
		return _action;
	}

	private void setAction(AbstractWuiAction action) {
		_action = action;
	}

}
