package org.brarimex.editor.commons.exception;

/**
 * Finds the exception that started a chain of wrapped exceptions.
 */
public class ExceptionUtils {

    private ExceptionUtils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * The innermost cause of the throwable, or the throwable itself when it has no cause.
     */
    public static Throwable findCause(Throwable throwable) {
        // A null throwable throws NullPointerException.
        Throwable cause = throwable;
        // A throwable whose cause is itself ends the walk there.
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        return cause;
    }
}
