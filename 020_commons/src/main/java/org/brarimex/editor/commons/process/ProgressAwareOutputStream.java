/*
 * An output stream wrapper that reports bytes written to a ProgressUpdater with the uploading
 * message, always as a single-file transfer.
 */
package org.brarimex.editor.commons.process;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Optional;

public class ProgressAwareOutputStream extends DefaultOutputStreamWrapper {

    private final ProgressUpdater _updater;

    public ProgressAwareOutputStream(OutputStream out, long fileSize,
            Optional<ProcessMonitor> optMonitor) {
        super(out);
        _updater = new ProgressUpdater(fileSize, optMonitor,
                ProgressUpdater.UPLOADING_MESSAGE_VIEWABLE);
    }

    @Override
    public void write(byte[] b) throws IOException {
        // Progress is counted only after the write returns, so a write that throws is not
        // reported.
        super.write(b);
        getUpdater().updateBy(b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        super.write(b, off, len);
        // Only len counts here, not the length of the whole array.
        getUpdater().updateBy(len);
    }

    @Override
    public void write(int b) throws IOException {
        super.write(b);
        getUpdater().updateBy(1);
    }

    private ProgressUpdater getUpdater() {
        return _updater;
    }
}
