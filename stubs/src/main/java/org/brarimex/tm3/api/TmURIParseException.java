// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TmURIParseException.
package org.brarimex.tm3.api;

public class TmURIParseException extends TmException {

    private static final long serialVersionUID = 1L;

    public TmURIParseException(String message) {
        super(message);
    }

    public TmURIParseException(String message, Throwable cause) {
        super(message, cause);
    }

    public TmURIParseException(Throwable cause) {
        super(cause);
    }
}
