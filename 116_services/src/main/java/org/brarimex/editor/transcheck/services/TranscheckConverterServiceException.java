/*
 * Checked failure type for transcheck conversion. Each constructor forwards its arguments
 * unchanged to the matching ViewableException constructor, so the handling of message, cause and
 * the viewable flag is decided there.
 */
package org.brarimex.editor.transcheck.services;

import org.brarimex.editor.commons.services.ViewableException;

public class TranscheckConverterServiceException extends ViewableException {

    /**
     * Fixed serialization id; changing it makes earlier serialized instances of this exception
     * fail to deserialize.
     */
    private static final long serialVersionUID = -4206794770905566258L;

    public TranscheckConverterServiceException() {
        super();
    }

    public TranscheckConverterServiceException(boolean viewable) {
        super(viewable);
    }

    public TranscheckConverterServiceException(String message) {
        super(message);
    }

    public TranscheckConverterServiceException(String message, boolean viewable) {
        super(message, viewable);
    }

    public TranscheckConverterServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public TranscheckConverterServiceException(String message, Throwable cause, boolean viewable) {
        super(message, cause, viewable);
    }

    public TranscheckConverterServiceException(Throwable cause) {
        super(cause);
    }

    public TranscheckConverterServiceException(Throwable cause, boolean viewable) {
        super(cause, viewable);
    }

    /**
     * Wraps another ViewableException; how its message, cause and flag carry over is left to the
     * superclass.
     */
    public TranscheckConverterServiceException(ViewableException e) {
        super(e);
    }
}
