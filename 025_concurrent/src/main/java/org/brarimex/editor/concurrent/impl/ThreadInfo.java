/*
 * Pairs a task name with the name of the worker thread running it, as recorded by
 * ThreadPoolImpl.beforeExecute; the task name is null for unnamed tasks.
 */
package org.brarimex.editor.concurrent.impl;

public class ThreadInfo {

	private String _taskName;
	private String _threadName;

	public ThreadInfo(String taskName, String threadName) {
		super();
		this._taskName = taskName;
		this._threadName = threadName;
	}

	public String getTaskName() {
		return _taskName;
	}

	public String getThreadName() {
		return _threadName;
	}

}
