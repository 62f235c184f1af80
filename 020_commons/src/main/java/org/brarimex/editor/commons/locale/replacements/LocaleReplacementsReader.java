/*
 * Keeps a merged table of locale-code replacements read from properties files in a bundle, and
 * looks codes up in it. loadLocaleReplacements can be called repeatedly: each load merges into the
 * same table, and later keys override earlier ones. getLocaleReplacement tries the exact code
 * first and can then fall back to codes with fewer parts.
 */
package org.brarimex.editor.commons.locale.replacements;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Properties;

import org.brarimex.editor.commons.utils.LocaleCreatorUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.osgi.ResourceUtils;
import org.brarimex.foundation.locale.Locale;
import org.osgi.framework.Bundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocaleReplacementsReader {

    private static final Logger LOG = LoggerFactory.getLogger(LocaleReplacementsReader.class);

    private static final String USING_LOOSE_MATCH = "Using loose match for locale %s instead of %s.";

    /**
     * Every load shares this table, and it is never cleared, so entries accumulate.
     */
    private final Properties _loadedLocaleReplacements = new Properties();

    /**
     * Returns null when neither the exact code nor, if allowed, a loose match is configured.
     */
    public String getLocaleReplacement(String localeCode, boolean checkForLooseMatch) {
        String replacement = getLoadedLocaleReplacements().getProperty(localeCode);
        // we could do a looser match than what is exactly configured
        if (replacement == null && checkForLooseMatch) {
            replacement = findLooseMatch(localeCode);
        }
        return replacement;
    }

    public void loadLocaleReplacements(Bundle bundle, String propertiesFileName) throws IOException {
        getLoadedLocaleReplacements().putAll(loadProperties(bundle, propertiesFileName));
    }

    /**
     * Parses the code, and only when it carries a country tries a code rebuilt from language and
     * country, then one from language alone; a code without a country yields null.
     */
    private String findLooseMatch(String localeCode) {
        Locale locale = Locale.makeLocale(localeCode);
        String language = locale.getLanguage();
        String country = locale.getCountry();
        String replacement = null;

        if (StringUtils.isNotEmpty(country)) {
            String looseLocaleCode = LocaleCreatorUtils.createLocale(language, country, locale.getJdkLocale())
                    .getCode();
            replacement = getLoadedLocaleReplacements().getProperty(looseLocaleCode);
            if (replacement == null) {
                looseLocaleCode = LocaleCreatorUtils.createLocale(language, locale.getJdkLocale()).getCode();
                replacement = getLoadedLocaleReplacements().getProperty(looseLocaleCode);
            }
        }

        if (replacement != null && LOG.isDebugEnabled()) {
            LOG.debug(String.format(USING_LOOSE_MATCH, replacement, localeCode));
        }

        return replacement;
    }

    private Properties getLoadedLocaleReplacements() {
        return _loadedLocaleReplacements;
    }

    /**
     * Reads the named file from each resources entry the bundle lists, in sorted order, so a later
     * file overrides keys from an earlier one. Entries without the file are skipped, and each
     * stream is closed even when loading throws, with the IOException passing to the caller.
     */
    private Properties loadProperties(Bundle bundle, String propertiesFileName) throws IOException {
        Properties properties = new Properties();

        ResourceUtils resourceUtilsInstance = ResourceUtils.getInstance();
        List<URL> resourceDirs = resourceUtilsInstance.findSortedEntries(bundle, "/", "resources");

        for (URL dirUrl : resourceDirs) {
            String dir = dirUrl.getFile();
            try (InputStream stream = resourceUtilsInstance.getInputStream(bundle, dir, propertiesFileName)) {
                if (stream != null) {
                    properties.load(stream);
                }
            }
        }

        return properties;
    }
}
