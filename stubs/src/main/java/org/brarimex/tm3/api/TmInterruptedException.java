// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TmInterruptedException.
package org.brarimex.tm3.api;

public class TmInterruptedException extends TmException {

    private static final long serialVersionUID = 1L;

    public TmInterruptedException(String message) {
        super(message);
    }

    public TmInterruptedException(String message, Throwable cause) {
        super(message, cause);
    }

    public TmInterruptedException(Throwable cause) {
        super(cause);
    }
}
