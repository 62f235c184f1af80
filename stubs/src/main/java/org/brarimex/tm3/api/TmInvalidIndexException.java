// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TmInvalidIndexException.
package org.brarimex.tm3.api;

public class TmInvalidIndexException extends TmException {

    private static final long serialVersionUID = 1L;

    public TmInvalidIndexException(String message) {
        super(message);
    }

    public TmInvalidIndexException(String message, Throwable cause) {
        super(message, cause);
    }

    public TmInvalidIndexException(Throwable cause) {
        super(cause);
    }
}
