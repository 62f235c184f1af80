/*
 * Carries the failure of an action command as a ViewableException; each constructor only forwards
 * its arguments to the matching superclass constructor, and the class adds no state of its own.
 */
package org.brarimex.editor.webserver.services;

import org.brarimex.editor.commons.services.ViewableException;

/**
 * Failure of an ActionService; the servlet shows its message to the user only when it is viewable.
 */
public class ActionServiceException extends ViewableException {
    /**
     * Kept fixed so that serialized instances stay readable as long as the class's serial form
     * does not change.
     */
    private static final long serialVersionUID = 6112873411935520741L;

    public ActionServiceException(String message) {
        super(message);
    }

    /**
     * The forms taking viewable decide explicitly whether the message may reach the user; the
     * others leave that to ViewableException's default.
     */
    public ActionServiceException(String message, boolean viewable) {
        super(message, viewable);
    }

    public ActionServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public ActionServiceException(String message, Throwable cause, boolean viewable) {
        super(message, cause, viewable);
    }

    public ActionServiceException(Throwable cause) {
        super(cause);
    }

    public ActionServiceException(Throwable cause, boolean viewable) {
        super(cause, viewable);
    }

    /**
     * Wraps an existing ViewableException; what is taken over from it is decided by the superclass
     * constructor.
     */
    public ActionServiceException(ViewableException viewableException) {
        super(viewableException);
    }
}
