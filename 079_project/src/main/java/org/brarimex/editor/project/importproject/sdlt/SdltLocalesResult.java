/*
 * Pairs the outcome of converting SDLT target language codes: the locales that converted, and the
 * raw codes that had no locale. The sets are stored exactly as passed, without copying.
 */
package org.brarimex.editor.project.importproject.sdlt;

import java.util.Set;

import org.brarimex.foundation.locale.Locale;

public class SdltLocalesResult {
    private final Set<String> _restrictedLanguageCodes;
    private final Set<Locale> _supportedLocales;

    public SdltLocalesResult(final Set<Locale> supportedLocales, final Set<String> restrictedLanguageCodes) {
        this._supportedLocales = supportedLocales;
        this._restrictedLanguageCodes = restrictedLanguageCodes;
    }

    public Set<String> getRestrictedLanguageCodes() {
        return _restrictedLanguageCodes;
    }

    public Set<Locale> getSupportedLocales() {
        return _supportedLocales;
    }

}
