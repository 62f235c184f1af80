/*
 * An HttpEntity wrapper that reports upload progress by routing the bytes written by writeTo
 * through a ProgressAwareOutputStream.
 */
package org.brarimex.editor.commons.process;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Optional;

import org.apache.http.HttpEntity;

public class ProgressAwareHttpEntity extends DefaultHttpEntityWrapper {

    private final Optional<ProcessMonitor> _optMonitor;

    public ProgressAwareHttpEntity(HttpEntity entity,
            Optional<ProcessMonitor> optMonitor) {
        super(entity);
        _optMonitor = optMonitor;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // The entity's content length is the total from which the monitor's units are computed.
        out = new ProgressAwareOutputStream(out, getContentLength(),
                getMonitor());
        super.writeTo(out);
    }

    private Optional<ProcessMonitor> getMonitor() {
        return _optMonitor;
    }
}
