/*
 * Tracks blocking processes that must end before a waiting process may run: each blocker is asked
 * to cancel, and when the last one's finished event fires, the waiting process gets its
 * can-execute event.
 */
package org.brarimex.editor.commons.process;

import java.util.concurrent.atomic.AtomicInteger;

public class ProcessWaitingHandler {

    private final AtomicInteger _numOfBlockingActions;

    private final ProcessStatusNotifier _waitingProcessNotifier;

    public ProcessWaitingHandler(ProcessStatusNotifier waitingProcessNotifier) {
        _waitingProcessNotifier = waitingProcessNotifier;
        _numOfBlockingActions = new AtomicInteger(0);
    }

    public ProcessStatusNotifier getWaitingProcessNotifier() {
        return _waitingProcessNotifier;
    }

    public void registerBlockingProcess(
            ProcessStatusNotifier blockingProcessNotifier) {
        // Incremented before the finished listener is registered, because that listener runs at
        // once if the blocker has already finished.
        getNumOfBlockingActions().incrementAndGet();
        blockingProcessNotifier.getCancelHandler().sendEvent();
        blockingProcessNotifier.getFinishedHandler().registerListener(() -> {
            if (getNumOfBlockingActions().decrementAndGet() <= 0) {
                getWaitingProcessNotifier().getCanExecuteHandler().sendEvent();
            }
        });
    }

    private AtomicInteger getNumOfBlockingActions() {
        return _numOfBlockingActions;
    }
}
