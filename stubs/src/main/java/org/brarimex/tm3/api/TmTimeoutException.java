// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TmTimeoutException.
package org.brarimex.tm3.api;

public class TmTimeoutException extends TmException {

    private static final long serialVersionUID = 1L;

    public TmTimeoutException(String message) {
        super(message);
    }

    public TmTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }

    public TmTimeoutException(Throwable cause) {
        super(cause);
    }
}
