// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TmServerNotFoundIoException.
package org.brarimex.tm3.api;

public class TmServerNotFoundIoException extends TmIoException {

    private static final long serialVersionUID = 1L;

    public TmServerNotFoundIoException(String message) {
        super(message);
    }

    public TmServerNotFoundIoException(String message, Throwable cause) {
        super(message, cause);
    }

    public TmServerNotFoundIoException(Throwable cause) {
        super(cause);
    }
}
