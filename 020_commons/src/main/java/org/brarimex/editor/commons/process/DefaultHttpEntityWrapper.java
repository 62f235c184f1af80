/*
 * Base for decorating an Apache HttpCore HttpEntity: every HttpEntity method forwards unchanged to
 * the entity given at construction, so a subclass overrides only the calls it wants to alter and
 * reaches the original through getWrappedHttpEntity.
 */
package org.brarimex.editor.commons.process;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public abstract class DefaultHttpEntityWrapper implements HttpEntity {

    private final HttpEntity _wrappedHttpEntity;

    protected DefaultHttpEntityWrapper(HttpEntity httpEntity) {
        _wrappedHttpEntity = httpEntity;
    }

    @Override
    public void consumeContent() throws IOException {
        getWrappedHttpEntity().consumeContent();
    }

    /**
     * Hands back the wrapped entity's own stream, so reading it consumes the wrapped content as
     * well.
     */
    @Override
    public InputStream getContent() throws IllegalStateException, IOException {
        return getWrappedHttpEntity().getContent();
    }

    @Override
    public Header getContentEncoding() {
        return getWrappedHttpEntity().getContentEncoding();
    }

    @Override
    public long getContentLength() {
        return getWrappedHttpEntity().getContentLength();
    }

    @Override
    public Header getContentType() {
        return getWrappedHttpEntity().getContentType();
    }

    @Override
    public boolean isChunked() {
        return getWrappedHttpEntity().isChunked();
    }

    @Override
    public boolean isRepeatable() {
        return getWrappedHttpEntity().isRepeatable();
    }

    @Override
    public boolean isStreaming() {
        return getWrappedHttpEntity().isStreaming();
    }

    /**
     * Writes straight from the wrapped entity, so overriding getContent alone does not change what
     * writeTo sends.
     */
    @Override
    public void writeTo(OutputStream out) throws IOException {
        getWrappedHttpEntity().writeTo(out);
    }

    protected HttpEntity getWrappedHttpEntity() {
        return _wrappedHttpEntity;
    }
}
