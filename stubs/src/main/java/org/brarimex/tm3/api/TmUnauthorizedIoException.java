// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TmUnauthorizedIoException.
package org.brarimex.tm3.api;

public class TmUnauthorizedIoException extends TmIoException {

    private static final long serialVersionUID = 1L;

    public TmUnauthorizedIoException(String message) {
        super(message);
    }

    public TmUnauthorizedIoException(String message, Throwable cause) {
        super(message, cause);
    }

    public TmUnauthorizedIoException(Throwable cause) {
        super(cause);
    }
}
