/*
 * Holds a task's Future, which stays null until ParallelExecutor.start submits the task.
 */
package org.brarimex.editor.thread;

import java.util.concurrent.Future;

public class TaskCompletionData {

	private Future<?> _taskFuture;

	public TaskCompletionData() {
	}

	public Future<?> getTaskFuture() {
		return _taskFuture;
	}

	public void setTaskFuture(Future<?> taskFuture) {
		_taskFuture = taskFuture;
	}
}
