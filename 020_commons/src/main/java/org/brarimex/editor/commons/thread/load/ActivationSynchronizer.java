/*
 * Provides a one-shot gate: one thread calls countDown and the others block in await until it
 * does, or fail after a timeout.
 */
package org.brarimex.editor.commons.thread.load;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ActivationSynchronizer {

    private static final int SECONDS_TO_AWAIT = 10;

    /**
     * The count is 1, so the first countDown opens the gate for good and later awaits return at
     * once.
     */
    private final CountDownLatch _countDownLatch = new CountDownLatch(1);

    /**
     * Blocks for at most 10 seconds. A timeout or an interrupt both surface as an unchecked
     * IllegalStateException instead of a return value.
     */
    public void await() {
        try {
            if (!getCountDownLatch().await(SECONDS_TO_AWAIT, TimeUnit.SECONDS)) {
                throw new IllegalStateException("CountDown didn't finish!");
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public void countDown() {
        getCountDownLatch().countDown();
    }

    private CountDownLatch getCountDownLatch() {
        return _countDownLatch;
    }
}
