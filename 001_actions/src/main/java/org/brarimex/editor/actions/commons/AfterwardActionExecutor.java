package org.brarimex.editor.actions.commons;

import org.brarimex.editor.commons.process.ProcessStatusNotifier;

public interface AfterwardActionExecutor {

	/**
	 * Reports how many tasks are waiting to run.
	 */
	int getWaitingQueueSize();

	boolean hasQueuedTasks();

	/**
	 * Registers a new task.
	 *
	 * @param notifier
	 *            process to register
	 */
	void registerNewTask(ProcessStatusNotifier notifier);

}
