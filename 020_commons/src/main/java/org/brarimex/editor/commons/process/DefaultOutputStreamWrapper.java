/*
 * Base for decorating an OutputStream: every write, flush and close forwards directly to the
 * stream given at construction.
 */
package org.brarimex.editor.commons.process;

import java.io.IOException;
import java.io.OutputStream;

public abstract class DefaultOutputStreamWrapper extends OutputStream {

    private final OutputStream _wrappedOutputStream;

    protected DefaultOutputStreamWrapper(OutputStream out) {
        _wrappedOutputStream = out;
    }

    /**
     * Closes the wrapped stream as well.
     */
    @Override
    public void close() throws IOException {
        getWrappedOutputStream().close();
    }

    @Override
    public void flush() throws IOException {
        getWrappedOutputStream().flush();
    }

    /**
     * Forwards whole arrays directly instead of through write(byte[], int, int), so subclasses
     * must override each write variant they change.
     */
    @Override
    public void write(byte[] b) throws IOException {
        getWrappedOutputStream().write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        getWrappedOutputStream().write(b, off, len);
    }

    @Override
    public void write(int b) throws IOException {
        getWrappedOutputStream().write(b);
    }

    protected OutputStream getWrappedOutputStream() {
        return _wrappedOutputStream;
    }
}
