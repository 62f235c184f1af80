/*
 * Contract for receiving process events and reporting abort status.
 */
package org.brarimex.editor.commons.process;

public interface ProcessListener {

    public boolean handleProcessEvent(ProcessEvent event);

    public boolean isAborted();
}
