// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TmIoException.
package org.brarimex.tm3.api;

public class TmIoException extends TmException {

    private static final long serialVersionUID = 1L;

    public TmIoException(String message) {
        super(message);
    }

    public TmIoException(String message, Throwable cause) {
        super(message, cause);
    }

    public TmIoException(Throwable cause) {
        super(cause);
    }
}
