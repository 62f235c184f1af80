/*
 * Calls ThreadLocalConfiguratorImpl's three hooks by hand, in the order submit, before execution,
 * after execution, and records the user context seen at each step.
 */
package org.brarimex.editor.thread.configuration;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * A task runs with the user context of the thread that submitted it, once, and the worker thread
 * is left without a context afterwards.
 */
class ThreadLocalConfiguratorImplTest {

    @AfterEach
    void clearContext() {
        ContextHolder.clearContext();
    }

    @Test
    void taskRunsWithItsSubmittersContextOnce() throws Exception {
        ThreadLocalConfiguratorImpl configurator = new ThreadLocalConfiguratorImpl();
        UserContext submitter = new UserContext("ctx-1");
        Runnable task = () -> { };

        ContextHolder.setContext(submitter);
        // The context current at submission is captured for this task. Clearing it right after
        // means any context the worker sees can only come from the configurator.
        configurator.taskSubmitted(task);
        ContextHolder.clearContext();

        // The worker stores what it sees in this array. Joining before the asserts makes those
        // writes visible to the test thread.
        UserContext[] seen = new UserContext[3];
        Thread worker = new Thread(() -> {
            configurator.beforeTaskExecution(Thread.currentThread(), task);
            seen[0] = ContextHolder.getContext();
            // After execution the worker's context is removed, so seen[1] is null.
            configurator.afterTaskExecution(task, null);
            seen[1] = ContextHolder.getContext();
            // The hand-over is used up: running the same task again brings no context.
            configurator.beforeTaskExecution(Thread.currentThread(), task);
            seen[2] = ContextHolder.getContext();
        });
        worker.start();
        worker.join();

        assertSame(submitter, seen[0]);
        assertNull(seen[1]);
        assertNull(seen[2]);
    }

    @Test
    void taskSubmittedWithoutContextRunsWithout() {
        ThreadLocalConfiguratorImpl configurator = new ThreadLocalConfiguratorImpl();
        Runnable task = () -> { };

        // No context is set when the task is submitted, so none is captured and the task starts
        // without one.
        configurator.taskSubmitted(task);
        configurator.beforeTaskExecution(Thread.currentThread(), task);

        assertNull(ContextHolder.getContext());
    }
}
