// Stand-in for the maker's local-repository migration library: LocalTMMigrationException.
package org.brarimex.local.tm.migration.exception;

/**
 * A repository could not be exported.
 */
public class LocalTMMigrationException extends Exception {

    private static final long serialVersionUID = 1L;

    public LocalTMMigrationException(String message, Throwable cause) {
        super(message, cause);
    }
}
