// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): LocaleAcceptanceLevel.
package org.brarimex.tm3.api;

import org.brarimex.foundation.locale.Locale;

/**
 * How closely a repository's locale must agree with the wanted one: EXACT the same code, PARTIAL
 * the same language with the same region or none on one side, LANGUAGE the same language, ANY any.
 */
public enum LocaleAcceptanceLevel {
    EXACT, PARTIAL, LANGUAGE, ANY;

    /** A missing locale on either side is accepted. */
    public boolean accepts(Locale repositoryLocale, Locale wanted) {
        if (repositoryLocale == null || wanted == null || this == ANY) {
            return true;
        }
        if (this == EXACT) {
            return repositoryLocale.getCode().equalsIgnoreCase(wanted.getCode());
        }
        if (!repositoryLocale.getLanguage().equalsIgnoreCase(wanted.getLanguage())) {
            return false;
        }
        String a = repositoryLocale.getCountry();
        String b = wanted.getCountry();
        return this == LANGUAGE || a == null || b == null || a.isEmpty() || b.isEmpty() || a.equalsIgnoreCase(b);
    }
}
