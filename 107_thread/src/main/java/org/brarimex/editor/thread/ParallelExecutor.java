/*
 * Runs a fixed set of Callables, split into long-waiting and short-waiting groups, through an
 * ExecutorCompletionService and waits for them with separate time budgets. Tasks must be added
 * before start, which submits every task and stores each Future in the task's TaskCompletionData.
 * Status and result methods throw IllegalStateException until start has run, and start throws if
 * it is called twice. waitForCompletion waits on the long group first and then gives the short
 * group at most a 300 ms remainder. It cancels unfinished tasks only when the fail-safe ceiling
 * was the limit that ran out.
 */
package org.brarimex.editor.thread;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>This class operates with task completion reference of {@link CompletionService},
 * The task completion reference is a supplementation to the CompletionService functionality. It provides
 * separate handling for long running tasks and short running tasks and an ability to cancel tasks which wait too long.</p>
 *
 * <p><b>How to use cases:</b></p>
 * 
 * <p> a) Add to the executor necessary tasks and start it.
 * <br>
 * b) Wait for tasks' completion within a predefined time, bounded by the fail-safe timeout.
 * Tasks still not completed when the fail-safe timeout is reached will be canceled.
 * <br>
 * c) Get result of each tasks. Make sure that exception handling is set correctly.
 * </p>
 * 
 * @see CompletionService
 */

@SuppressWarnings({ "nls" })
public class ParallelExecutor {

	public static final long NO_TIMEOUT = -1L;

	// Zero is turned into FAILSAFE_TIMEOUT by getSafeWaitingTimeout, so waiting "forever" is still
	// bounded by the fail-safe limit.
	public static final long WAIT_FOREVER = 0L;

	// Static and mutable through setFailsafeTimeout, so the value is shared by every instance; it
	// is in milliseconds (200 s).
	private static long FAILSAFE_TIMEOUT = 200000L;

	// The cap in milliseconds that getRestrictiveWaitingTasksTime applies to short-task waits.
	private static long RESTRICTIVE_WAITING_TIMEOUT = 300L;

	private static final Logger LOG = LoggerFactory.getLogger(ParallelExecutor.class);

	public static long getFailsafeTimeout() {
		return FAILSAFE_TIMEOUT;
	}

	public static void setFailsafeTimeout(long timeout) {
		FAILSAFE_TIMEOUT = timeout;
	}

	private CompletionService<Object> _completionService;

	// Keyed by the Callable's equals and hashCode. A task added to both maps resolves to its long
	// entry in getFuture.
	private Map<Callable<?>, TaskCompletionData> _longWaitingTasks;

	private Map<Callable<?>, TaskCompletionData> _shortWaitingTasks;

	public ParallelExecutor() {
		_longWaitingTasks = new HashMap<Callable<?>, TaskCompletionData>();
		_shortWaitingTasks = new HashMap<Callable<?>, TaskCompletionData>();
	}

	// Each stored value is a non-null TaskCompletionData, so a non-null get reliably detects a
	// duplicate.
	public void addLongWaitingTask(Callable<?> task) {
		if (task == null) {
			throw new IllegalArgumentException("Task should be specified");
		}
		if (getLongWaitingTasks().get(task) != null) {
			throw new IllegalStateException("Task has already been added!");
		}

		getLongWaitingTasks().put(task, new TaskCompletionData());
	}

	public void addShortWaitingTask(Callable<?> task) {
		if (task == null) {
			throw new IllegalArgumentException("Task should be specified");
		}
		if (getShortWaitingTasks().get(task) != null) {
			throw new IllegalStateException("Task has already been added!");
		}
		getShortWaitingTasks().put(task, new TaskCompletionData());
	}

	// cancel(false) does not interrupt tasks that are already running; their Futures still report
	// cancelled.
	public void cancelTasks() {
		checkInitialization(true);

		for (TaskCompletionData f : getLongWaitingTasks().values()) {
			f.getTaskFuture().cancel(false);
		}

		for (TaskCompletionData f : getShortWaitingTasks().values()) {
			f.getTaskFuture().cancel(false);
		}
	}

