/*
 * Runs each action task on the default asynchronous pool of CompletableFuture and carries the
 * caller's user context onto the worker thread. A task failure is logged, and the finished event
 * is sent once the task ends, whether it completed or threw.
 */
package org.brarimex.editor.actions.taskexecutor;

import java.util.concurrent.CompletableFuture;

import org.brarimex.editor.actions.commons.ActionExecutor;
import org.brarimex.editor.commons.process.ProcessStatusNotifier;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleExecutor implements ActionExecutor {

    private static final Logger LOG = LoggerFactory.getLogger(SimpleExecutor.class);

    @Override
    public void execute(Runnable task, ProcessStatusNotifier processStatusNotifier) {

        // Read on the calling thread before the hand-off and set again inside the task, so the
        // task runs under the caller's context.
        UserContext localContext = ContextHolder.getContext();

        CompletableFuture.runAsync(() -> {
            ContextHolder.setContext(localContext);
            task.run();
        })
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
