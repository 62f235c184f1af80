/*
 * Runs action tasks on the shared multipurpose thread pool, with no limit of its own on how many
 * run at once. A failure from the task is logged, and the notifier's finished event is sent when
 * the task ends, whether it completed or threw. This executor sets no user context on the worker
 * thread.
 */
package org.brarimex.editor.actions.taskexecutor;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import org.brarimex.editor.actions.commons.ActionExecutor;
import org.brarimex.editor.commons.process.ProcessStatusNotifier;
import org.brarimex.editor.thread.ExecutorId;
import org.brarimex.editor.thread.Executors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PooledActionExecutor implements ActionExecutor {

    private static final Logger LOG = LoggerFactory.getLogger(PooledActionExecutor.class);

    @Override
    public void execute(Runnable task, ProcessStatusNotifier processStatusNotifier) {
        ExecutorService executor = Executors.getInstance()
                                            .getExecutor(ExecutorId.MULTIPURPOSE);

        CompletableFuture.runAsync(task, executor)
                         .handle((ok, ex) -> {
                             if (ex != null) {
                                 LOG.error(ex.getMessage(), ex);
                             }
                             processStatusNotifier.getFinishedHandler()
                                                  .sendEvent();
                             return null;
                         });
    }
}
