/*
 * Exception type for TemporaryProjectCloser. It adds nothing to ViewableException except
 * constructors that pass message, cause and the viewable flag on to the matching superclass
 * constructor; the closer itself always passes false as the flag.
 */
package org.brarimex.editor.project.exportimport.service.impl;

import org.brarimex.editor.commons.services.ViewableException;

public class TemporaryProjectCloserException extends ViewableException {

    private static final long serialVersionUID = -1531542222570597678L;

    public TemporaryProjectCloserException() {
    }

    public TemporaryProjectCloserException(boolean viewable) {
        super(viewable);
    }

    public TemporaryProjectCloserException(String message) {
        super(message);
    }

    public TemporaryProjectCloserException(String message, boolean viewable) {
        super(message, viewable);
    }

    public TemporaryProjectCloserException(String message, Throwable cause) {
        super(message, cause);
    }

    public TemporaryProjectCloserException(String message, Throwable cause, boolean viewable) {
        super(message, cause, viewable);
    }

    public TemporaryProjectCloserException(Throwable cause) {
        super(cause);
    }

    public TemporaryProjectCloserException(Throwable cause, boolean viewable) {
        super(cause, viewable);
    }

    /**
     * Wraps another ViewableException; which of its details are carried over is decided by the
     * superclass.
     */
    public TemporaryProjectCloserException(ViewableException viewableException) {
        super(viewableException);
    }
}
