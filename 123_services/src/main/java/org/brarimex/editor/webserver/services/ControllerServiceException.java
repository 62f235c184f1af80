/*
 * Carries the failure of a dispatcher command as a ViewableException, adding no state of its own;
 * every constructor hands its message, cause and viewable flag straight to the matching superclass
 * constructor.
 */
package org.brarimex.editor.webserver.services;

import org.brarimex.editor.commons.services.ViewableException;

/**
 * Failure of a ControllerService; the servlet shows its message to the user only when it is viewable.
 */
public class ControllerServiceException extends ViewableException {
    private static final long serialVersionUID = -2381746601254336207L;

    /**
     * Has no message and no cause; its viewable state comes from ViewableException's implicit
     * no-argument constructor.
     */
    public ControllerServiceException() {
    }

    public ControllerServiceException(String message) {
        super(message);
    }

    public ControllerServiceException(String message, boolean viewable) {
        super(message, viewable);
    }

    public ControllerServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Passing viewable decides explicitly whether the user sees the message; constructors without
     * it rely on the superclass default.
     */
    public ControllerServiceException(String message, Throwable cause, boolean viewable) {
        super(message, cause, viewable);
    }

    public ControllerServiceException(Throwable cause) {
        super(cause);
    }

    public ControllerServiceException(Throwable cause, boolean viewable) {
        super(cause, viewable);
    }

    public ControllerServiceException(ViewableException viewableException) {
        super(viewableException);
    }
}
