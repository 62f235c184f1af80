// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): SegmentBlacklistTermHit.
package org.brarimex.tm3.api.blacklist;

import org.brarimex.foundation3.xliff.differences.Range;
import org.brarimex.foundation3.xliff.model.XliffSegment;

/**
 * A place in a segment's target where a blacklisted text was found.
 */
public class SegmentBlacklistTermHit {

    private XliffSegment _segment;

    private Range _range;

    private BlacklistTerm _term;

    public SegmentBlacklistTermHit(XliffSegment segment, Range range, BlacklistTerm term) {
        _segment = segment;
        _range = range;
        _term = term;
    }

    public XliffSegment getSegment() {
        return _segment;
    }

    public Range getRange() {
        return _range;
    }

    public BlacklistTerm getTerm() {
        return _term;
    }
}
