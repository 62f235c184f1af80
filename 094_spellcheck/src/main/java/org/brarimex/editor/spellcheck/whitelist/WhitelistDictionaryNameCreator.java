/*
 * Builds a personal whitelist file name by appending ".personal" to the locale code, so code en
 * gives en.personal.
 */
package org.brarimex.editor.spellcheck.whitelist;

import org.brarimex.foundation.locale.Locale;

public class WhitelistDictionaryNameCreator {

    private static final String PERSONAL_WHITELIST_FILENAME_FORMAT = "%s.personal";

    public String createName(Locale locale) {
        return String.format(PERSONAL_WHITELIST_FILENAME_FORMAT, locale.getCode());
    }

}
