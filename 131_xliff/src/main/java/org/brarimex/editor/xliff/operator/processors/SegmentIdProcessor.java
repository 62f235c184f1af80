/*
 * Records, for each segment passed to segmentStarted, the ordinal it came with, keyed by the
 * segment UUID from SegmentUtils.
 */
package org.brarimex.editor.xliff.operator.processors;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.xliff.commons.operator.AbstractBilingmentElementsProcessor;
import org.brarimex.editor.xliff.utils.SegmentUtils;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public class SegmentIdProcessor extends AbstractBilingmentElementsProcessor {

    private Map<String, Integer> _segmentIdMap;

    public SegmentIdProcessor() {
        _segmentIdMap = new HashMap<>();
    }

    public Map<String, Integer> getSegmentIdMap() {
        return _segmentIdMap;
    }

    @Override
    public boolean hiddenSegmentsSupported() {
        return true;
    }

    @Override
    protected void segmentStarted(XliffSegment segment, int documentOrdinal) {
        // If a UUID repeats, only the last ordinal is kept, because the HashMap put replaces the
        // earlier value.
        getSegmentIdMap().put(SegmentUtils.getSegmentUUID(segment), documentOrdinal);
    }
}
