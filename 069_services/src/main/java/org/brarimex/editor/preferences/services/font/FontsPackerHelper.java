/*
 * Resolves display fonts from a FontsProjectConfigurationItem by falling back from
 * language-specific entries to a virtual table's entry. The map form builds nested name/size maps
 * under "otherColumns", "source" and "target". The descriptor form returns a single
 * FontDescriptor. Two matching helpers retry a lookup with progressively shorter locales, first
 * language-country, then language alone. All members are static, and the constructor throws to
 * prevent instantiation.
 */
package org.brarimex.editor.preferences.services.font;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.brarimex.editor.commons.utils.LocaleCreatorUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.foundation.locale.Locale;

public class FontsPackerHelper {

    private static final String FONT_NAME = "fontName";

    private static final String FONT_OTHER_COLUMNS = "otherColumns";

    private static final String FONT_SIZE = "fontSize";

    private static final String FONT_SOURCE = "source";

    private static final String FONT_TARGET = "target";

    private FontsPackerHelper() {
        throw new IllegalStateException("Utility class");
    }

    public static Map<String, Object> getFonts(FontsProjectConfigurationItem fontsItem, Locale source, Locale target,
            VirtualTableFontType virtualTable) {

        Map<String, Object> resultMap = new HashMap<>();

        final Map<VirtualTableFontType, FontDescriptor> virtualTableMap = fontsItem.getVirtualTableMap();

        // The table type must have an entry in the virtual table map, otherwise getFont on the
        // next line throws NullPointerException.
        final FontDescriptor fontDescriptor = virtualTableMap.get(virtualTable);

        final String otherFont = fontDescriptor.getFont();

        int otherSize = fontDescriptor.getSize();

        // Every inner map has the same two keys, name and size, so callers read source, target and
        // the other columns the same way.
        Map<String, Object> otherFonts = new HashMap<>();

        otherFonts.put(FONT_NAME, otherFont);

        otherFonts.put(FONT_SIZE, otherSize);

        resultMap.put(FONT_OTHER_COLUMNS, otherFonts);

        final Map<Locale, FontDescriptor> specificLanguageMap = fontsItem.getSpecificLanguageMap();

        Map<String, Object> fontSource = new HashMap<>();

        // Only an exact key match counts here, with none of the locale shortening that
        // getMatchingFontFromSupportedFonts does. With the default item, a Japanese target gets
        // "MS Mincho" at size 13, while a source with no entry gets the table's font.
        if (specificLanguageMap.containsKey(source)) {

            FontDescriptor fontDescriptorSource = specificLanguageMap.get(source);

            fontSource.put(FONT_NAME, fontDescriptorSource.getFont());

            fontSource.put(FONT_SIZE, fontDescriptorSource.getSize());

        } else {
            fontSource.put(FONT_NAME, otherFont);
            fontSource.put(FONT_SIZE, otherSize);
        }

        resultMap.put(FONT_SOURCE, fontSource);

        Map<String, Object> fontTarget = new HashMap<>();

        if (specificLanguageMap.containsKey(target)) {

            FontDescriptor fontDescriptorTarget = specificLanguageMap.get(target);

            fontTarget.put(FONT_NAME, fontDescriptorTarget.getFont());

            fontTarget.put(FONT_SIZE, fontDescriptorTarget.getSize());

        } else {
            fontTarget.put(FONT_NAME, otherFont);
            fontTarget.put(FONT_SIZE, otherSize);
        }

        resultMap.put(FONT_TARGET, fontTarget);

        return resultMap;
    }

    public static FontDescriptor getFonts(FontsProjectConfigurationItem fontsItem, Locale locale,
            VirtualTableFontType virtualTable) {

        FontDescriptor fontDescriptor = null;

        // A null locale skips the language lookup and goes straight to the table entry.
        if (locale != null) {
            fontDescriptor = getMatchingFontFromSupportedFonts(fontsItem.getSpecificLanguageMap(), locale);
        }

        // The table entry is used whenever the language search finds nothing; it can still be null
        // if the table type has no entry.
        if (fontDescriptor == null) {
            fontDescriptor = fontsItem.getVirtualTableMap().get(virtualTable);
        }

        return fontDescriptor;
    }

    public static FontDescriptor
            getMatchingFontFromSupportedFonts(Map<Locale, FontDescriptor> supportedLocales, Locale locale) {
        FontDescriptor fontDescriptor = null;

        // The double negation reads as "null or empty": an absent map yields null without any
        // lookup.
        if (!MapUtils.isNotEmpty(supportedLocales)) {
            return fontDescriptor;
        }

        fontDescriptor = supportedLocales.get(locale);

        if (fontDescriptor == null && locale != null) {
            // The first retry, which drops the variant, runs only when both country and variant
            // are non-blank. For example, language-country-variant is retried as language-country.
            if (StringUtils.isNotBlank(locale.getCountry()) && StringUtils.isNotBlank(locale.getVariant())) {

                locale = LocaleCreatorUtils.createLocale(locale.getLanguage(), locale.getCountry(),
                        locale.getJdkLocale());

                fontDescriptor = supportedLocales.get(locale);
            }

            // The second retry uses the language alone and also runs when the locale had a blank
            // country or variant, or when the first retry missed. It reads the language from the
            // reassigned locale, which is unchanged.
            if (fontDescriptor == null) {
                locale = LocaleCreatorUtils.createLocale(locale.getLanguage(), locale.getJdkLocale());

                fontDescriptor = supportedLocales.get(locale);
            }
        }

        return fontDescriptor;
    }

    public static boolean isFontMatchingAnySupportedFont(List<Locale> supportedLocales, Locale locale) {
        boolean localeSupported = false;

        // A null or empty list means no locale is supported, so the method returns false.
        if (!CollectionUtils.isNotEmpty(supportedLocales)) {
            return localeSupported;
        }

        localeSupported = supportedLocales.contains(locale);

        // Unlike the descriptor lookup, this retries only when the country is non-blank, so a
        // language-only locale gets only the exact test, and the language-country step runs even
        // without a variant.
        if (!localeSupported && locale != null && StringUtils.isNotBlank(locale.getCountry())) {

            locale = LocaleCreatorUtils.createLocale(locale.getLanguage(), locale.getCountry(), locale.getJdkLocale());

            localeSupported = supportedLocales.contains(locale);

            if (!localeSupported) {
                locale = LocaleCreatorUtils.createLocale(locale.getLanguage(), locale.getJdkLocale());

                localeSupported = supportedLocales.contains(locale);
            }
        }

        return localeSupported;
    }

}
