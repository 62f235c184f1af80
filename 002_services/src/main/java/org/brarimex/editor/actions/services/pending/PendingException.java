/*
 * Exception type of the pending package, thrown by ParameterPreprocessor and PendingPoolService
 * methods, whose constructors each forward their arguments unchanged to the matching
 * ViewableException constructor.
 */
package org.brarimex.editor.actions.services.pending;

import org.brarimex.editor.commons.services.ViewableException;

public class PendingException extends ViewableException {

    /**
     * Fixed serialization id; changing it breaks deserialization of instances written earlier.
     */
    private static final long serialVersionUID = -8037085987169710003L;

    /**
     * Relies on the implicit call to ViewableException's no-argument constructor.
     */
    public PendingException() {
    }

    public PendingException(boolean isViewable) {
        super(isViewable);
    }

    public PendingException(String msg) {
        super(msg);
    }

    public PendingException(String msg, boolean isViewable) {
        super(msg, isViewable);
    }

    public PendingException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public PendingException(String msg, Throwable cause, boolean isViewable) {
        super(msg, cause, isViewable);
    }

    public PendingException(Throwable cause) {
        super(cause);
    }

    public PendingException(Throwable cause, boolean isViewable) {
        super(cause, isViewable);
    }

    /**
     * Builds this exception from another ViewableException through the superclass constructor.
     */
    public PendingException(ViewableException exception) {
        super(exception);
    }

}
