package org.brarimex.editor.webserver.services;

import org.brarimex.editor.commons.services.ViewableException;

/**
 * Failure of an HtmlControllerService; the servlet shows its message to the user only when it is viewable.
 */
public class HtmlControllerServiceException extends ViewableException {
    /**
     * A fixed value keeps serialized instances readable across builds of this class.
     */
    private static final long serialVersionUID = 1830557926470113968L;

    /**
     * Constructors without a viewable flag take ViewableException's default visibility.
     */
    public HtmlControllerServiceException(String message) {
        super(message);
    }

    public HtmlControllerServiceException(String message, boolean viewable) {
        super(message, viewable);
    }

    public HtmlControllerServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
