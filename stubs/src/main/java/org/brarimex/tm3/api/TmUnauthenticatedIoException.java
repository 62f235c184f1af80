// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TmUnauthenticatedIoException.
package org.brarimex.tm3.api;

public class TmUnauthenticatedIoException extends TmIoException {

    private static final long serialVersionUID = 1L;

    public TmUnauthenticatedIoException(String message) {
        super(message);
    }

    public TmUnauthenticatedIoException(String message, Throwable cause) {
        super(message, cause);
    }

    public TmUnauthenticatedIoException(Throwable cause) {
        super(cause);
    }
}
