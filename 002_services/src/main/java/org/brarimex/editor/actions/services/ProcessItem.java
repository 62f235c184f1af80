/*
 * Holds one running process's state. Its status starts IN_PROGRESS and becomes FINISHED through
 * endProcess or setException, and it may carry an error and a queue of JsFunction objects.
 * Producers append functions with addJsFunction(s), while a consumer repeatedly calls
 * getJsFunctions, which may block up to a timeout until the first function arrives. Status and
 * exception access is synchronized on the instance, while the buffer relies on LinkedBlockingQueue
 * for its thread safety. The remaining flags and attributes are plain unsynchronized fields.
 */
package org.brarimex.editor.actions.services;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.brarimex.editor.commons.process.DefaultProcessStatusNotifier;
import org.brarimex.editor.commons.process.ProcessStatusNotifier;
import org.brarimex.editor.commons.scripts.JsFunction;
import org.brarimex.editor.commons.services.ViewableException;
import org.brarimex.editor.wui.services.JsDispatcherType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessItem {

	private final static Logger LOG = LoggerFactory.getLogger(ProcessItem.class);

	private boolean _continueInBackgroundAvailable;

	private ViewableException _exception;

	/**
	 * Stored and returned as given, without copying.
	 */
	private List<String> _executionAttributes;

	/**
	 * Created without a capacity bound, so adding never blocks or fails for lack of space.
	 */
	private final BlockingQueue<JsFunction> _functionBuffer;

	private JsDispatcherType _jsDispatcherType;

	private final ProcessStatusNotifier _processStatusNotifier;

	private boolean _queueSupported;

	private ProcessItemStatus _status = null;

	public ProcessItem() {
		this(null);
	}

	/**
	 * A null notifier is replaced by a DefaultProcessStatusNotifier, so getProcessStatusNotifier
	 * never returns null.
	 */
	public ProcessItem(ProcessStatusNotifier processStatusNotifier) {
		if (processStatusNotifier == null) {
			processStatusNotifier = new DefaultProcessStatusNotifier();
		}
		setStatus(ProcessItemStatus.IN_PROGRESS);
		_processStatusNotifier = processStatusNotifier;
		_functionBuffer = new LinkedBlockingQueue<JsFunction>();
	}

	/**
	 * The queue rejects a null function with NullPointerException.
	 */
	public void addJsFunction(JsFunction function) {
		getFunctionBufferInternal().add(function);
	}

	public void addJsFunctions(Collection<JsFunction> functions) {
		getFunctionBufferInternal().addAll(functions);
	}

	/**
	 * Only changes status; buffered functions stay queued and can still be drained afterwards.
	 */
	public synchronized void endProcess() {
		setStatus(ProcessItemStatus.FINISHED);
	}

	public synchronized ViewableException getException() {
		return _exception;
	}

	public List<String> getExecutionAttributes() {
		return _executionAttributes;
	}

	public JsDispatcherType getJsDispatcherType() {
		return _jsDispatcherType;
	}

	/**
	 * Returns every buffered function at once when the buffer is non-empty, the process is
	 * FINISHED, or awaitingTime is 0. Otherwise it waits up to awaitingTime milliseconds for one
	 * function, then drains whatever else arrived. Example: empty buffer, IN_PROGRESS,
	 * awaitingTime 500 blocks up to 500 ms and yields an empty list on timeout. A negative
	 * awaitingTime makes poll return at once.
	 */
	public List<JsFunction> getJsFunctions(long awaitingTime) {
		// A size snapshot used only as the initial list capacity; drainTo may take more items
		// added meanwhile.
		int size = getFunctionBufferInternal().size();
		List<JsFunction> functions;
		if ((size > 0) || (getStatus() == ProcessItemStatus.FINISHED)
				|| (awaitingTime == 0)) {
			functions = new ArrayList<JsFunction>(size);
			getFunctionBufferInternal().drainTo(functions);
		} else {
			// nothing buffered yet: wait for the first function, then take the rest
			functions = new ArrayList<JsFunction>(1);
			JsFunction f = null;
			try {
				f = getFunctionBufferInternal().poll(awaitingTime,
						TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				// An interrupt is logged and not rethrown; the thread's interrupt flag stays
				// cleared and the caller gets an empty list.
				LOG.error(e.getMessage(), e);
			}
			if (f != null) {
				functions.add(f);
				if (!getFunctionBufferInternal().isEmpty()) {
					getFunctionBufferInternal().drainTo(functions);
				}
			}
		}
		return functions;
	}

	public ProcessStatusNotifier getProcessStatusNotifier() {
		return _processStatusNotifier;
	}

	public synchronized ProcessItemStatus getStatus() {
		return _status;
	}

	public boolean isContinueInBackgroundAvailable() {
		return _continueInBackgroundAvailable;
	}

	public boolean isQueueSupported() {
		return _queueSupported;
	}

	public void setContinueInBackgroundAvailable(
			boolean continueInBackgroundAvailable) {
		_continueInBackgroundAvailable = continueInBackgroundAvailable;
	}

	/**
	 * Stores the error and then marks the process FINISHED while holding the instance lock, so a
	 * thread that sees FINISHED from this call also sees the exception.
	 */
	public synchronized void setException(ViewableException e) {
		_exception = e;
		endProcess();
	}

	public void setExecutionAttributes(List<String> executionAttributes) {
		_executionAttributes = executionAttributes;
	}

	public void setJsDispatcherType(JsDispatcherType jsDispatcherType) {
		_jsDispatcherType = jsDispatcherType;
	}

	public void setQueueSupported(boolean queueSupported) {
		_queueSupported = queueSupported;
	}

	private BlockingQueue<JsFunction> getFunctionBufferInternal() {
		return _functionBuffer;
	}

	/**
	 * Synchronized so status writes share the monitor used by getStatus.
	 */
	private synchronized void setStatus(ProcessItemStatus status) {
		_status = status;
	}
}
