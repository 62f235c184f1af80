/*
 * Base for decorating an InputStream: each InputStream method forwards directly to the stream
 * given at construction, and closing the wrapper closes that stream.
 */
package org.brarimex.editor.commons.process;

import java.io.IOException;
import java.io.InputStream;

public abstract class DefaultInputStreamWrapper extends InputStream {

    private final InputStream _wrappedInputStream;

    protected DefaultInputStreamWrapper(InputStream in) {
        _wrappedInputStream = in;
    }

    @Override
    public int available() throws IOException {
        return getWrappedInputStream().available();
    }

    @Override
    public void close() throws IOException {
        getWrappedInputStream().close();
    }

    @Override
    public synchronized void mark(int readlimit) {
        getWrappedInputStream().mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return getWrappedInputStream().markSupported();
    }

    @Override
    public int read() throws IOException {
        return getWrappedInputStream().read();
    }

    /**
     * Goes straight to the wrapped read(byte[]) rather than through read(byte[], int, int), so a
     * subclass that changes reading must override each read variant it needs.
     */
    @Override
    public int read(byte[] b) throws IOException {
        return getWrappedInputStream().read(b);
    }

    @Override
    public int read(byte[] b, int offset, int length) throws IOException {
        return getWrappedInputStream().read(b, offset, length);
    }

    /**
     * mark and reset lock on the wrapper, then defer to the wrapped stream's own mark support.
     */
    @Override
    public synchronized void reset() throws IOException {
        getWrappedInputStream().reset();
    }

    @Override
    public long skip(long n) throws IOException {
        return getWrappedInputStream().skip(n);
    }

    protected InputStream getWrappedInputStream() {
        return _wrappedInputStream;
    }
}
