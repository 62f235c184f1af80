/*
 * General preview failure declared by HtmlPreviewer, MsPreviewService and LiveHtmlPreviewService.
 * Each constructor forwards its arguments unchanged to ViewableException.
 */
package org.brarimex.editor.preview.services;

import org.brarimex.editor.commons.services.ViewableException;

public class PreviewException extends ViewableException {

    /**
     * Serialization version id; changing it breaks deserialization of instances serialized before.
     */
    private static final long serialVersionUID = 683595025761908838L;

    public PreviewException() {
    }

    public PreviewException(boolean viewable) {
        super(viewable);
    }

    public PreviewException(String message) {
        super(message);
    }

    public PreviewException(String message, boolean viewable) {
        super(message, viewable);
    }

    public PreviewException(String message, Throwable cause) {
        super(message, cause);
    }

    public PreviewException(String message, Throwable cause, boolean viewable) {
        super(message, cause, viewable);
    }

    public PreviewException(Throwable cause) {
        super(cause);
    }

    public PreviewException(Throwable cause, boolean viewable) {
        super(cause, viewable);
    }

    /**
     * Takes an existing ViewableException, so another such failure can be rethrown as a
     * PreviewException.
     */
    public PreviewException(ViewableException e) {
        super(e);
    }

}
