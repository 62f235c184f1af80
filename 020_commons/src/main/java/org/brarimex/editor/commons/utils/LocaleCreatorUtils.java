package org.brarimex.editor.commons.utils;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation.locale.LocaleException;

/**
 * Builds locales from their language and country parts, for example to drop a locale's variant or
 * country when looking for a looser match.
 */
public class LocaleCreatorUtils {

    private static final String SEPARATOR = "-";

    private LocaleCreatorUtils() {
        throw new IllegalStateException("Utility class");
    }

    public static Locale createLocale(String language, java.util.Locale jdkLocale) {
        // No country gives the language code alone.
        return createLocale(language, null, jdkLocale);
    }

    /**
     * A code that the locale library does not parse keeps the given JDK locale as its
     * counterpart.
     */
    public static Locale createLocale(String language, String country, java.util.Locale jdkLocale) {
        // "de" with "CH" gives the code "de-CH".
        String code = StringUtils.isEmpty(country) ? language : language + SEPARATOR + country;
        try {
            return Locale.makeLocale(code);
        } catch (LocaleException e) {
            // The unparsed code is kept as it is, paired with the given JDK locale.
            return new Locale(code, jdkLocale);
        }
    }
}
