/*
 * Mutable input for XliffFileCloser.close. It carries the files to close, a force-close flag that
 * defaults to false, and a monitor; the list and the monitor stay null until set.
 */
package org.brarimex.editor.xliff.services;

import java.util.List;

import org.brarimex.editor.commons.process.ProcessMonitor;

public class XliffFileCloserConfiguration {

    /**
     * Named without the underscore prefix, so its setter uses this. because the parameter has the
     * same name.
     */
    private List<ClosingFileDescriptor> closingFileList;

    private boolean _forceClose;

    private ProcessMonitor _monitor;

    public List<ClosingFileDescriptor> getClosingFileList() {
        return closingFileList;
    }

    public ProcessMonitor getMonitor() {
        return _monitor;
    }

    public boolean isForceClose() {
        return _forceClose;
    }

    public void setClosingFileList(List<ClosingFileDescriptor> closingFileList) {
        this.closingFileList = closingFileList;
    }

    public void setForceClose(boolean forceClose) {
        _forceClose = forceClose;
    }

    public void setMonitor(ProcessMonitor monitor) {
        _monitor = monitor;
    }
}
