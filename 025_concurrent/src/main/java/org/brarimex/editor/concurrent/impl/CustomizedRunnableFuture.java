/*
 * Decorates a RunnableFuture with a task name and delegates every Future and Runnable call to the
 * wrapped instance. ThreadPoolImpl.newTaskFor returns it for named callables and runnables. The
 * object that reaches beforeExecute is then a CustomizedRunnable, so its name can be recorded in
 * the pool's thread map. Cancellation, results and completion state all stay in the wrapped
 * future.
 */
package org.brarimex.editor.concurrent.impl;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.brarimex.editor.concurrent.CustomizedRunnable;

public class CustomizedRunnableFuture<V> implements RunnableFuture<V>, CustomizedRunnable {

	private String _name;
	private RunnableFuture<V> _wrappie;

	public CustomizedRunnableFuture(RunnableFuture<V> wrappie, String name) {
		_wrappie = wrappie;
		_name = name;
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		return getWrappie().cancel(mayInterruptIfRunning);
	}

	@Override
	public V get() throws InterruptedException, ExecutionException {
		return getWrappie().get();
	}

	@Override
	public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		return getWrappie().get(timeout, unit);
	}

	public String getName() {
		return _name;
	}

	@Override
	public boolean isCancelled() {
		return getWrappie().isCancelled();
	}

	@Override
	public boolean isDone() {
		return getWrappie().isDone();
	}

	@Override
	public void run() {
		// Running the wrapper runs the wrapped future, which stores the result or exception that
		// get later returns.
		getWrappie().run();
	}

	private RunnableFuture<V> getWrappie() {
		return _wrappie;
	}

}
