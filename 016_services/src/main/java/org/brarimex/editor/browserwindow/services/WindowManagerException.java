/*
 * Unchecked exception for window-manager failures, so callers need not declare it. Its four
 * constructors mirror those of RuntimeException.
 */
package org.brarimex.editor.browserwindow.services;

public class WindowManagerException extends RuntimeException {

    private static final long serialVersionUID = -822426523453708042L;

    public WindowManagerException() {
    }

    public WindowManagerException(String message) {
        super(message);
    }

    public WindowManagerException(String message, Throwable cause) {
        super(message, cause);
    }

    public WindowManagerException(Throwable cause) {
        super(cause);
    }
}
