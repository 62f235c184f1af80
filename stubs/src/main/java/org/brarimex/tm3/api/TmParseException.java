// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TmParseException.
package org.brarimex.tm3.api;

public class TmParseException extends TmException {

    private static final long serialVersionUID = 1L;

    public TmParseException(String message) {
        super(message);
    }

    public TmParseException(String message, Throwable cause) {
        super(message, cause);
    }

    public TmParseException(Throwable cause) {
        super(cause);
    }
}
