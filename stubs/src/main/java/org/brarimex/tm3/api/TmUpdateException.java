// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TmUpdateException.
package org.brarimex.tm3.api;

public class TmUpdateException extends TmException {

    private static final long serialVersionUID = 1L;

    public TmUpdateException(String message) {
        super(message);
    }

    public TmUpdateException(String message, Throwable cause) {
        super(message, cause);
    }

    public TmUpdateException(Throwable cause) {
        super(cause);
    }
}
