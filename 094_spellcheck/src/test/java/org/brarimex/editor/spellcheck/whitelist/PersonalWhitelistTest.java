/*
 * Exercises the personal spellcheck list against files in a temp folder. Lookups before initialize
 * are refused, and lookups trim and ignore case. Additions append once to the file, and a fresh
 * list rereads the file after the shared cache is cleared.
 */
package org.brarimex.editor.spellcheck.whitelist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.brarimex.foundation.locale.Locale;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Words the user adds to the spell check's personal list are kept in a file per locale; lookups
 * ignore case and surrounding blanks, and a word is written only once.
 */
class PersonalWhitelistTest {

    @TempDir
    Path _dir;

    /**
     * The reader is a shared singleton, so its cache is emptied before each test to keep lists
     * from earlier tests out.
     */
    @BeforeEach
    void emptyCache() {
        CachedWhitelistReader.getInstance().clearCache();
    }

    @Test
    void addedWordsAreStoredOnceAndFoundWhateverTheirCase() throws Exception {
        File file = _dir.resolve("de.personal").toFile();
        // A padded word and an empty line check that lookups trim and that a blank line does not
        // disturb reading.
        Files.write(file.toPath(), Arrays.asList("  Haus ", "", "Baum"), StandardCharsets.UTF_8);

        SpellcheckWhitelistDictionaryManipulatorImpl list = new SpellcheckWhitelistDictionaryManipulatorImpl(
                Locale.GERMAN, file);
        assertThrows(IllegalStateException.class, () -> list.containsMisspelledWord("Haus"));
        list.initialize();

        assertTrue(list.containsMisspelledWord("haus"));
        assertTrue(list.containsMisspelledWord(" BAUM"));
        assertFalse(list.containsMisspelledWord("Garten"));

        assertTrue(list.addToDictionary("Garten"));
        // "garten " matches Garten after trimming and ignoring case, so it is refused as a
        // duplicate and nothing is written.
        assertFalse(list.addToDictionary("garten "));
        assertTrue(list.containsMisspelledWord("GARTEN"));
        // The earlier lines stay exactly as they were, padding and blank line included, and the
        // new word is appended as typed.
        assertEquals(Arrays.asList("  Haus ", "", "Baum", "Garten"),
                Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));

        // After the cache is cleared the file is read again and still holds the added word.
        CachedWhitelistReader.getInstance().clearCache();
        SpellcheckWhitelistDictionaryManipulatorImpl reread = new SpellcheckWhitelistDictionaryManipulatorImpl(
                Locale.GERMAN, file);
        reread.initialize();
        assertTrue(reread.containsMisspelledWord("garten"));
    }

    @Test
    void aLocaleWithoutFileStartsEmpty() throws Exception {
        File file = _dir.resolve("missing.personal").toFile();
        SpellcheckWhitelistDictionaryManipulatorImpl list = new SpellcheckWhitelistDictionaryManipulatorImpl(
                Locale.ENGLISH, file);
        list.initialize();
        assertFalse(list.containsMisspelledWord("anything"));
        assertTrue(list.addToDictionary("word"));
        // Adding to a list that has no file creates the file.
        assertTrue(file.exists());
    }
}
