// Stand-in for the maker's locale library (org.brarimex.foundation.locale.Locale): a language code
// such as "en-US" (parsed from "en-US", "en_us", ...), with its JDK locale for display names.
package org.brarimex.foundation.locale;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

public class Locale implements Comparable<Locale>, Serializable {

    private static final long serialVersionUID = 1L;

    public static final Locale US = new Locale("en-US", java.util.Locale.US);

    public static final Locale ENGLISH = new Locale("en", java.util.Locale.ENGLISH);

    public static final Locale GERMAN = new Locale("de", java.util.Locale.GERMAN);

    public static final Locale GERMANY = new Locale("de-DE", java.util.Locale.GERMANY);

    public static final Locale CHINESE = new Locale("zh", java.util.Locale.CHINESE);

    public static final Locale JAPANESE = new Locale("ja", java.util.Locale.JAPANESE);

    public static final Locale KOREAN = new Locale("ko", java.util.Locale.KOREAN);

    /** Languages written from right to left. */
    private static final Set<String> RTL_LANGUAGES = Set.of("ar", "he", "iw", "fa", "ur", "yi", "ji", "ps", "sd",
            "ug", "dv", "ckb");

    /** Chinese, Japanese and Korean. */
    private static final Set<String> FAR_EAST_LANGUAGES = Set.of("zh", "ja", "ko");

    private final String _code;

    private final java.util.Locale _jdkLocale;

    public Locale(String code, java.util.Locale jdkLocale) {
        _code = code;
        _jdkLocale = jdkLocale;
    }

    /**
     * Parses a code whose parts are separated by '-' or '_': language, then an optional script (4
     * letters), region (2 letters or 3 digits) and variants. Throws LocaleException when invalid.
     */
    public static Locale makeLocale(String code) throws LocaleException {
        if (code == null || code.trim().isEmpty()) {
            throw new LocaleException("Empty locale code.");
        }
        String[] parts = code.trim().split("[-_]");
        String language = parts[0].toLowerCase(java.util.Locale.ROOT);
        if (!language.matches("[a-z]{2,3}")
                || new java.util.Locale(language).getDisplayLanguage(java.util.Locale.ENGLISH).equals(language)) {
            throw new LocaleException("Invalid locale code: " + code);
        }
        StringBuilder normalized = new StringBuilder(language);
        int state = 0; // 0: script allowed, 1: region allowed, 2: variants only
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i];
            if (state == 0 && part.matches("[A-Za-z]{4}")) {
                part = part.substring(0, 1).toUpperCase(java.util.Locale.ROOT)
                        + part.substring(1).toLowerCase(java.util.Locale.ROOT);
                state = 1;
            } else if (state <= 1 && part.matches("[A-Za-z]{2}|[0-9]{3}")) {
                part = part.toUpperCase(java.util.Locale.ROOT);
                if (Character.isLetter(part.charAt(0)) && new java.util.Locale("", part)
                        .getDisplayCountry(java.util.Locale.ENGLISH).equals(part)) {
                    throw new LocaleException("Invalid region in locale code: " + code);
                }
                state = 2;
            } else if (part.matches("[A-Za-z0-9]{1,8}")) {
                state = 2;
            } else {
                throw new LocaleException("Invalid locale code: " + code);
            }
            normalized.append('-').append(part);
        }
        String tag = normalized.toString();
        return new Locale(tag, java.util.Locale.forLanguageTag(tag));
    }

    /**
     * Returns the locale of the code, or null when the code is not a valid locale code.
     */
    public static Locale get(String code) {
        try {
            return makeLocale(code);
        } catch (LocaleException e) {
            return null;
        }
    }

    public static boolean checkLocale(String code) {
        return get(code) != null;
    }

    public static Locale getDefault() {
        Locale locale = get(java.util.Locale.getDefault().toLanguageTag());
        return locale == null ? US : locale;
    }

    /**
     * The locales the JDK knows, each once; a new array on every call.
     */
    public static Locale[] getAvailableLocales() {
        Set<Locale> locales = new LinkedHashSet<>();
        for (java.util.Locale jdkLocale : java.util.Locale.getAvailableLocales()) {
            if (!jdkLocale.getLanguage().isEmpty()) {
                Locale locale = get(jdkLocale.toLanguageTag());
                if (locale != null) {
                    locales.add(locale);
                }
            }
        }
        return locales.toArray(new Locale[0]);
    }

    public String getCode() {
        return _code;
    }

    public java.util.Locale getJdkLocale() {
        return _jdkLocale;
    }

    public String getLanguage() {
        return _jdkLocale.getLanguage();
    }

    public String getCountry() {
        return _jdkLocale.getCountry();
    }

    public String getVariant() {
        return _jdkLocale.getVariant();
    }

    public String getDisplayName() {
        return getDisplayName(US);
    }

    public String getDisplayName(Locale inLocale) {
        return _jdkLocale.getDisplayName(inLocale == null ? java.util.Locale.US : inLocale.getJdkLocale());
    }

    @Override
    public int compareTo(Locale other) {
        return _code.compareToIgnoreCase(other._code);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Locale && _code.equalsIgnoreCase(((Locale) obj)._code);
    }

    @Override
    public int hashCode() {
        return _code.toLowerCase(java.util.Locale.ROOT).hashCode();
    }

    @Override
    public String toString() {
        return _code;
    }
    /** The language's English name, for example "German". */
    public String getDisplayLanguage() {
        return _jdkLocale.getDisplayLanguage(java.util.Locale.ENGLISH);
    }

    public boolean isRTL() {
        return RTL_LANGUAGES.contains(getLanguage());
    }

    /** Chinese, Japanese or Korean. */
    public boolean isFarEast() {
        return FAR_EAST_LANGUAGES.contains(getLanguage());
    }

    /** The code as Wordfast writes it: upper case, parts joined by '-', for example "EN-US". */
    public String toWordFastLocaleFormat() {
        return _code.toUpperCase(java.util.Locale.ROOT);
    }
}
