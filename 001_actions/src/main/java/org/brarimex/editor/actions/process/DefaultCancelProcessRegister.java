/*
 * Records a one-way cancel request and runs the onCancel of each registered listener once a
 * request exists, whether the listener registers before or after it. Listeners wait in a
 * concurrent queue. Notification drains that queue under a lock, so each registration runs at most
 * once, and an exception from one listener is logged without stopping the rest.
 */
package org.brarimex.editor.actions.process;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.brarimex.editor.commons.process.CancelListener;
import org.brarimex.editor.commons.process.CancelProcessRegister;
import org.brarimex.editor.commons.process.ProcessCanceler;

/**
 * Implementation of {@link CancelProcessRegister} <br>
 * <li>Notify right now if was cancelled
 */
public class DefaultCancelProcessRegister implements CancelProcessRegister, ProcessCanceler {

	private static final Log LOG = LogFactory.getLog(DefaultCancelProcessRegister.class);

	private final Queue<CancelListener> _cancelListeners;

	/**
	 * Volatile so a request set on one thread is seen by readers on others; after construction it
	 * only moves from false to true.
	 */
	private volatile boolean _requestedCancel;

	private final Object syncObject = new Object();

	protected DefaultCancelProcessRegister() {
		this._cancelListeners = new ConcurrentLinkedQueue<CancelListener>();
		setRequestedCancel(false);
	}

	public boolean isRequestedCancel() {
		return _requestedCancel;
	}

	public void registerCancelListener(CancelListener cancelListener) {
		getCancelListeners().add(cancelListener);
		// Checking right after adding means a listener registered after cancellation runs at once
		// on the caller's thread.
		notifyIfRequestedCancel();
	}

	public void requestCancel() {
		if (!isRequestedCancel()) {
			setRequestedCancel(true);
			notifyIfRequestedCancel();
		}
	}

	private Queue<CancelListener> getCancelListeners() {
		return _cancelListeners;
	}

	private void notifyIfRequestedCancel() {
		// The lock stops two draining threads from racing between isEmpty and poll, so poll never
		// hands back an already-taken listener.
		synchronized (syncObject) {
			if (isRequestedCancel()) {
				while (!getCancelListeners().isEmpty()) {
					try {
						getCancelListeners().poll().onCancel();
					} catch (Exception e) {
						LOG.error(e, e);
					}
				}
			}
		}
	}

	private void setRequestedCancel(boolean requestedCancel) {
		this._requestedCancel = requestedCancel;
	}
}
