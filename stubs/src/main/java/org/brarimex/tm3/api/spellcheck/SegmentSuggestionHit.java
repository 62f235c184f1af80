// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): SegmentSuggestionHit.
package org.brarimex.tm3.api.spellcheck;

import org.brarimex.foundation3.xliff.differences.Range;

/**
 * A misspelled word in a text, with the spellings suggested for it.
 */
public class SegmentSuggestionHit {

    private Range _range;

    private String[] _suggestions;

    public SegmentSuggestionHit(Range range, String[] suggestions) {
        _range = range;
        _suggestions = suggestions;
    }

    public Range getRange() {
        return _range;
    }

    public String[] getSuggestions() {
        return _suggestions;
    }
}
