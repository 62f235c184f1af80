// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): SegmentTermHit.
package org.brarimex.tm3.api.glossary;

import org.brarimex.foundation3.xliff.differences.Range;
import org.brarimex.foundation3.xliff.model.XliffSegment;

/**
 * A place in a segment (or text) where glossary terms were found, with those terms.
 */
public class SegmentTermHit {

    private XliffSegment _segment;

    private Range _range;

    private Term[] _suggestions;

    public SegmentTermHit(XliffSegment segment, Range range, Term[] suggestions) {
        _segment = segment;
        _range = range;
        _suggestions = suggestions;
    }

    public XliffSegment getSegment() {
        return _segment;
    }

    public Range getRange() {
        return _range;
    }

    public Term[] getSuggestions() {
        return _suggestions;
    }
}
