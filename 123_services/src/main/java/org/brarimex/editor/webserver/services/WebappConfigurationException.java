/*
 * Signals webapp configuration failures. Each constructor forwards its arguments unchanged to the
 * matching ViewableException constructor, so the superclass handles the message, cause and
 * viewable flag.
 */
package org.brarimex.editor.webserver.services;

import org.brarimex.editor.commons.services.ViewableException;

public class WebappConfigurationException extends ViewableException {
    /**
     * A fixed serial version keeps serialized instances compatible when this class is recompiled.
     */
    private static final long serialVersionUID = -4058500642206040678L;

    public WebappConfigurationException() {
    }

    public WebappConfigurationException(boolean viewable) {
        super(viewable);
    }

    public WebappConfigurationException(String message) {
        super(message);
    }

    public WebappConfigurationException(String message, boolean viewable) {
        super(message, viewable);
    }

    public WebappConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }

    public WebappConfigurationException(String message, Throwable cause, boolean viewable) {
        super(message, cause, viewable);
    }

    public WebappConfigurationException(Throwable cause) {
        super(cause);
    }

    public WebappConfigurationException(Throwable cause, boolean viewable) {
        super(cause, viewable);
    }

    /**
     * Wraps an existing ViewableException; the superclass decides which of its fields carry over.
     */
    public WebappConfigurationException(ViewableException viewableException) {
        super(viewableException);
    }
}
