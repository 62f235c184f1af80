/*
 * Keeps one shared cache of personal spellcheck whitelists, a set of trimmed, lowercased words per
 * locale. getInstance creates the single instance lazily with double-checked locking. load reads a
 * locale's file only when that locale has no cached set yet, and returns the same live set on
 * later calls. addToWhitelist normalizes a word and adds it to that set, creating an empty set
 * first if needed. clearCache drops every set, so the next load with a file reads from disk again.
 */
package org.brarimex.editor.spellcheck.whitelist;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CachedWhitelistReader {

    private static final Logger LOG = LoggerFactory.getLogger(CachedWhitelistReader.class);

    private static final Object SYNC_OBJECT = new Object();

    /**
     * Must stay volatile for the double-checked locking in getInstance, so other threads never see
     * a partly constructed instance.
     */
    private static volatile CachedWhitelistReader instance;

    public static CachedWhitelistReader getInstance() {
        if (instance == null) {
            synchronized (SYNC_OBJECT) {
                // Second check under the lock stops two threads that both passed the first check
                // from creating two instances.
                if (instance == null) {
                    instance = new CachedWhitelistReader();
                }
            }
        }
        return instance;
    }

    private final Map<Locale, Set<String>> _whitelists;

    private CachedWhitelistReader() {
        _whitelists = new ConcurrentHashMap<Locale, Set<String>>();
    }

    private Map<Locale, Set<String>> getWhitelists() {
        return _whitelists;
    }

    /**
     * A missing file yields an empty set, not an error. Each line is trimmed and lowercased with
     * the locale's JDK locale, blank lines are skipped, and duplicates collapse, so lines "  Foo
     * ", "" and "foo" give {"foo"}.
     */
    private Set<String> readPersonalDictionaryFile(Locale locale, File personalDictionaryFile) throws IOException {
        Set<String> whitelist = new HashSet<String>();
        if (personalDictionaryFile.exists()) {
            try (InputStream is = new FileInputStream(personalDictionaryFile)) {
                List<String> readLines = IOUtils.readLines(is, StandardCharsets.UTF_8);

                for (String line : readLines) {
                    String fixedReadLine = line.trim().toLowerCase(locale.getJdkLocale());
                    if (StringUtils.isNotEmpty(fixedReadLine)) {
                        whitelist.add(fixedReadLine);
                    }
                }
            }
        } else {
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("Spellcheck personal file %s doesn't exist.", locale.getCode()));
            }
        }

        return whitelist;
    }

    /**
     * Returns false when the normalized word is already present, e.g. " Word " when "word" is
     * cached. Creating an empty set for an unloaded locale also means a later load will not read
     * that locale's file.
     */
    protected boolean addToWhitelist(Locale locale, String word) {
        if (!getWhitelists().containsKey(locale)) {
            getWhitelists().put(locale, new HashSet<String>());
        }
        String fixedWord = word.trim().toLowerCase(locale.getJdkLocale());
        return getWhitelists().get(locale).add(fixedWord);
    }

    protected void clearCache() {
        getWhitelists().clear();
    }

    /**
     * Once a locale is cached, the file argument is ignored. With no cached set and a null file,
     * nothing is stored and the map lookup returns null.
     */
    protected Set<String> load(Locale locale, File personalDictionaryFile) throws IOException {
        if (!getWhitelists().containsKey(locale)) {
            if (personalDictionaryFile != null) {
                Set<String> whitelist = readPersonalDictionaryFile(locale, personalDictionaryFile);
                getWhitelists().put(locale, whitelist);
            }
        }
        return getWhitelists().get(locale);
    }

}
