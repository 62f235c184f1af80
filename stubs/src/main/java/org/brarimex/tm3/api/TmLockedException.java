// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TmLockedException.
package org.brarimex.tm3.api;

public class TmLockedException extends TmException {

    private static final long serialVersionUID = 1L;

    public TmLockedException(String message) {
        super(message);
    }

    public TmLockedException(String message, Throwable cause) {
        super(message, cause);
    }

    public TmLockedException(Throwable cause) {
        super(cause);
    }
}
