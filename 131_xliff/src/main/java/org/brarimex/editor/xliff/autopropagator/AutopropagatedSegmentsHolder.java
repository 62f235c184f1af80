/*
 * Carries the outcome of autopropagation for one document: its id, the segment holders to refresh
 * one by one, and the loaded ranges to reload as a whole because too many of their segments
 * changed.
 */
package org.brarimex.editor.xliff.autopropagator;

import java.util.List;

import org.brarimex.editor.xliff.commons.services.SegmentsRange;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;

public class AutopropagatedSegmentsHolder {

    private final List<DocumentSegmentHolder> _autopropagatedSegments;

    private final String _docId;

    /**
     * A range listed here has its updated segments left out of the individual segment list.
     */
    private final List<SegmentsRange> _refreshNeededSegmentsRanges;

    public AutopropagatedSegmentsHolder(String docId,
        List<DocumentSegmentHolder> autopropagatedSegments, List<SegmentsRange> refreshNeededSegmentsRanges) {

        _docId = docId;
        _autopropagatedSegments = autopropagatedSegments;
        _refreshNeededSegmentsRanges = refreshNeededSegmentsRanges;
    }

    public List<DocumentSegmentHolder> getAutopropagatedSegments() {
        return _autopropagatedSegments;
    }

    public String getDocId() {
        return _docId;
    }

    public List<SegmentsRange> getRefreshNeededSegmentsRanges() {
        return _refreshNeededSegmentsRanges;
    }
}
