package org.brarimex.editor.actions.taskexecutor;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import org.brarimex.editor.actions.commons.ActionExecutor;
import org.brarimex.editor.commons.process.ProcessStatusNotifier;
import org.brarimex.editor.thread.ExecutorId;
import org.brarimex.editor.thread.Executors;

/**
 * Runs each action on the shared multipurpose pool without any limit on how many run at once.
 */
public class PooledActionExecutor implements ActionExecutor {

    @Override
    public void execute(Runnable task, ProcessStatusNotifier processStatusNotifier) {
        ExecutorService executor = Executors.getInstance()
                                            .getExecutor(ExecutorId.MULTIPURPOSE);

        CompletableFuture.runAsync(task, executor)
                         .handle((ok, ex) -> {
                             processStatusNotifier.getFinishedHandler()
                                                  .sendEvent();
                             return null;
                         });
    }
}
