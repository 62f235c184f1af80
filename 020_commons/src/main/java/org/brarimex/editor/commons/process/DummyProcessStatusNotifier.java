/*
 * A ProcessStatusNotifier with one independent ProcessStatusEventHandler per status event, each
 * created with the notifier and returned unchanged by its getter, so listeners registered through
 * a getter are fired by events sent through the same getter.
 */
package org.brarimex.editor.commons.process;

public class DummyProcessStatusNotifier implements ProcessStatusNotifier {

    /**
     * Never reassigned, and each handler latches once requested, so one notifier instance covers a
     * single run of a process.
     */
    private ProcessStatusEventHandler _cancelHandler = new ProcessStatusEventHandler();
    private ProcessStatusEventHandler _finishedHandler = new ProcessStatusEventHandler();
    private ProcessStatusEventHandler _canExecuteHandler = new ProcessStatusEventHandler();
    private ProcessStatusEventHandler _executionTypeChangedHandler = new ProcessStatusEventHandler();
    private ProcessStatusEventHandler _prematureEndHandler = new ProcessStatusEventHandler();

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
