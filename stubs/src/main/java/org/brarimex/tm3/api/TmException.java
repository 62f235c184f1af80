// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TmException.
package org.brarimex.tm3.api;

public class TmException extends Exception {

    private static final long serialVersionUID = 1L;

    public TmException(String message) {
        super(message);
    }

    public TmException(String message, Throwable cause) {
        super(message, cause);
    }

    public TmException(Throwable cause) {
        super(cause);
    }
}
