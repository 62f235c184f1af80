/*
 * Handles a periodic tick by running each registered timeable action whose period has elapsed.
 * Last-run timestamps live in the temporary context, keyed by command id, so they carry over
 * between ticks. A due action supplies a parameter, which is queued as a pending item, and the WUI
 * executor is given that item's id as an action call. The services holder arrives through the
 * add/remove callbacks and is read under the controller's lock.
 */
package org.brarimex.editor.actions.timer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.actions.services.TimeableAction;
import org.brarimex.editor.actions.services.TimeableActionServicesHolder;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.TemporaryContext;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiExecutor;

public class TickController extends AbstractWuiController {

	public static final String PARAM_IS_NULL = "Method provideParam() for action with commandId \"%s\" retrieves null, but it shoudn't.";

	private TimeableActionServicesHolder _timeableActionServicesHolder;

	@Override
	public Class<?> getParameterClass() {
		return TickParameter.class;
	}

	private void executeTimeableAction(WuiExecutor wuiExecutor,
			TimeableAction timeableAction, boolean desktop) {
		String timeableCommandId = timeableAction.getActionCommandId();
		// A null parameter throws, which also ends the loop in internalHandle, so actions after
		// this one are not run on this tick.
		Object pendingParameter = timeableAction.provideParam(desktop);
		if (pendingParameter == null) {
			throw new ControllerServiceException(String.format(PARAM_IS_NULL,
					timeableCommandId), false);
		}
		// The executor refers to the queued parameter only by the id the pending pool returns.
		String pendingId = getPendingPoolService().addPendingItem(
				new PendingItemHolder(timeableCommandId, pendingParameter,
						new NullPreprocessor()));
		wuiExecutor.execute(pendingId, ExecutorCallType.ACTION);
		createState(wuiExecutor);
	}

	private TemporaryContext getTempContext() {
		return ContextHolder.getContext().getTemporaryContext();
	}

	private Map<String, Long> getTickPeriodDatas() {
		TemporaryContext temp = getTempContext();
		TickPeriodRegistryData data;
		// Keyed by the controller class; a missing or foreign item is replaced by an empty
		// registry.
		Object item = temp.getItem(TickController.class);
		if (item != null && item instanceof TickPeriodRegistryData) {

			data = (TickPeriodRegistryData) item;
		} else {
			data = new TickPeriodRegistryData();
			temp.setItem(TickController.class, data);
		}
		return data.getTickPeriods();
	}

	private synchronized TimeableActionServicesHolder getTimeableActionServicesHolder() {
		return _timeableActionServicesHolder;
	}

	private synchronized void setTimeableActionServicesHolder(
			TimeableActionServicesHolder timeableActionServicesHolder) {
		_timeableActionServicesHolder = timeableActionServicesHolder;
	}

	protected void addTimeableActionServicesHolder(
			TimeableActionServicesHolder timeableActionServicesHolder) {
		setTimeableActionServicesHolder(timeableActionServicesHolder);
	}

	@Override
	protected ModelAndView internalHandle(Object parameter) {
		TickParameter param = (TickParameter) parameter;
		WuiExecutor wuiExecutor = getWuiElementHolder()
				.getElement(WuiExecutor.class);
		Set<TimeableAction> timeableActions = getTimeableActionServicesHolder()
				.getServices();
		for (TimeableAction timeableAction : timeableActions) {
			long syncPeriod = timeableAction.provideExecutionPeriod();
			// A period of zero or less keeps the action out of tick scheduling.
			if (syncPeriod > 0) {
				long currentTime = System.currentTimeMillis();
				String timeableCommandId = timeableAction.getActionCommandId();
				Long lastTickTimestamp = getTickPeriodDatas().get(
						timeableCommandId);
				// Runs on the first tick, or once strictly more than the period has passed: with
				// period 5000 and last run at 10000, a tick at 15000 skips and one at 15001 runs.
				if (lastTickTimestamp == null
						|| lastTickTimestamp + syncPeriod < currentTime) {
					// Recorded before running, so an action that throws still waits a full period.
					getTickPeriodDatas().put(timeableCommandId, currentTime);
					executeTimeableAction(wuiExecutor, timeableAction,
							param.isDesktop());
				}
			}
		}
		return new ModelAndView(new HashMap<String, Object>(),
				"simpleWuiView");

	}

	protected void removeTimeableActionServicesHolder(
			TimeableActionServicesHolder timeableActionServicesHolder) {
		// Clears the field only for the current holder, so unbinding a replaced holder keeps the
		// newer one.
		if (timeableActionServicesHolder
				.equals(getTimeableActionServicesHolder())) {
			setTimeableActionServicesHolder(null);
		}
	}
}
