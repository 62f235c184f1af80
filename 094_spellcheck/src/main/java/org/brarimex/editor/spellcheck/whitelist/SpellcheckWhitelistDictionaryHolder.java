/*
 * Holds a fixed locale together with its whitelist file, so the manipulator always passes the same
 * pair to the shared cache.
 */
package org.brarimex.editor.spellcheck.whitelist;

import java.io.File;

import org.brarimex.foundation.locale.Locale;

public class SpellcheckWhitelistDictionaryHolder {

    private final Locale _locale;

    private final File _whitelistDictionaryFile;

    protected SpellcheckWhitelistDictionaryHolder(Locale locale, File whitelistDictionaryFile) {
        _locale = locale;
        _whitelistDictionaryFile = whitelistDictionaryFile;
    }

    protected Locale getLocale() {
        return _locale;
    }

    protected File getWhitelistDictionaryFile() {
        return _whitelistDictionaryFile;
    }

}
