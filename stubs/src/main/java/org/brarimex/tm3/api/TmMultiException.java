// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TmMultiException.
package org.brarimex.tm3.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects the failures of several repositories in one call, keyed by the failing connection
 * info's toString().
 */
public class TmMultiException extends TmException {

    private static final long serialVersionUID = 1L;

    private final Map<String, TmException> _exceptions;

    public TmMultiException(String message, Map<String, TmException> exceptions) {
        super(message);
        _exceptions = new LinkedHashMap<>(exceptions);
    }

    public Map<String, TmException> getExceptions() {
        return _exceptions;
    }
}
