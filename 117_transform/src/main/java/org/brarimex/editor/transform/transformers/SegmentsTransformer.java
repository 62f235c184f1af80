/*
 * Turns segments into maps through one shared SegmentTransformCommons, either one at a time or as
 * a batch that gives each segment its own index and document ordinals.
 */
package org.brarimex.editor.transform.transformers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.transform.mutual.SegmentTransformCommons;
import org.brarimex.editor.transform.services.TransformSegmentOptions;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public class SegmentsTransformer
{

    /**
     * Static and shared by all instances; both public methods go through it.
     */
    private static final SegmentTransformCommons _transformCommons = new SegmentTransformCommons();

    public Map<String, Object> transformSegment( XliffSegment segment, int indexOrdinal, int documentOrdinal,
                                                 TransformSegmentOptions transformSegmentOptions )
    {
        return getTransformCommons().transformSegment( segment, indexOrdinal, documentOrdinal, transformSegmentOptions );
    }

    public List<Object> transformSegmentBatch( XliffSegment[] segments, int[] indexOrdinals, int[] documentOrdinals,
                                               TransformSegmentOptions transformOptions )
    {
        // Sized to the input length; the list holds one map per segment, in input order.
        List<Object> segmentsData = new ArrayList<Object>( segments.length );
        // The counter moves in step with the for-each loop, so indexOrdinals and documentOrdinals
        // each need at least segments.length entries, or the array lookup throws
        // ArrayIndexOutOfBoundsException.
        int i = 0;
        for ( XliffSegment segment : segments )
        {
            Map<String, Object> segmentData = getTransformCommons().transformSegment( segment, indexOrdinals[i],
                                                                                      documentOrdinals[i],
                                                                                      transformOptions );
            i++;
            segmentsData.add( segmentData );
        }
        return segmentsData;
    }

    private SegmentTransformCommons getTransformCommons()
    {
        return _transformCommons;
    }
}