	// The timeout goes to Future.get in milliseconds, and a cancelled task throws
	// CancellationException. Because the cast is unchecked, a wrong V fails with
	// ClassCastException at the caller's assignment.
	public <V> V getResult(Callable<V> task, long waitTimeout)
			throws InterruptedException, ExecutionException, TimeoutException {
		checkInitialization(true);

		Future<?> future = getFuture(task);
		Object result = future.get(waitTimeout, TimeUnit.MILLISECONDS);
		@SuppressWarnings("unchecked")
		V castedResult = (V) result;
		return castedResult;
	}

	// Unlike getResult, a cancelled task yields null instead of throwing, while a task that failed
	// still throws ExecutionException. Since the task is done, the zero-timeout get should not
	// time out; if it does, that is wrapped as an IllegalStateException.
	public <V> V getSafeResult(Callable<V> task) throws ExecutionException, InterruptedException {
		checkInitialization(true);

		Future<?> future = getFuture(task);

		if (!future.isDone()) {
			throw new IllegalStateException("Task has not been completed");
		}

		Object result = null;
		try {
			result = future.get(0, TimeUnit.MILLISECONDS);
		} catch (CancellationException e) {
			if (LOG.isDebugEnabled()) {
				LOG.debug(e.getMessage(), e);
			}
		} catch (InterruptedException e) {
			if (LOG.isDebugEnabled()) {
				LOG.debug(e.getMessage(), e);
			}
			throw e;
		} catch (TimeoutException e) {
			if (LOG.isDebugEnabled()) {
				LOG.debug(e.getMessage(), e);
			}
			throw new IllegalStateException(e);
		}
		@SuppressWarnings("unchecked")
		V castedResult = (V) result;
		return castedResult;
	}

	public boolean isCancelled(Callable<?> task) {
		checkInitialization(true);

		return getFuture(task).isCancelled();
	}

	public boolean isDone(Callable<?> task) {
		checkInitialization(true);

		return getFuture(task).isDone();
	}

	// Long tasks are submitted before short ones; within each group the order is HashMap iteration
	// order, not insertion order.
	public void start(ExecutorService executorService) {
		checkInitialization(false);

		if (executorService == null) {
			throw new IllegalArgumentException("executorService must be specififed");
		}

		if (getCompletionService() != null) {
			throw new IllegalStateException("Tasks have been already started");
		}

		CompletionService<Object> completionService = new ExecutorCompletionService<Object>(executorService);
		setCompletionService(completionService);

		if (LOG.isTraceEnabled()) {
			LOG.trace("Starting tasks");
		}

		startTasks(getLongWaitingTasks());
		startTasks(getShortWaitingTasks());
	}

