// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TmFatalVersionException.
package org.brarimex.tm3.api;

public class TmFatalVersionException extends TmException {

    private static final long serialVersionUID = 1L;

    public TmFatalVersionException(String message) {
        super(message);
    }

    public TmFatalVersionException(String message, Throwable cause) {
        super(message, cause);
    }

    public TmFatalVersionException(Throwable cause) {
        super(cause);
    }
}
