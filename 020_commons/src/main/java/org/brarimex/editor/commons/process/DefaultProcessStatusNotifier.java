/*
 * Supplies five separate ProcessStatusEventHandler instances, one per process status kind: cancel,
 * finished, can-execute, execution type change and premature end.
 */
package org.brarimex.editor.commons.process;

public class DefaultProcessStatusNotifier implements ProcessStatusNotifier {

    private ProcessStatusEventHandler _cancelHandler;

    private ProcessStatusEventHandler _finishedHandler;

    private ProcessStatusEventHandler _canExecuteHandler;

    private ProcessStatusEventHandler _executionTypeChangedHandler;

    private ProcessStatusEventHandler _prematureEndHandler;

    /**
     * All handlers are created here and never replaced, so each getter returns the same non-null
     * instance for the notifier's lifetime, and state kept in a handler stays visible to every
     * caller of that getter.
     */
    public DefaultProcessStatusNotifier() {
        _cancelHandler = new ProcessStatusEventHandler();
        _finishedHandler = new ProcessStatusEventHandler();
        _canExecuteHandler = new ProcessStatusEventHandler();
        _executionTypeChangedHandler = new ProcessStatusEventHandler();
        _prematureEndHandler = new ProcessStatusEventHandler();
    }

    @Override
    public ProcessStatusEventHandler getCancelHandler() {
        return _cancelHandler;
    }

    @Override
    public ProcessStatusEventHandler getCanExecuteHandler() {
        return _canExecuteHandler;
    }

    @Override
    public ProcessStatusEventHandler getExecutionTypeChangedHandler() {
        return _executionTypeChangedHandler;
    }

    @Override
    public ProcessStatusEventHandler getFinishedHandler() {
        return _finishedHandler;
    }

    @Override
    public ProcessStatusEventHandler getPrematureEndHandler() {
        return _prematureEndHandler;
    }
}
