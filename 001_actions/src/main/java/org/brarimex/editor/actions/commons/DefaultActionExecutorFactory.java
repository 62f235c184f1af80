/*
 * An eagerly built singleton that hands out two executors: a PooledActionExecutor for immediate
 * work and one QueuedActionExecutor. The QueuedActionExecutor also serves as the afterward
 * executor, so tasks registered through getAfterwardActionExecutor go to the same queued instance.
 */
package org.brarimex.editor.actions.commons;

import org.brarimex.editor.actions.taskexecutor.PooledActionExecutor;
import org.brarimex.editor.actions.taskexecutor.QueuedActionExecutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultActionExecutorFactory implements ActionExecutorFactory {

	private static final DefaultActionExecutorFactory instance = new DefaultActionExecutorFactory();

	/**
	 * Static fields are initialized in textual order, so LOG is still null while the constructor
	 * builds the instance; the constructor must not log.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(DefaultActionExecutorFactory.class);

	public static DefaultActionExecutorFactory getInstance() {
		return instance;
	}

	private final AfterwardActionExecutor _afterwardActionExecutor;

	private final ActionExecutor _immediateExecutor = new PooledActionExecutor();

	private final ActionExecutor _queuedExecutor;

	private DefaultActionExecutorFactory() {
		QueuedActionExecutor queuedActionExecutor = new QueuedActionExecutor();
		_queuedExecutor = queuedActionExecutor;
		_afterwardActionExecutor = queuedActionExecutor;
	}

	@Override
	public AfterwardActionExecutor getAfterwardActionExecutor() {
		return _afterwardActionExecutor;
	}

	@Override
	public ActionExecutor getExecutor(ActionExecutorType executorType) {

		ActionExecutor executor = null;

		// A null executorType throws NullPointerException at the switch; any enum value other than
		// the two handled falls back to the immediate executor and logs a warning.
		switch (executorType) {
		case IMMEDIATE:
			executor = getImmediateExecutor();
			break;
		case QUEUED:
			executor = getQueuedExecutor();
			break;
		default:
			LOG.warn("Returning imeddiate executor. Unhandled executorType requested: {}", executorType);
			executor = getImmediateExecutor();
			break;
		}

		return executor;
	}

	private ActionExecutor getImmediateExecutor() {
		return _immediateExecutor;
	}

	private ActionExecutor getQueuedExecutor() {
		return _queuedExecutor;
	}

}
