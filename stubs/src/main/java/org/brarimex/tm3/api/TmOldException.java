// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TmOldException.
package org.brarimex.tm3.api;

public class TmOldException extends TmException {

    private static final long serialVersionUID = 1L;

    public TmOldException(String message) {
        super(message);
    }

    public TmOldException(String message, Throwable cause) {
        super(message, cause);
    }

    public TmOldException(Throwable cause) {
        super(cause);
    }
}
