/*
 * Wraps an existing spellcheck repositories provider and removes reported misspellings whose text
 * is on the personal whitelist. The constructor hands the superclass a ConnectorProvider built
 * with null, an empty list and the wrapped provider, then requires a non-null manipulator.
 * ignoreWhitelistedMispells cuts each hit's word out of the checked text by its range and removes
 * the hit from the given list in place when the manipulator reports the word as whitelisted.
 */
package org.brarimex.editor.spellcheck.whitelist;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.spellcheck.services.whitelist.SpellcheckWhitelistDictionaryManipulator;
import org.brarimex.editor.spellcheck.services.whitelist.WhitelistSuppliedSpellCheckRepositoriesProvider;
import org.brarimex.foundation3.xliff.differences.Range;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.spellcheck.SegmentSuggestionHit;
import org.brarimex.tm3.commonlayer.ConnectorProvider;
import org.brarimex.tm3.commonlayer.SpellCheckRepositoriesProvider;

public class WhitelistSuppliedSpellCheckRepositoriesProviderImpl extends WhitelistSuppliedSpellCheckRepositoriesProvider {

    protected static final String WHITELIST_DICTIONARY_MANIPULATOR_MISSING = "whitelist dictionary manipulator must be specified";

    private final SpellcheckWhitelistDictionaryManipulator _spellcheckWhitelistDictionaryManipulator;

    public WhitelistSuppliedSpellCheckRepositoriesProviderImpl(SpellCheckRepositoriesProvider rep,
            SpellcheckWhitelistDictionaryManipulator spellcheckWhitelistDictionaryManipulator) throws TmException {
        super(new ConnectorProvider(null), new ArrayList<>(), rep);
        // Runs after the superclass constructor, so a null manipulator throws
        // IllegalArgumentException only after super has finished.
        checkParam(spellcheckWhitelistDictionaryManipulator);

        _spellcheckWhitelistDictionaryManipulator = spellcheckWhitelistDictionaryManipulator;
    }

    private void checkParam(SpellcheckWhitelistDictionaryManipulator spellcheckWhitelistDictionaryManipulator) {
        if (spellcheckWhitelistDictionaryManipulator == null) {
            throw new IllegalArgumentException(WHITELIST_DICTIONARY_MANIPULATOR_MISSING);
        }
    }

    private SpellcheckWhitelistDictionaryManipulator getSpellcheckWhitelistDictionaryManipulator() {
        return _spellcheckWhitelistDictionaryManipulator;
    }

    private boolean isMisspellWhitelisted(SegmentSuggestionHit misspell, String textWithMisspells) {
        Range range = misspell.getRange();
        // The range must lie inside the text, or substring throws. For offset 4 and length 5 in
        // "the wrold is", this takes indices 4 to 9, "wrold".
        String misspelledWord = textWithMisspells.substring(range.getOffset(), range.getOffset() + range.getLength());

        return getSpellcheckWhitelistDictionaryManipulator().containsMisspelledWord(misspelledWord);
    }

    protected void ignoreWhitelistedMispells(List<SegmentSuggestionHit> misspells, String textToCheck) {
        // The list must be modifiable. Each check reaches containsMisspelledWord, which throws
        // IllegalStateException if the manipulator was never initialized.
        misspells.removeIf(misspell -> isMisspellWhitelisted(misspell, textToCheck));
    }
}
