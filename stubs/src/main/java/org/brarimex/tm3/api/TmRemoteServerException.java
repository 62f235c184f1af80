// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TmRemoteServerException.
package org.brarimex.tm3.api;

public class TmRemoteServerException extends TmIoException {

    private static final long serialVersionUID = 1L;

    public TmRemoteServerException(String message) {
        super(message);
    }

    public TmRemoteServerException(String message, Throwable cause) {
        super(message, cause);
    }

    public TmRemoteServerException(Throwable cause) {
        super(cause);
    }
}
