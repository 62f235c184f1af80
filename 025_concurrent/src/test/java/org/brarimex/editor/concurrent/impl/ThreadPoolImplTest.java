/*
 * Checks that ThreadPoolImpl's thread information names the task that a worker is running. The
 * task counts down one latch and then blocks on another. The listing is therefore read while the
 * task is still in progress, and afterwards the task is released and the pool shut down.
 */
package org.brarimex.editor.concurrent.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.brarimex.editor.concurrent.CustomizedRunnable;
import org.junit.jupiter.api.Test;

/**
 * The pool lists a running task under the name the task was submitted with.
 */
class ThreadPoolImplTest {

    @Test
    void aRunningNamedTaskIsListedUnderItsName() throws Exception {
        // The thread factory names every thread worker, and the expected entry depends on that
        // name.
        ThreadPoolImpl pool = new ThreadPoolImpl(1, 1, 1, new LinkedBlockingQueue<Runnable>(),
                r -> new Thread(r, "worker"), new ThreadPoolExecutor.AbortPolicy(), "test");
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        Future<?> future = pool.submit(new CustomizedRunnable() {
            public String getName() {
                return "indexing";
            }

            public void run() {
                started.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        try {
            // The result of await is not checked, so a task that has not started within the
            // timeout is not reported here.
            started.await(10, TimeUnit.SECONDS);
            List<String> names = new ArrayList<String>();
            pool.getThreadInfo().values().forEach(info -> names.add(info.getTaskName() + "@" + info.getThreadName()));
            // Exactly one entry is expected: the running task's name joined to its thread's name.
            assertEquals(List.of("indexing@worker"), names);
        } finally {
            // Releasing in finally lets the task end even when the assertion fails, so future.get
            // does not wait out its timeout.
            release.countDown();
            future.get(10, TimeUnit.SECONDS);
            pool.shutdown();
        }
    }
}
