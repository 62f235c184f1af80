/*
 * Gives one locale a personal whitelist backed by the shared CachedWhitelistReader cache and by a
 * file on disk. initialize must run first: it loads the file into the cache and sets the flag that
 * addToDictionary and containsMisspelledWord check before doing anything, throwing
 * IllegalStateException otherwise. Additions go into the cache first and are appended to the file
 * only when the word is new. Lookups trim and lowercase the word the same way the cache does.
 */
package org.brarimex.editor.spellcheck.whitelist;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.brarimex.editor.spellcheck.services.whitelist.SpellcheckWhitelistDictionaryManipulator;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpellcheckWhitelistDictionaryManipulatorImpl implements SpellcheckWhitelistDictionaryManipulator {

    private static final Logger LOG = LoggerFactory.getLogger(SpellcheckWhitelistDictionaryManipulatorImpl.class);

    private boolean _initialized;

    private final SpellcheckWhitelistDictionaryHolder _personalDictionaryHolder;

    public SpellcheckWhitelistDictionaryManipulatorImpl(Locale locale, File personalDictionaryFile) {
        _personalDictionaryHolder = new SpellcheckWhitelistDictionaryHolder(locale, personalDictionaryFile);
    }

    /**
     * Returns false without writing when the normalized word is already cached. The raw word, not
     * its normalized form, is appended to the file and is normalized on the next read. If the
     * write fails, the word stays in the cache but false is returned.
     */
    public boolean addToDictionary(String word) {
        if (!isInitialized()) {
            throw new IllegalStateException(String.format("Can't write in file \"%s\". Whitelist isn't initialized properly.",
                    getPersonalDictionaryHolder().getWhitelistDictionaryFile().getPath()));
        }
        Locale locale = getPersonalDictionaryHolder().getLocale();
        boolean added = CachedWhitelistReader.getInstance().addToWhitelist(locale, word);
        if (added) {
            File personalDictionaryFile = getPersonalDictionaryHolder().getWhitelistDictionaryFile();
            added = storeToPersonalDictionaryFile(personalDictionaryFile, word);
        }
        return added;
    }

    @Override
    public boolean containsMisspelledWord(String word) {
        if (!isInitialized()) {
            throw new IllegalStateException(String.format("Can't read file \"%s\". Whitelist isn't initialized properly.",
                    getPersonalDictionaryHolder().getWhitelistDictionaryFile().getPath()));
        }

        boolean containsWord = false;

        // Normalizing here matches how cached words were stored, so "Hello " finds a cached
        // "hello".
        String fixedWord = word.trim().toLowerCase(getPersonalDictionaryHolder().getLocale().getJdkLocale());

        try {
            // A read failure is logged and treated as the word not being whitelisted.
            containsWord = listPersonalDictionary().contains(fixedWord);
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
        }
        return containsWord;
    }

    /**
     * If another instance already cached this locale, the file is not reread. All instances for
     * one locale share the same cached set.
     */
    public void initialize() throws IOException {
        Locale locale = getPersonalDictionaryHolder().getLocale();
        File personalDictionaryFile = getPersonalDictionaryHolder().getWhitelistDictionaryFile();
        CachedWhitelistReader.getInstance().load(locale, personalDictionaryFile);
        setInitialized(true);
    }

    private SpellcheckWhitelistDictionaryHolder getPersonalDictionaryHolder() {
        return _personalDictionaryHolder;
    }

    private boolean isInitialized() {
        return _initialized;
    }

    private void setInitialized(boolean initialized) {
        _initialized = initialized;
    }

    private boolean storeToPersonalDictionaryFile(File personalDictionaryFile, String word) {
        boolean added = false;
        // Opened in append mode so existing entries are kept. The trailing newline keeps one word
        // per line for the next read.
        try (OutputStream os = new FileOutputStream(personalDictionaryFile, true)) {
                IOUtils.write(word, os, StandardCharsets.UTF_8);
                IOUtils.write("\n", os, StandardCharsets.UTF_8);
            added = true;
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
        }
        return added;
    }

    /**
     * Returns the live cached set, so later additions show up in it.
     */
    protected Set<String> listPersonalDictionary() throws IOException {
        Locale locale = getPersonalDictionaryHolder().getLocale();
        File personalDictionaryFile = getPersonalDictionaryHolder().getWhitelistDictionaryFile();
        return CachedWhitelistReader.getInstance().load(locale, personalDictionaryFile);
    }

}
