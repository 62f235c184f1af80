/*
 * Limits how many actions run at once by passing them through one queue and a counting semaphore.
 * execute queues a runnable only once the notifier's can-execute event fires, while
 * registerNewTask queues at once a task that is already running elsewhere. A dedicated transporter
 * thread loops: it takes a permit, then the next task, then either submits the runnable to the
 * multipurpose pool or only watches the running task. The permit is given back when that task's
 * finished event fires. A cancel on a task still waiting removes it and reports a premature end,
 * then finish.
 */
package org.brarimex.editor.actions.taskexecutor;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

import org.brarimex.editor.actions.commons.ActionExecutor;
import org.brarimex.editor.actions.commons.AfterwardActionExecutor;
import org.brarimex.editor.commons.process.ProcessStatusNotifier;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.thread.ConfigurationReader;
import org.brarimex.editor.thread.ExecutorId;
import org.brarimex.editor.thread.Executors;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueuedActionExecutor implements ActionExecutor, AfterwardActionExecutor {

    /**
     * Owns the permit semaphore, the waiting queue and the dispatch loop on its own thread; the
     * outer class adds to, removes from and inspects the queue and reads the semaphore state.
     */
    private static class QueuedActionTransporter extends Thread {

        /**
         * Zero from the configuration key falls back to the number of available processors, and
         * that to one; for example a value of 0 on an eight-processor machine allows up to eight
         * tasks at once.
         */
        private static int calculateNumberOfPermits() {
            ConfigurationReader configurationReader = new ConfigurationReader();
            configurationReader.readConfiguration();
            int permits = configurationReader.getValidInt("queued.action.executor.permits");
            if (permits == 0) {
                permits = Runtime.getRuntime()
                                 .availableProcessors();
                if (permits == 0) {
                    permits = 1;
                }
            }
            return permits;
        }

        /**
         * One permit per running task: taken before a task leaves the queue, released by that
         * task's finished listener, or at once for an unknown task type.
         */
        private final Semaphore _runningSemaphore;

        /**
         * Capacity is Integer.MAX_VALUE, so put does not in practice wait for space; only this
         * thread takes from it.
         */
        private final LinkedBlockingQueue<TaskHolder> _waitingQueue;

        private final Object syncObject = new Object();

        /**
         * A null semaphore means the permit count is read from configuration; a given semaphore is
         * used with whatever permits it holds.
         */
        private QueuedActionTransporter(Semaphore semaphore) {
            super("QueuedActionTransporter");
            _waitingQueue = new LinkedBlockingQueue<>();
            if (semaphore == null) {
                semaphore = new Semaphore(calculateNumberOfPermits());
            }
            _runningSemaphore = semaphore;
        }

        @Override
        public void run() {
            // The permit is taken before the queue is read, so while every permit is in use tasks
            // stay in the queue, where a cancel can still remove them. Any Exception, including an
            // interrupt, is logged and the loop continues.
            while (true) {
                try {
                    aquireSemaphore();

                    TaskHolder task = takeActionFromQueue();

                    executeInternal(task);
                } catch (Exception e) {
                    LOG.error(e.getMessage(), e);
                }
            }
        }

        /**
         * Nothing is run here for a task already running elsewhere. On the pool it sends the
         * execution-type-changed event, then registers a finished listener that gives the permit
         * back. Each step has its own catch, so a failure in the first still lets the listener be
         * registered.
         */
        private void acceptAlreadyRunningTask(TaskHolder taskHolder) {
            synchronized (syncObject) {
                ExecutorService executor = Executors.getInstance()
                                                    .getExecutor(ExecutorId.MULTIPURPOSE);
                // The user context is set on this thread only while the pool call is made and is
                // cleared in finally, so it does not stay on the transporter thread for the next
                // task.
                ContextHolder.setContext(taskHolder.getUserContext());
                try {
                    executor.execute(() -> {
                        try {
                            taskHolder.getProcessStatusNotifier()
                                      .getExecutionTypeChangedHandler()
                                      .sendEvent();
                        } catch (Exception e) {
                            LOG.error(e.getMessage(), e);
                        }

                        try {
                            taskHolder.getProcessStatusNotifier()
                                      .getFinishedHandler()
                                      .registerListener(() -> {
                                          getRunningSemaphore().release();
                                      });
                        } catch (Exception e) {
                            LOG.error(e.getMessage(), e);
                        }
                    });
                } finally {
                    ContextHolder.clearContext();
                }
                if (LOG.isDebugEnabled()) {
                    UserContext userContext = taskHolder.getUserContext();
                    String username = userContext == null ? null : userContext.getUsername();
                    String contextId = userContext == null ? null : userContext.getUserContextId();
                    LOG.debug(
                            String.format(
                                    "[username=%s][contextId=%s] action executed moved to background.", //$NON-NLS-1$
                                    username, contextId));
                }
            }
        }

        private void aquireSemaphore() throws InterruptedException {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Acquiring semaphore. Current semaphore value: {}", getRunningSemaphore().availablePermits());
            }
            getRunningSemaphore().acquire();
            if (LOG.isDebugEnabled()) {
                LOG.debug("Acquiring semaphore done. Current semaphore value: {}",
                        getRunningSemaphore().availablePermits());
            }
        }

        /**
         * The else branch releases the permit at once, because no finished listener will be
         * registered to give it back.
         */
        private void executeInternal(TaskHolder task) {
            if (task.getTaskType() == TaskType.RUNNABLE) {
                executeRunnableTaskInternal(task);
            } else if (task.getTaskType() == TaskType.ALREADY_EXECUTING) {
                acceptAlreadyRunningTask(task);
            } else {
                if (LOG.isErrorEnabled()) {
                    LOG.error("Unkown task type found: {}", Objects.toString(task));
                }
                getRunningSemaphore().release();
            }
        }

        /**
         * The permit-releasing listener is registered before the runnable is submitted, so it is
         * in place even if the task finishes at once. The handle stage sends the finished event
         * whether the runnable completed or threw, and that event is what returns the permit; a
         * failing task thus frees its slot too.
         */
        private void executeRunnableTaskInternal(TaskHolder taskHolder) {
            synchronized (syncObject) {
                ExecutorService executor = Executors.getInstance()
                                                    .getExecutor(ExecutorId.MULTIPURPOSE);
                ContextHolder.setContext(taskHolder.getUserContext());
                try {
                    taskHolder.getProcessStatusNotifier()
                              .getFinishedHandler()
                              .registerListener(() -> {
                                  getRunningSemaphore().release();
                              });

                    CompletableFuture.runAsync(taskHolder.getRunnable(), executor)
                                     .handle((ok, ex) -> {
                                         if (ex != null) {
                                             LOG.error(ex.getMessage(), ex);
                                         }
                                         taskHolder.getProcessStatusNotifier()
                                                   .getFinishedHandler()
                                                   .sendEvent();
                                         return null;
                                     });
                } finally {
                    ContextHolder.clearContext();
                }
                if (LOG.isDebugEnabled()) {
                    UserContext userContext = taskHolder.getUserContext();
                    String username = userContext == null ? null : userContext.getUsername();
                    String contextId = userContext == null ? null : userContext.getUserContextId();
                    LOG.debug(String.format("[username=%s][contextId=%s] action executed.", username, contextId));
                }
            }
        }

        private Semaphore getRunningSemaphore() {
            return _runningSemaphore;
        }

        private LinkedBlockingQueue<TaskHolder> getWaitingQueue() {
            return _waitingQueue;
        }

        private TaskHolder takeActionFromQueue() throws InterruptedException {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Taking action from queue. Current queue size: {}", getWaitingQueue().size());
            }
            TaskHolder task = getWaitingQueue().take();
            if (LOG.isDebugEnabled()) {
                LOG.debug("Taking action from queue done. Current queue size: {}", getWaitingQueue().size());
            }
            return task;
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(QueuedActionExecutor.class);

    private final QueuedActionTransporter _transporter;

    public QueuedActionExecutor() {
        this(null);
    }

    /**
     * Starts the transporter during construction, so each instance owns one thread running the
     * endless dispatch loop. The public constructor passes null, so its permit count comes from
     * configuration.
     */
    protected QueuedActionExecutor(Semaphore semaphore) {
        _transporter = new QueuedActionTransporter(semaphore);
        _transporter.start();
    }

    @Override
    public void execute(Runnable runnable, ProcessStatusNotifier processStatusNotifier) {
        TaskHolder taskHolder = TaskHolder.createRunnableTaskHolder(runnable, processStatusNotifier,
                ContextHolder.getContext());

        processStatusNotifier.getCancelHandler()
                             .registerListener(() -> {
                                 notifyFinishedIfWaiting(taskHolder);
                             });

        processStatusNotifier.getCanExecuteHandler()
                             .registerListener(() -> {
                                 try {
                                     putActionInQueue(taskHolder);
                                 } catch (InterruptedException e) {
                                     throw new ActionServiceException(e);
                                 }
                             });
    }

    @Override
    public int getWaitingQueueSize() {
        return getTransporter().getWaitingQueue()
                               .size();
    }

    @Override
    public boolean hasQueuedTasks() {
        return getTransporter().getRunningSemaphore()
                               .hasQueuedThreads();
    }

    @Override
    public void registerNewTask(ProcessStatusNotifier processStatusNotifier) {
        TaskHolder taskHolder = TaskHolder.createRunningTaskHolder(processStatusNotifier,
                ContextHolder.getContext());

        processStatusNotifier.getCancelHandler()
                             .registerListener(() -> {
                                 notifyFinishedIfWaiting(taskHolder);
                             });
        processStatusNotifier.getFinishedHandler()
                             .registerListener(() -> removeFromWaitingQueue(taskHolder));

        try {
            putActionInQueue(taskHolder);
        } catch (InterruptedException e) {
            throw new ActionServiceException(e);
        }
    }

    private QueuedActionTransporter getTransporter() {
        return _transporter;
    }

    /**
     * Acts only when the task was cancelled before the transporter took it; a later cancel does
     * nothing here. No permit is held for a waiting task, so none is returned. TaskHolder does not
     * override equals, so contains and remove match this exact instance.
     */
    private void notifyFinishedIfWaiting(TaskHolder taskHolder) {
        if (getTransporter().getWaitingQueue()
                            .contains(taskHolder)) {
            removeFromWaitingQueue(taskHolder);
            taskHolder.getProcessStatusNotifier()
                      .getPrematureEndHandler()
                      .sendEvent();
            taskHolder.getProcessStatusNotifier()
                      .getFinishedHandler()
                      .sendEvent();
        }
    }

    private void putActionInQueue(TaskHolder taskHolder) throws InterruptedException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Putting action in queue. Current queue size: {}", getTransporter().getWaitingQueue()
                                                                                        .size());
        }
        getTransporter().getWaitingQueue()
                        .put(taskHolder);
        if (LOG.isDebugEnabled()) {
            LOG.debug("Putting action in queue done. Current queue size: {}", getTransporter().getWaitingQueue()
                                                                                             .size());
        }
    }

    /**
     * queueChanged is false when the task was already taken or removed; it is only logged.
     */
    private void removeFromWaitingQueue(TaskHolder taskHolder) {
        boolean queueChanged = getTransporter().getWaitingQueue()
                                               .remove(taskHolder);
        if (LOG.isDebugEnabled()) {
            UserContext userContext = taskHolder.getUserContext();
            String username = userContext == null ? null : userContext.getUsername();
            String contextId = userContext == null ? null : userContext.getUserContextId();
            LOG.debug(String.format(
                    "[username=%s][contextId=%s] removeFromWaitingQueue called, Action removed: %s. ", username, //$NON-NLS-1$
                    contextId, queueChanged));
        }
    }
}
