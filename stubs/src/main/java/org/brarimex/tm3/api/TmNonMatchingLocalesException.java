// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TmNonMatchingLocalesException.
package org.brarimex.tm3.api;

public class TmNonMatchingLocalesException extends TmException {

    private static final long serialVersionUID = 1L;

    public TmNonMatchingLocalesException(String message) {
        super(message);
    }

    public TmNonMatchingLocalesException(String message, Throwable cause) {
        super(message, cause);
    }

    public TmNonMatchingLocalesException(Throwable cause) {
        super(cause);
    }
}
