// Stand-in for the maker's locale library (org.brarimex.foundation.locale.LocaleException): thrown
// for a locale code that cannot be parsed.
package org.brarimex.foundation.locale;

public class LocaleException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public LocaleException(String message) {
        super(message);
    }
}
