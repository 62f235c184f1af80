/*
 * Hooks called on the submitting thread when a task is submitted, and on the worker thread before
 * and after the task runs.
 */
package org.brarimex.editor.concurrent;

public interface ThreadLocalConfigurator {

	void afterTaskExecution(Runnable runnable, Throwable throwable);

	void beforeTaskExecution(Thread thread, Runnable runnable);

	void taskSubmitted(Runnable runnable);

}
