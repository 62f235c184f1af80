package org.brarimex.editor.webserver.services;

/**
 * The request names no active user context. inappropriateContextFound tells that the context exists
 * but is being deactivated, in which case the servlets show this exception's message.
 */
public class ContextNotFoundException extends RuntimeException {
    private static final long serialVersionUID = -5380237806426385337L;

    /**
     * False means no context exists at all. True means one exists but is being deactivated.
     */
    private final boolean _inappropriateContextFound;

    public ContextNotFoundException(String message, boolean inappropriateContextFound) {
        super(message);
        _inappropriateContextFound = inappropriateContextFound;
    }

    public boolean isInappropriateContextFound() {
        return _inappropriateContextFound;
    }
}
