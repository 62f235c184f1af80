/*
 * Extends ThreadPoolExecutor with a name, a thread map and optional ThreadLocalConfigurator hooks.
 * execute notifies the configurator on the submitting thread. beforeExecute records which worker
 * thread runs which task and calls the before hook, and afterExecute removes that entry and calls
 * the after hook. newTaskFor wraps named callables and runnables in CustomizedRunnableFuture, so
 * the name survives the FutureTask wrapping that submit does and reaches beforeExecute.
 */
package org.brarimex.editor.concurrent.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.brarimex.editor.concurrent.CustomizedCallable;
import org.brarimex.editor.concurrent.CustomizedRunnable;
import org.brarimex.editor.concurrent.ThreadLocalConfigurator;
import org.brarimex.editor.concurrent.ThreadPool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThreadPoolImpl extends ThreadPoolExecutor implements ThreadPool {

	public static final TimeUnit TIME_UNIT_MINUTES = TimeUnit.MINUTES;
	private static final Logger LOG = LoggerFactory.getLogger(ThreadPoolImpl.class);

	private final String _name;
	/**
	 * Volatile so that a configurator set on one thread becomes visible to worker threads; null
	 * means no hooks run.
	 */
	private volatile ThreadLocalConfigurator _threadLocalConfigurator;
	/**
	 * Concurrent map because workers add and remove entries in parallel; it is keyed by the task
	 * object, one entry per running task.
	 */
	private Map<Runnable, ThreadInfo> _threadMap;

	public ThreadPoolImpl(int corePoolSize, int maximumPoolSize, long keepAliveTime, BlockingQueue<Runnable> workQueue,
			ThreadFactory threadFactory, RejectedExecutionHandler handler, String name) {

		// Keep-alive time is always interpreted in minutes, whatever the caller meant.
		super(corePoolSize, maximumPoolSize, keepAliveTime, TIME_UNIT_MINUTES, workQueue, threadFactory, handler);
		_name = name;
		_threadMap = new ConcurrentHashMap<Runnable, ThreadInfo>();
	}

	@Override
	public void execute(Runnable command) {
		// submit and invokeAll also pass through here after newTaskFor, so the hook sees the
		// wrapped task. If super.execute then rejects the task, taskSubmitted has already run and
		// no after hook follows.
		if (getThreadLocalConfiguratorInternal() != null) {
			getThreadLocalConfiguratorInternal().taskSubmitted(command);
		}
		super.execute(command);
	}

	public String getName() {
		return _name;
	}

	public Map<Runnable, ThreadInfo> getThreadInfo() {
		// Returns a copy so that callers iterate a stable snapshot while workers keep changing the
		// live map.
		return new HashMap<Runnable, ThreadInfo>(getThreadMap());
	}

	public ThreadLocalConfigurator getThreadLocalConfigurator() {
		return getThreadLocalConfiguratorInternal();
	}

	public void setThreadLocalConfigurator(ThreadLocalConfigurator threadLocalConfigurator) {
		setThreadLocalConfiguratorInternal(threadLocalConfigurator);
	}

	private ThreadLocalConfigurator getThreadLocalConfiguratorInternal() {
		return _threadLocalConfigurator;
	}

	private Map<Runnable, ThreadInfo> getThreadMap() {
		return _threadMap;
	}

	private void setThreadLocalConfiguratorInternal(ThreadLocalConfigurator threadLocalConfigurator) {
		_threadLocalConfigurator = threadLocalConfigurator;
	}

	protected void afterExecute(Runnable r, Throwable t) {
		super.afterExecute(r, t);

		// The same object given to beforeExecute arrives here, so removing by key matches the
		// entry put there.
		if (r != null) {
			ThreadInfo removed = getThreadMap().remove(r);
			// A missing entry is only logged and does not stop the after hook.
			if (removed == null) {
				if (LOG.isWarnEnabled()) {
					LOG.warn("No runnable found in thread map."); //$NON-NLS-1$
				}
			}
		}

		// t is the exception thrown by the task, or null. Tasks created by submit catch their own
		// exceptions inside FutureTask, so for them t is null here.
		if (getThreadLocalConfiguratorInternal() != null) {
			getThreadLocalConfiguratorInternal().afterTaskExecution(r, t);
		}
	}

	protected void beforeExecute(Thread t, Runnable r) {
		// A task name is found only when the executed object is a CustomizedRunnable, which
		// newTaskFor ensures for named tasks given to submit. Other tasks are recorded with a null
		// name.
		if (r != null && t != null) {
			String taskName = r instanceof CustomizedRunnable ? ((CustomizedRunnable) r).getName() : null;
			getThreadMap().put(r, new ThreadInfo(taskName, t.getName()));
		}
		if (getThreadLocalConfiguratorInternal() != null) {
			getThreadLocalConfiguratorInternal().beforeTaskExecution(t, r);
		}
		// The superclass step runs after the entry is recorded and the before hook has run.
		super.beforeExecute(t, r);
	}

	/**
	 * Wraps a named callable so that the created task keeps its name.
	 *
	 * @see CustomizedCallable
	 * @see CustomizedRunnable
	 */
	@Override
	protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
		RunnableFuture<T> wrappie = super.newTaskFor(callable);
		RunnableFuture<T> runnableTask;
		// The wrapper only adds a name; result handling stays in the FutureTask built by super,
		// and unnamed callables get that FutureTask unchanged.
		if (callable instanceof CustomizedCallable) {
			runnableTask = new CustomizedRunnableFuture<T>(wrappie, ((CustomizedCallable<T>) callable).getName());
		} else {
			runnableTask = wrappie;
		}
		return runnableTask;
	}

	/**
	 * Wraps a named runnable so that the created task keeps its name.
	 *
	 * @see CustomizedCallable
	 * @see CustomizedRunnable
	 */
	@Override
	protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
		RunnableFuture<T> wrappie = super.newTaskFor(runnable, value);
		RunnableFuture<T> runnableTask;
		// For example, submit with a runnable named save yields a CustomizedRunnableFuture named
		// save, which beforeExecute records against the worker thread.
		if (runnable instanceof CustomizedRunnable) {
			runnableTask = new CustomizedRunnableFuture<T>(wrappie, ((CustomizedRunnable) runnable).getName());
		} else {
			runnableTask = wrappie;
		}
		return runnableTask;
	}

}