	/**
	 * waits for all tasks to complete within allowed waiting time. The negative
	 * timeout values are not allowed.
	 *
	 * @return true, if all tasks have completed before timeout expired
	 */
	public boolean waitForCompletion(long shortWaitingTimeout, long longWaitingTimeout) {
		// Example: with a long timeout of 0 the ceiling becomes 200000. If the long tasks finish
		// after 1200 ms, the remaining 198800 is capped to 300 ms for the short tasks. Otherwise,
		// a short timeout of 5000 is used as given, but it is recapped to 300 after each poll.
		checkWaitingTimeout(shortWaitingTimeout, longWaitingTimeout);

		checkInitialization(true);

		boolean longWaitingTasksCompleted = areAllLongWaitingTasksCompleted();
		boolean shortWaitingTasksCompleted = areAllShortWaitingTasksCompleted();
		boolean completed = longWaitingTasksCompleted && shortWaitingTasksCompleted;

		if (!completed) {
			long safeWaitingTimeout;
			boolean completedRequestedTasks = false;

			if (!longWaitingTasksCompleted) {
				safeWaitingTimeout = getSafeWaitingTimeout(longWaitingTimeout);

				long waitingTimeout = waitForLongTasksCompletion(safeWaitingTimeout);
				completedRequestedTasks = areAllLongWaitingTasksCompleted();

				waitingTimeout = getRestrictiveWaitingTasksTime(waitingTimeout);
				boolean limitTimeForTasksAfterFirstCompletedTask = false;
				waitForShortTasksCompletion(waitingTimeout, limitTimeForTasksAfterFirstCompletedTask);
			} else {
				safeWaitingTimeout = getSafeWaitingTimeout(shortWaitingTimeout);

				boolean limitTimeForTasksAfterFirstCompletedTask = true;
				waitForShortTasksCompletion(safeWaitingTimeout, limitTimeForTasksAfterFirstCompletedTask);
				completedRequestedTasks = areAllShortWaitingTasksCompleted();
			}

			// Cancellation happens only if the group that was waited on is unfinished and its
			// ceiling equals FAILSAFE_TIMEOUT. Example: passing 1000 ms leaves late tasks running
			// and returns false. When the long tasks finish in time, unfinished short tasks are
			// never cancelled.
			boolean failsafeTimeoutReached = !completedRequestedTasks && safeWaitingTimeout == FAILSAFE_TIMEOUT;
			if (failsafeTimeoutReached) {
				if (LOG.isTraceEnabled()) {
					LOG.trace("CompletionService had a fail-safe timeout");
				}

				cancelLeftTasks();
			}
		}

		// Cancelled Futures report isDone as true, so this can return true right after a fail-safe
		// cancellation.
		return areAllLongWaitingTasksCompleted() && areAllShortWaitingTasksCompleted();
	}

	private boolean areAllLongWaitingTasksCompleted() {
		return areTasksCompleted(getLongWaitingTasks());
	}

	private boolean areAllShortWaitingTasksCompleted() {
		return areTasksCompleted(getShortWaitingTasks());
	}

	private boolean areTasksCompleted(Map<Callable<?>, TaskCompletionData> tasksMap) {
		// An empty map yields true, so a group with no tasks counts as completed.
		return tasksMap.values().stream().allMatch(f -> f.getTaskFuture().isDone());
	}

	// Cancels both groups without interrupting them; tasks that have already finished are
	// unaffected by cancel.
	private void cancelLeftTasks() {
		try {
			boolean interruptRunningTasks = false;
			getLongWaitingTasks().values().forEach(f -> f.getTaskFuture().cancel(interruptRunningTasks));
			getShortWaitingTasks().values().forEach(f -> f.getTaskFuture().cancel(interruptRunningTasks));
		} catch (CancellationException e) {
			if (LOG.isDebugEnabled()) {
				LOG.debug(e.getMessage(), e);
			}
		}
	}

	private void checkInitialization(boolean previouslyInitialized) throws IllegalStateException {
		if (previouslyInitialized) {
			if (getCompletionService() == null) {
				throw new IllegalStateException("Executor not properly initialized and started");
			}
		} else {
			if (getCompletionService() != null) {
				throw new IllegalStateException("Executor already initialized and started");
			}
		}
	}

	private void checkWaitingTimeout(long shortWaitingTimeout, long longWaitingTimeout) {
		if (shortWaitingTimeout < 0) {
			throw new IllegalArgumentException(
					"Waiting timeout for short tasks isn't valid. Negative values are not apropriate for this property.");
		}

		if (longWaitingTimeout < 0) {
			throw new IllegalArgumentException(
					"Waiting timeout for long tasks isn't valid. Negative values are not apropriate for this property.");
		}
	}

	private CompletionService<Object> getCompletionService() {
		return _completionService;
	}

	private Future<?> getFuture(Callable<?> task) {
		if (task == null) {
			throw new IllegalArgumentException("Null parameter(s)");
		}

		TaskCompletionData taskExecutionData = getLongWaitingTasks().get(task);

		if (taskExecutionData == null) {
			taskExecutionData = getShortWaitingTasks().get(task);
		}
		if (taskExecutionData == null) {
			throw new IllegalArgumentException("Bad task. Task hasn't been added.");
		}

		Future<?> future = taskExecutionData.getTaskFuture();

		if (future == null) {
			throw new IllegalArgumentException("Bad task. No Future found for reuqired task");
		}

		return future;
	}

