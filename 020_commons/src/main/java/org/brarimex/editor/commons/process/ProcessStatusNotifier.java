/*
 * Groups the five status event handlers a process exposes: cancel, can-execute, execution-type
 * change, finished and premature end.
 */
package org.brarimex.editor.commons.process;

public interface ProcessStatusNotifier {

    public ProcessStatusEventHandler getCancelHandler();

    public ProcessStatusEventHandler getCanExecuteHandler();

    public ProcessStatusEventHandler getExecutionTypeChangedHandler();

    public ProcessStatusEventHandler getFinishedHandler();

    public ProcessStatusEventHandler getPrematureEndHandler();
}
