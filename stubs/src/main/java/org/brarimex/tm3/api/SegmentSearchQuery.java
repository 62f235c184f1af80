// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): SegmentSearchQuery.
package org.brarimex.tm3.api;

import org.brarimex.foundation3.xliff.model.XliffSegment;

/**
 * Looks for the terms (or TM sub-segments) that occur in one segment.
 */
public class SegmentSearchQuery extends Query {

    private XliffSegment _segment;

    private boolean _fuzzySearchEnabled;

    private boolean _markCaseDiffFuzzy;

    private boolean _fixEquivRanges;

    public XliffSegment getSegment() {
        return _segment;
    }

    public void setSegment(XliffSegment segment) {
        _segment = segment;
    }

    public boolean isFuzzySearchEnabled() {
        return _fuzzySearchEnabled;
    }

    public void setFuzzySearchEnabled(boolean fuzzySearchEnabled) {
        _fuzzySearchEnabled = fuzzySearchEnabled;
    }

    public boolean isMarkCaseDiffFuzzy() {
        return _markCaseDiffFuzzy;
    }

    public void setMarkCaseDiffFuzzy(boolean markCaseDiffFuzzy) {
        _markCaseDiffFuzzy = markCaseDiffFuzzy;
    }

    public boolean isFixEquivRanges() {
        return _fixEquivRanges;
    }

    public void setFixEquivRanges(boolean fixEquivRanges) {
        _fixEquivRanges = fixEquivRanges;
    }
}
