// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TmNetworkException.
package org.brarimex.tm3.api;

public class TmNetworkException extends TmIoException {

    private static final long serialVersionUID = 1L;

    public TmNetworkException(String message) {
        super(message);
    }

    public TmNetworkException(String message, Throwable cause) {
        super(message, cause);
    }

    public TmNetworkException(Throwable cause) {
        super(cause);
    }
}
