/*
 * Runs progress-bar operations either directly on the caller's thread or, after a delayed start,
 * in order on a worker thread. startDelayed or startNormal must be called first; updateProgressbar
 * then runs or queues each update, and closeProgressbar ends everything. The delayed start queues
 * a 300 ms pause before the opening operation, and the worker polls the queue every 30 ms until
 * the bar is closed. All operations run while holding one shared lock object, so an update never
 * runs after the close operation. calculateNeededProgressUpdates lets callers pad out a dialog
 * that would otherwise close too quickly.
 */
package org.brarimex.editor.actions.progressbar;

import static java.lang.System.currentTimeMillis;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProgressBarExecutionQueue {

	/**
	 * Milliseconds the delayed start sleeps before recording the shown time and running the
	 * opening operation.
	 */
	public static final int DIALOG_DELAY = 300;

	private static final int EXECUTION_PERIOD = 30;

	/**
	 * Milliseconds one extra update is assumed to take; this is the divisor in
	 * calculateNeededProgressUpdates.
	 */
	private static final int EXTRA_EXECUTION_PERIOD = 100;

	private static final Logger LOG = LoggerFactory.getLogger(ProgressBarExecutionQueue.class);

	/**
	 * Milliseconds the dialog should stay visible once it is shown.
	 */
	private static final int MIN_SHOWN_TIME = 1000;

	private boolean _closed;

	private long _dialogShownTime;

	private boolean _opened;

	private ConcurrentLinkedQueue<ProgressbarOperation> _pendingOperations;

	/**
	 * Lock shared by close, update and the worker thread, so that operations never run at the same
	 * time.
	 */
	private Object _synchObject;

	/**
	 * Chooses whether updates are queued for the worker thread or executed directly.
	 */
	private boolean _useQueue;

	public ProgressBarExecutionQueue() {
		setClosed(false);
		setOpened(false);
		setSynchObject(new Object());
		setUseQueue(false);

		if (LOG.isDebugEnabled()) {
			LOG.debug("Created {}", getThis());
		}
	}

	public int calculateNeededProgressUpdates() {
		// A bar that was never opened needs no padding updates.
		if (!isOpened()) {
			return 0;
		}

		long currentTimeMillis = currentTimeMillis();
		if (LOG.isTraceEnabled()) {
			LOG.trace("shown: {}, current: {}", getDialogShownTime(), currentTimeMillis);
		}

		// number of extra updates needed so the dialog stays visible for at least the minimum time
		int neededUpdates = (int) ((getDialogShownTime() + MIN_SHOWN_TIME - currentTimeMillis) / EXTRA_EXECUTION_PERIOD);

		LOG.trace("Needed updates: {}", neededUpdates);

		if (neededUpdates < 0) {
			neededUpdates = 0;
		}
		return neededUpdates;
	}

	public void closeProgressbar(ProgressbarOperation operation) {
		synchronized (getSynchObject()) {

			if (LOG.isTraceEnabled()) {
				LOG.trace("about to CLOSE progressbar, instance: {}", getThis());
			}

			// The closed flag is set before the close operation runs, so the worker loop stops and
			// later updates are rejected.
			setClosed(true);

			if (!isQueueEmpty()) {
				// queue might be non empty only when we use it
				getPendingOperations().clear();
				setPendingOperations(null);
			}

			// The close operation runs under the same lock, so no queued operation can run at the
			// same time or after it.
			operation.execute();
		}
		if (LOG.isTraceEnabled()) {
			LOG.trace("closed progressbar: {}", isClosed());
		}
	}

	public void startDelayed(ProgressbarOperation openingOperation) throws ProgressbarException {
		LOG.trace("startDelayed");

		// Refuses to start while queued operations are still waiting.
		if (!isQueueEmpty()) {
			// queue might be non empty only when we use it
			throw new ProgressbarException("Progressbar already opened", false);
		}

		setUseQueue(true);
		setPendingOperations(new ConcurrentLinkedQueue<ProgressbarOperation>());
		// This first queued step sleeps DIALOG_DELAY ms, then records the shown time and marks the
		// bar opened before the opening operation runs.
		getPendingOperations().add(new ProgressbarOperation() {
			@Override
			public void execute() {
				LOG.trace("ProgressbarOperation - start dialog delay");
				try {
					Thread.sleep(DIALOG_DELAY);
					setDialogShownTime(currentTimeMillis());
					setOpened(true);
					if (LOG.isTraceEnabled()) {
						LOG.trace("start dialog delay - ended, instance: {}", getThis());
					}
				} catch (InterruptedException e) {
					LOG.error(e.getMessage(), e);
				}
			}
		});
		getPendingOperations().add(openingOperation);

		startExecutingPendingOperations();
	}

	public void startNormal(ProgressbarOperation openingOperation) {
		// Any queue left by an earlier delayed start blocks a normal start.
		if (getPendingOperations() != null) {
			throw new ProgressbarException("Progressbar already opened", false);
		}

		setUseQueue(false);
		// The shown time is recorded before the opening operation runs, and the bar is marked
		// opened only after it returns.
		setDialogShownTime(currentTimeMillis());
		openingOperation.execute();

		setOpened(true);
	}

	public void updateProgressbar(ProgressbarOperation operation) {
		if (LOG.isTraceEnabled()) {
			LOG.trace("About to updated progressbar, closed= {} instance: {}, using queue: {}", isClosed(), getThis(),
					isUseQueue());
		}

		synchronized (getSynchObject()) {
			if (!isClosed()) {
				// In queued mode, updates run in the order they were added, one per worker pass.
				if (isUseQueue()) {
					getPendingOperations().add(operation);
				} else {
					operation.execute();
				}
			} else {
				// Updates that arrive after closing are dropped and only logged.
				LOG.warn("trying to update closed progressbar");
			}
		}
	}

	private long getDialogShownTime() {
		return _dialogShownTime;
	}

	private ConcurrentLinkedQueue<ProgressbarOperation> getPendingOperations() {
		return _pendingOperations;
	}

	private Object getSynchObject() {
		return _synchObject;
	}

	private Object getThis() {
		return this;
	}

	private boolean isClosed() {
		return _closed;
	}

	private boolean isOpened() {
		return _opened;
	}

	private boolean isQueueEmpty() {
		return getPendingOperations() == null || getPendingOperations().isEmpty();
	}

	private boolean isUseQueue() {
		return _useQueue;
	}

	private void setClosed(boolean closed) {
		this._closed = closed;
	}

	private void setDialogShownTime(long shownMoment) {
		this._dialogShownTime = shownMoment;
	}

	private void setOpened(boolean opened) {
		this._opened = opened;
	}

	private void setPendingOperations(ConcurrentLinkedQueue<ProgressbarOperation> _executionQueue) {
		this._pendingOperations = _executionQueue;
	}

	private void setSynchObject(Object synchObject) {
		this._synchObject = synchObject;
	}

	private void setUseQueue(boolean _usePendingQueue) {
		this._useQueue = _usePendingQueue;
	}

	private void startExecutingPendingOperations() {

		// The caller's user context is captured here and installed on the worker thread, so queued
		// operations see the same context.
		final UserContext context = ContextHolder.getContext();

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				if (!isClosed()) {
					ContextHolder.setContext(context);
				}

				// At most one operation runs per pass, followed by a 30 ms pause; an interruption
				// is only logged, and the loop goes on until the bar is closed.
				while (!isClosed()) {
					ProgressbarOperation operation = getPendingOperations().poll();
					if (operation != null) {
						synchronized (getSynchObject()) {
							// The closed flag is checked again under the lock, so an operation
							// polled just before closing is skipped.
							if (!isClosed()) {
								operation.execute();
							}
						}
						if (LOG.isTraceEnabled()) {
							LOG.trace("executed single pending operation, closed= {} instance= {}", isClosed(),
									getThis());
						}
					}
					try {
						Thread.sleep(EXECUTION_PERIOD);
					} catch (InterruptedException e) {
						LOG.error(e.getMessage(), e);
					}
				}
				LOG.trace("executed all pending operatioins");
			}
		});
		thread.start();
	}
}
