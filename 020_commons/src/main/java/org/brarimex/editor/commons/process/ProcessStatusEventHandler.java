/*
 * A one-shot event latch with a listener queue: listeners wait until the first sendEvent, then
 * each queued listener, and any registered afterwards, is called once and removed. The flag is
 * never cleared, so later sendEvent calls do nothing.
 */
package org.brarimex.editor.commons.process;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessStatusEventHandler {

    private static final Logger LOG = LoggerFactory.getLogger(
            ProcessStatusEventHandler.class);

    private final Queue<ProcessStatusEventListener> _listeners;
    private boolean _requested;
    private final Object _syncObject = new Object();

    public ProcessStatusEventHandler() {
        _listeners = new ConcurrentLinkedQueue<>();
    }

    public boolean isRequested() {
        return _requested;
    }

    public void registerListener(ProcessStatusEventListener listener) {
        getListeners().add(listener);
        // If the event has already fired, the new listener runs right away on this thread.
        notifyIfRequested();
    }

    public void sendEvent() {
        if (!isRequested()) {
            setRequested(true);
            notifyIfRequested();
        }
    }

    private Queue<ProcessStatusEventListener> getListeners() {
        return _listeners;
    }

    private void notifyIfRequested() {
        synchronized (_syncObject) {
            if (isRequested()) {
                while (!getListeners().isEmpty()) {
                    try {
                        // poll removes the listener before it runs, so none is called twice; a
                        // throwing listener is logged and the rest still run.
                        getListeners().poll().onEvent();
                    } catch (Exception e) {
                        LOG.error(e.getMessage(), e);
                    }
                }
            }
        }
    }

    private void setRequested(boolean requested) {
        _requested = requested;
    }
}
