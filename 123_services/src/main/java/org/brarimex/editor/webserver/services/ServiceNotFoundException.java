package org.brarimex.editor.webserver.services;

/**
 * No unique service is registered for a command id.
 */
public class ServiceNotFoundException extends RuntimeException {
    private static final long serialVersionUID = 3550618797447001473L;

    /**
     * Unchecked, so it can pass through the service interfaces without being declared.
     */
    public ServiceNotFoundException(String message) {
        super(message);
    }
}
