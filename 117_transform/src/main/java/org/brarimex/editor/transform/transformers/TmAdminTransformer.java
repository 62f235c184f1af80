/*
 * Builds one map for each translation memory segment, with three parts: "attributes" from
 * providePrimaryTmSegmentData, and "source" and "target" content from a shared
 * SegmentsElementTransformer, where the target also carries the next free tag id. The batch method
 * numbers segments by display id and looks up each edit status by the segment's tmId. The single
 * method takes both values from its caller.
 */
package org.brarimex.editor.transform.transformers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.transform.commons.TagNextIndexCalculator;
import org.brarimex.editor.transform.mutual.SegmentsElementTransformer;
import org.brarimex.editor.transform.mutual.TransformUtil;
import org.brarimex.tm3.api.XliffTmSegment;

public class TmAdminTransformer
{

    private static final SegmentsElementTransformer _segmentsElementTransformer = new SegmentsElementTransformer();

    /**
     * Display ids rise by one per segment from startDisplayId, so a start of 5 over three segments
     * gives 5, 6 and 7. A tmId with no entry in editStatuses passes null as the edit status.
     */
    public List<Object> transformTmSegmentBatchData( List<XliffTmSegment> tmSegments, Map<String, String> editStatuses,
                                                     int startDisplayId )
    {
        List<Object> tmSegmentsData = new ArrayList<Object>();
        int displayId = startDisplayId;
        for ( XliffTmSegment tmSegment : tmSegments )
        {
            tmSegmentsData.add( transformSingleTmSegment( tmSegment, editStatuses.get( tmSegment.getTmId() ),
                                                          displayId ) );
            displayId++;
        }
        return tmSegmentsData;
    }

    public Map<String, Object> transformTmSegmentData( XliffTmSegment tmSegment, String editStatus, int displayId )
    {
        return transformSingleTmSegment( tmSegment, editStatus, displayId );
    }

    private SegmentsElementTransformer getSegmentsElementTransformer()
    {
        return _segmentsElementTransformer;
    }

    private Map<String, Object> providePrimaryTmSegmentData( XliffTmSegment tmSegment, String editStatus, int displayId )
    {
        Map<String, Object> tmAttributes = new HashMap<String, Object>();
        TransformUtil.addStringToMap( tmAttributes, "editStatus", editStatus );
        // Zero means no display id, so the key is left out. A batch starting at 0 therefore gives
        // its first segment no displayId and the next ones 1, 2 and so on.
        if ( displayId != 0 )
        {
            tmAttributes.put( "displayId", displayId );
        }
        TransformUtil.addStringToMap( tmAttributes, "tuId", tmSegment.getTmId() );
        TransformUtil.addDateToMap( tmAttributes, "creationDate", tmSegment.getCreationDate() );
        TransformUtil.addStringToMap( tmAttributes, "creationUser", tmSegment.getCreationUser(), "" );
        TransformUtil.addDateToMap( tmAttributes, "modificationDate", tmSegment.getModificationDate() );
        TransformUtil.addStringToMap( tmAttributes, "modificationUser", tmSegment.getModificationUser(), "" );

        return tmAttributes;
    }

    private Map<String, Object> provideTmSourceData( XliffTmSegment tmSegment )
    {
        // The source is passed as both arguments, so source content is built against itself.
        List<Object> segmentContent = getSegmentsElementTransformer().provideContent( tmSegment.getSource(),
                                                                                      tmSegment.getSource() );
        return Collections.singletonMap( "content", segmentContent );
    }

    private Map<String, Object> provideTmTargetData( XliffTmSegment tmSegment )
    {
        Map<String, Object> targetData = new HashMap<String, Object>();
        // Unlike the source part, target content is built with the source as the second argument.
        List<Object> tmTargetContent = getSegmentsElementTransformer().provideContent( tmSegment.getTarget(),
                                                                                       tmSegment.getSource() );
        targetData.put( "content", tmTargetContent );
        // The next tag id is worked out from the target alone.
        targetData.put( "nextTagId", TagNextIndexCalculator.getNextAvailableTagId( tmSegment.getTarget() ) );
        return targetData;
    }

    private Map<String, Object> transformSingleTmSegment( XliffTmSegment tmSegment, String editStatus, int displayId )
    {
        // Each of the three parts is built by its own helper and stored under a fixed key.
        Map<String, Object> collectedData = new HashMap<String, Object>();
        Map<String, Object> tmPrimaryData = providePrimaryTmSegmentData( tmSegment, editStatus, displayId );
        Map<String, Object> sourceData = provideTmSourceData( tmSegment );
        Map<String, Object> targetData = provideTmTargetData( tmSegment );
        collectedData.put( "attributes", tmPrimaryData );
        collectedData.put( "source", sourceData );
        collectedData.put( "target", targetData );
        return collectedData;
    }
}
