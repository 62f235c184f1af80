/*
 * Hands segment history requests to one SegmentHistoryTransformCommons, passing the segment, the
 * history option and the difference-highlight option through unchanged and returning its list.
 */
package org.brarimex.editor.transform.transformers;

import java.util.List;

import org.brarimex.editor.transform.mutual.SegmentHistoryTransformCommons;
import org.brarimex.editor.transform.services.DifferenceHighlightTransformType;
import org.brarimex.editor.xliff.standalone.SegmentHistoryOption;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public class SegmentHistoryTransformer
{

    /**
     * Static, so every instance of this class shares the same commons object; the private getter
     * is its only reader.
     */
    private static final SegmentHistoryTransformCommons _segmentHistoryTransformCommons = new SegmentHistoryTransformCommons();

    public List<Object> transformSegmentHistory( XliffSegment segment,
                                                 SegmentHistoryOption segmentHistoryOption,
                                                 DifferenceHighlightTransformType differenceHighlightOption )
    {
        return getSegmentHistoryTransformCommons().transformSegmentHistory( segment, segmentHistoryOption,
                    differenceHighlightOption );
    }

    private SegmentHistoryTransformCommons getSegmentHistoryTransformCommons()
    {
        return _segmentHistoryTransformCommons;
    }
}
