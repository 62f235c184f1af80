/*
 * Feeds each visited segment into a PlainIndex supplied by the caller. IndexContentCreator builds
 * a SegmentContent from the segment and the given history option, and the result is added to the
 * index. The index accumulates across all segments the instance sees and can be read back through
 * getPlainIndex.
 */
package org.brarimex.editor.xliff.operator.processors;

import org.brarimex.editor.index.services.PlainIndex;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.xliff.commons.operator.AbstractBilingmentElementsProcessor;
import org.brarimex.editor.xliff.filter.IndexContentCreator;
import org.brarimex.editor.xliff.standalone.SegmentHistoryOption;
import org.brarimex.foundation3.xliff.model.XliffSegment;

/**
 * A xliff processor which adds the indexable content of every segment
 * to a plain index.
 *
 */
public class PlainIndexProcessor extends AbstractBilingmentElementsProcessor {

    /**
     * Supplied by the caller and never replaced; this processor only calls add on it, once per
     * segmentStarted.
     */
    private final PlainIndex _plainIndex;

    /**
     * Fixed at construction and passed unchanged to IndexContentCreator for every segment.
     */
    private final SegmentHistoryOption _segmentHistoryOption;

    public PlainIndexProcessor(PlainIndex plainIndex, SegmentHistoryOption segmentHistoryOption) {
        _plainIndex = plainIndex;
        _segmentHistoryOption = segmentHistoryOption;
    }

    public PlainIndex getPlainIndex() {
        return _plainIndex;
    }

    @Override
    public boolean hiddenSegmentsSupported() {
        return false;
    }

    private SegmentHistoryOption getSegmentHistoryOption() {
        return _segmentHistoryOption;
    }

    @Override
    protected void segmentStarted(XliffSegment segment, int documentOrdinal) {
        // The second argument is always null here; only the segment varies per call, while the
        // history option stays the same.
        SegmentContent segmentContent = IndexContentCreator.getInstance().createContent(segment, null,
                getSegmentHistoryOption());
        getPlainIndex().add(segmentContent);
    }
}
