/*
 * An input stream wrapper that reports each chunk of bytes read to a ProgressUpdater with the
 * downloading message, so a ProcessMonitor follows a download as it is consumed.
 */
package org.brarimex.editor.commons.process;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

public class ProgressAwareInputStream extends DefaultInputStreamWrapper {

    private final ProgressUpdater _updater;

    public ProgressAwareInputStream(InputStream in, long fileSize,
            Optional<ProcessMonitor> optMonitor) {
        // Treated as file 1 of 1, which leaves the "n of m" prefix out of the message.
        this(in, fileSize, optMonitor, 1, 1);
    }

    public ProgressAwareInputStream(InputStream in, long fileSize,
            Optional<ProcessMonitor> optMonitor, int downloading,
            int totalForDownload) {
        super(in);
        _updater = new ProgressUpdater(fileSize, optMonitor,
                ProgressUpdater.DOWNLOADING_MESSAGE_VIEWABLE, downloading,
                totalForDownload);
    }

    @Override
    public int read() throws IOException {
        getUpdater().updateBy(1);
        return super.read();
    }

    @Override
    public int read(byte[] b) throws IOException {
        int readBytes = super.read(b);
        // At end of stream readBytes is -1, which updateBy ignores since it only counts positive
        // values.
        getUpdater().updateBy(readBytes);
        return readBytes;
    }

    @Override
    public int read(byte[] b, int offset, int len) throws IOException {
        int readBytes = super.read(b, offset, len);
        getUpdater().updateBy(readBytes);
        return readBytes;
    }

    private ProgressUpdater getUpdater() {
        return _updater;
    }

}
