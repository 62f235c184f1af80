/*
 * Adapts progress callbacks that report an absolute percentage to a ProcessMonitor, which expects
 * increments, and turns a monitor-side abort into an IOException.
 */
package org.brarimex.editor.commons.process;

import java.io.IOException;

import org.brarimex.foundation3.core.progress.ProcessStatusListener;

public class MonitoredProcessStatusListener implements ProcessStatusListener {

    private ProcessMonitor _monitor;

    public MonitoredProcessStatusListener(ProcessMonitor monitor) {
        this._monitor = monitor == null ? new DummyProcessMonitor() : monitor;
    }

    public void listen(int entryCount, int percentage, String messageType)
            throws IOException {
        // Absolute to delta: if the monitor stands at 30 and 45 is reported, donePerc receives 15.
        boolean aborted = _monitor.donePerc(percentage - _monitor.getCurrentPercentage(),
                messageType);
        if (aborted) {
            throw new IOException("Process aborted.");
        }
    }
}
