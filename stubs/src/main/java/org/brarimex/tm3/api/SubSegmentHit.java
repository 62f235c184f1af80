// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): SubSegmentHit.
package org.brarimex.tm3.api;

import org.brarimex.foundation3.xliff.differences.Range;

/**
 * A part of a segment's source that whole TUs in the TM translate, with those TUs.
 */
public class SubSegmentHit {

    private Range _range;

    private XliffTmSegment[] _suggestions;

    public SubSegmentHit(Range range, XliffTmSegment[] suggestions) {
        _range = range;
        _suggestions = suggestions;
    }

    public Range getRange() {
        return _range;
    }

    public XliffTmSegment[] getSuggestions() {
        return _suggestions;
    }
}
