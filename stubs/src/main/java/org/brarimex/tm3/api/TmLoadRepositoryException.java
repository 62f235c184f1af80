// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TmLoadRepositoryException.
package org.brarimex.tm3.api;

public class TmLoadRepositoryException extends TmException {

    private static final long serialVersionUID = 1L;

    public TmLoadRepositoryException(String message) {
        super(message);
    }

    public TmLoadRepositoryException(String message, Throwable cause) {
        super(message, cause);
    }

    public TmLoadRepositoryException(Throwable cause) {
        super(cause);
    }
}
