// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): BatchSegmentSearchQuery.
package org.brarimex.tm3.api;

import java.util.List;
import org.brarimex.foundation3.xliff.model.XliffSegment;

/**
 * Looks for terms in many segments at once.
 */
public class BatchSegmentSearchQuery extends SegmentSearchQuery {

    private List<XliffSegment> _segments;

    public List<XliffSegment> getSegments() {
        return _segments;
    }

    public void setSegments(List<XliffSegment> segments) {
        _segments = segments;
    }
}
