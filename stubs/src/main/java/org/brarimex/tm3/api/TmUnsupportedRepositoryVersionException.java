// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TmUnsupportedRepositoryVersionException.
package org.brarimex.tm3.api;

public class TmUnsupportedRepositoryVersionException extends TmException {

    private static final long serialVersionUID = 1L;

    public TmUnsupportedRepositoryVersionException(String message) {
        super(message);
    }

    public TmUnsupportedRepositoryVersionException(String message, Throwable cause) {
        super(message, cause);
    }

    public TmUnsupportedRepositoryVersionException(Throwable cause) {
        super(cause);
    }
}