	private Map<Callable<?>, TaskCompletionData> getLongWaitingTasks() {
		return _longWaitingTasks;
	}

	// Returns the smaller of the value and 300. Example: 198800 gives 300, 120 stays 120, and a
	// negative value stays negative, which ends the wait loops.
	private long getRestrictiveWaitingTasksTime(long suggestedWaitingTimeout) {
		return suggestedWaitingTimeout < RESTRICTIVE_WAITING_TIMEOUT ? suggestedWaitingTimeout
				: RESTRICTIVE_WAITING_TIMEOUT;
	}

	// Example: 0 gives 200000, 5000 stays 5000, and 250000 is clamped to 200000.
	private long getSafeWaitingTimeout(long waitingTimeout) {
		return waitingTimeout < FAILSAFE_TIMEOUT && waitingTimeout != WAIT_FOREVER ? waitingTimeout : FAILSAFE_TIMEOUT;
	}

	private Map<Callable<?>, TaskCompletionData> getShortWaitingTasks() {
		return _shortWaitingTasks;
	}

	private void setCompletionService(CompletionService<Object> completionService) {
		_completionService = completionService;
	}

	private void startTasks(Map<Callable<?>, TaskCompletionData> taskMap) {
		for (Map.Entry<Callable<?>, TaskCompletionData> taskEntry : taskMap.entrySet()) {
			@SuppressWarnings("unchecked")
			Callable<Object> task = (Callable<Object>) taskEntry.getKey();

			// Every task is submitted through the one completion service, so both groups feed the
			// same completion queue that the wait loops poll.
			Future<?> future = getCompletionService().submit(task);
			taskEntry.getValue().setTaskFuture(future);
		}
	}

	// The Future returned by poll is ignored; completion is re-checked through isDone, and the
	// elapsed wall time is subtracted from the budget. Completions of short tasks taken here are
	// simply dropped. An interrupt ends the wait and returns the time left at that point.
	private long waitForLongTasksCompletion(long allTasksMaxWaitingTimeout) {
		long waitingTimeout = allTasksMaxWaitingTimeout;

		try {
			while (!areAllLongWaitingTasksCompleted() && waitingTimeout > 0) {
				long start = System.currentTimeMillis();
				getCompletionService().poll(waitingTimeout, TimeUnit.MILLISECONDS);
				long end = System.currentTimeMillis();

				long completedTaskWaitingTime = end - start;
				waitingTimeout -= completedTaskWaitingTime;
			}
		} catch (InterruptedException | CancellationException e) {
			LOG.debug(e.getMessage(), e);
		}

		return waitingTimeout;
	}

	// poll returns on any queued completion, including long tasks still in the queue. With the
	// limit flag set, the 300 ms cap can therefore start before any short task has finished.
	private void waitForShortTasksCompletion(long allTasksMaxWaitingTimeout,
			boolean limitTimeForTasksAfterFirstCompletedTask) {
		try {
			long waitingTimeout = allTasksMaxWaitingTimeout;

			while (!areAllShortWaitingTasksCompleted() && waitingTimeout > 0) {
				long start = System.currentTimeMillis();
				getCompletionService().poll(waitingTimeout, TimeUnit.MILLISECONDS);
				long end = System.currentTimeMillis();

				long completedTaskWaitingTime = end - start;
				waitingTimeout -= completedTaskWaitingTime;

				// Once any completion arrives, the remaining budget shrinks to at most 300 ms per
				// round.
				if (limitTimeForTasksAfterFirstCompletedTask) {
					waitingTimeout = getRestrictiveWaitingTasksTime(waitingTimeout);
				}
			}
		} catch (InterruptedException | CancellationException e) {
			if (LOG.isDebugEnabled()) {
				LOG.debug(e.getMessage(), e);
			}
		}
	}
}
