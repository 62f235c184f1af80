/*
 * A stub checker returns three fixed hits on TEXT. The decorator's whitelist step is overridden to
 * cut each hit's word out of the text and drop it if the set holds it. Only hits on words that are
 * not whitelisted should remain.
 */
package org.brarimex.editor.spellcheck.services.whitelist;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.differences.Range;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.spellcheck.SegmentSuggestionHit;
import org.brarimex.tm3.commonlayer.ConnectorProvider;
import org.brarimex.tm3.commonlayer.SpellCheckRepositoriesProvider;
import org.junit.jupiter.api.Test;

/**
 * The whitelist decorator asks the wrapped spell checker and drops the misspellings its whitelist
 * holds, measured on the same text.
 */
class WhitelistSuppliedSpellCheckRepositoriesProviderTest {

    private static final String TEXT = "Teh Brarimex wrod";

    @Test
    void whitelistedMisspellingsAreDroppedFromTheWrappedCheckersHits() throws TmException {
        // Stub checker that ignores its text and locale and returns the same three hits on every
        // call.
        SpellCheckRepositoriesProvider checker = new SpellCheckRepositoriesProvider(new ConnectorProvider(null),
                new ArrayList<>()) {
            @Override
            public List<SegmentSuggestionHit> getSegmentSuggestions(String text, Locale locale) {
                List<SegmentSuggestionHit> hits = new ArrayList<>();
                // Ranges are (offset, length): (0,3) covers "Teh", (4,8) covers "Brarimex", and
                // (13,4) covers "wrod" in the 17-character TEXT.
                hits.add(new SegmentSuggestionHit(new Range(0, 3), new String[] { "The" }));
                hits.add(new SegmentSuggestionHit(new Range(4, 8), new String[0]));
                hits.add(new SegmentSuggestionHit(new Range(13, 4), new String[] { "word" }));
                return hits;
            }
        };
        Set<String> whitelist = new HashSet<>(Arrays.asList("Brarimex"));
        WhitelistSuppliedSpellCheckRepositoriesProvider provider = new WhitelistSuppliedSpellCheckRepositoriesProvider(
                new ConnectorProvider(null), new ArrayList<>(), checker) {
            @Override
            protected void ignoreWhitelistedMispells(List<SegmentSuggestionHit> misspells, String text) {
                // The end index is offset plus length, e.g. 4 + 8 = 12 for "Brarimex". Matching
                // hits are removed in place from the list that is passed in.
                misspells.removeIf(hit -> whitelist.contains(text.substring(hit.getRange().getOffset(),
                        hit.getRange().getOffset() + hit.getRange().getLength())));
            }
        };

        List<SegmentSuggestionHit> hits = provider.getSegmentSuggestions(TEXT, Locale.ENGLISH);

        // Only the hit at offset 4 ("Brarimex") is dropped, so the hits at offsets 0 and 13 remain
        // in their original order.
        assertEquals(2, hits.size());
        assertEquals(0, hits.get(0).getRange().getOffset());
        assertEquals(13, hits.get(1).getRange().getOffset());
        // The decorator is expected to report the same toString as the checker it wraps.
        assertEquals(checker.toString(), provider.toString());
    }
}
