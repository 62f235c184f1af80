package org.brarimex.editor.actions.taskexecutor;

import java.util.concurrent.CompletableFuture;

import org.brarimex.editor.actions.commons.ActionExecutor;
import org.brarimex.editor.commons.process.ProcessStatusNotifier;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;

public class SimpleExecutor implements ActionExecutor {

    @Override
    public void execute(Runnable task, ProcessStatusNotifier processStatusNotifier) {

        UserContext localContext = ContextHolder.getContext();

        // The caller's user context is copied onto the common-pool thread that runs the task.
        CompletableFuture.runAsync(() -> {
            ContextHolder.setContext(localContext);
            task.run();
        })
                         .handle((ok, ex) -> {
                             processStatusNotifier.getFinishedHandler()
                                                  .sendEvent();
                             return null;
                         });
    }
}
