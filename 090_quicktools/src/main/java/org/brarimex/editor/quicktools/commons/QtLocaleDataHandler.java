/*
 * Turns locales into small string maps holding a display entry and a value entry, one map per
 * locale, ready for use as list items.
 */
package org.brarimex.editor.quicktools.commons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.foundation.locale.Locale;

public class QtLocaleDataHandler {
    public static final String DISPLAY = "display";
    public static final String VALUE = "value";

    /**
     * The output keeps the input order and size; an empty list gives an empty list.
     */
    public List<Map<String, String>> prepareLocales(List<Locale> locales) {
        List<Map<String, String>> listLocales = new ArrayList<>(locales.size());

        for (Locale locale : locales) {
            Map<String, String> languageMap = provideLocaleData(locale);

            listLocales.add(languageMap);
        }

        return listLocales;
    }

    public Map<String, String> prepareSingleLocale(Locale locale) {
        return provideLocaleData(locale);
    }

    private Map<String, String> provideLocaleData(Locale locale) {
        Map<String, String> languageMap = new HashMap<>();
        // The name is rendered in LocaleUtils.DEFAULT_LOCALE, not in the locale itself, so every
        // entry's label uses the same display language.
        languageMap.put(DISPLAY, locale.getDisplayName(LocaleUtils.DEFAULT_LOCALE));
        languageMap.put(VALUE, locale.getCode());

        return languageMap;
    }
}
