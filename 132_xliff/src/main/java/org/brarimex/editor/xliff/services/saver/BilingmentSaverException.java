/*
 * Exception declared by every BilingmentSaverService method; it extends ViewableException and can
 * carry a BilingmentSaverErrorType.
 */
package org.brarimex.editor.xliff.services.saver;

import org.brarimex.editor.commons.services.ViewableException;

public class BilingmentSaverException extends ViewableException {

    private static final long serialVersionUID = 5228723004489066342L;

    /**
     * Only the two constructors that take an errorType set this field; every other constructor
     * leaves it null, so code that calls getType must handle null.
     */
    private BilingmentSaverErrorType _type;

    public BilingmentSaverException() {
    }

    public BilingmentSaverException(BilingmentSaverErrorType errorType, String message) {
        super(message);
        _type = errorType;
    }

    /**
     * Passes the viewable flag unchanged to ViewableException along with the message, and records
     * the error type.
     */
    public BilingmentSaverException(BilingmentSaverErrorType errorType, String message, boolean viewable) {
        super(message, viewable);
        _type = errorType;
    }

    public BilingmentSaverException(boolean viewable) {
        super(viewable);
    }

    public BilingmentSaverException(String message) {
        super(message);
    }

    public BilingmentSaverException(String message, boolean viewable) {
        super(message, viewable);
    }

    public BilingmentSaverException(String message, Throwable cause) {
        super(message, cause);
    }

    public BilingmentSaverException(String message, Throwable cause, boolean viewable) {
        super(message, cause, viewable);
    }

    public BilingmentSaverException(Throwable cause) {
        super(cause);
    }

    public BilingmentSaverException(Throwable cause, boolean viewable) {
        super(cause, viewable);
    }

    /**
     * Wraps another ViewableException through the superclass, but no error type is taken from it,
     * so getType returns null.
     */
    public BilingmentSaverException(ViewableException exception) {
        super(exception);
    }

    public BilingmentSaverErrorType getType() {
        return _type;
    }
}
