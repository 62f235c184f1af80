/*
 * Error type for the user context manager. Each constructor forwards its arguments unchanged to
 * the matching ViewableException constructor.
 */
package org.brarimex.editor.context.services;

import org.brarimex.editor.commons.services.ViewableException;

public class UserContextManagerException extends ViewableException {

    /**
     * Fixed so that instances serialized under this value still deserialize; changing it makes
     * such streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = -4989270736869271510L;

    public UserContextManagerException() {
        super();
    }

    public UserContextManagerException(boolean viewable) {
        super(viewable);
    }

    public UserContextManagerException(String message) {
        super(message);
    }

    public UserContextManagerException(String message, boolean viewable) {
        super(message, viewable);
    }

    public UserContextManagerException(String message, Throwable cause) {
        super(message, cause);
    }

    public UserContextManagerException(String message, Throwable cause, boolean viewable) {
        super(message, cause, viewable);
    }

    public UserContextManagerException(Throwable cause) {
        super(cause);
    }

    public UserContextManagerException(Throwable cause, boolean viewable) {
        super(cause, viewable);
    }

    /**
     * Builds from another ViewableException, leaving how it is copied to the superclass.
     */
    public UserContextManagerException(ViewableException exception) {
        super(exception);
    }

}
