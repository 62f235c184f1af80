/*
 * Turns segment notes into flat maps with string keys, either one note at a time or as a window of
 * notes taken from a run of segments. Both public paths end in transformSegmentNote. It writes the
 * segment's index ordinal, the note ordinal and the segment's display ordinal, then merges in the
 * fields that extractSingleNoteInfo reads from the note.
 */
package org.brarimex.editor.transform.transformers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.transform.mutual.TransformUtil;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSegmentNote;
import org.brarimex.foundation3.xliff.model.XliffSegmentNoteType;

public class NotesTableTransformer
{

    /**
     * Notes get one running position across all segments in array order. Only positions in the
     * half-open window from firstSegmentStartingNoteIndex to that plus notesCount are transformed,
     * each with its own segment and the matching indexOrdinals entry, so indexOrdinals needs at
     * least segments.length entries.
     */
    public List<Object> transformBatchSegmentNotes( XliffSegment[] segments, int[] indexOrdinals, int firstSegmentStartingNoteIndex,
                                                                       int notesCount, int startingNoteOrdinal )
    {
        List<Object> transformations = new ArrayList<Object>();
        int processingNoteOrdinal = 0;
        int lastSegmentEndingNoteIndex = firstSegmentStartingNoteIndex + notesCount;
        for ( int i = 0; i < segments.length; i++ )
        {
            for ( XliffSegmentNote xliffSegmentNote : segments[i].getSegmentNotes() )
            {
                if ( ( processingNoteOrdinal >= firstSegmentStartingNoteIndex )
                    && ( processingNoteOrdinal < lastSegmentEndingNoteIndex ) )
                {
                    transformations.add( transformSegmentNote( segments[i], indexOrdinals[i], xliffSegmentNote,
                                                               startingNoteOrdinal ) );
                }
                processingNoteOrdinal++;
                // The ordinal also advances for skipped notes, so it always equals the start value
                // plus the running position. With segments holding 2 and 3 notes, a window start
                // of 1, notesCount 3 and startingNoteOrdinal 10, positions 1 to 3 come out with
                // ordinals 11, 12 and 13.
                startingNoteOrdinal++;
            }
        }
        return transformations;
    }

    public Map<String, Object> transformSingleSegmentNotes( XliffSegment segment, int indexOrdinal,
                                                            XliffSegmentNote xliffSegmentNote, int startingNoteOrdinal )
    {
        return transformSegmentNote( segment, indexOrdinal, xliffSegmentNote, startingNoteOrdinal );
    }

    private Map<String, Object> extractSingleNoteInfo( XliffSegmentNote xliffSegmentNote )
    {
        Map<String, Object> singleNoteMap = new HashMap<String, Object>();
        TransformUtil.addStringToMap( singleNoteMap, "noteCreatorId", xliffSegmentNote.getFrom() );
        TransformUtil.addStringToMap( singleNoteMap, "noteId", xliffSegmentNote.getId() );
        TransformUtil.addStringToMap( singleNoteMap, "noteDetails", xliffSegmentNote.getNote() );
        TransformUtil.addDateToMap( singleNoteMap, "noteDate", xliffSegmentNote.getTimestamp() );
        // The type key is written only for a non-null type, as its enum constant name.
        XliffSegmentNoteType segmentNoteType = xliffSegmentNote.getSegmentNoteType();
        if ( segmentNoteType != null )
        {
            singleNoteMap.put( "noteType", segmentNoteType.name() );
        }
        return singleNoteMap;
    }

    /**
     * noteOrdinal is stored as the note's own ordinal. Note fields are merged last, so they
     * overwrite any shared key.
     */
    private Map<String, Object> transformSegmentNote( XliffSegment xliffSegment, int indexOrdinal,
                                                      XliffSegmentNote xliffSegmentNote, int noteOrdinal )
    {
        Map<String, Object> segmentNoteMap = new HashMap<String, Object>();
        segmentNoteMap.put( "indexOrdinal", indexOrdinal );
        segmentNoteMap.put( "noteOrdinal", noteOrdinal );
        // The display ordinal is kept as a string temp attribute on the segment and is passed to
        // the integer helper under the displayOrdinal key.
        String displayOrdinal = xliffSegment.getTempAttribute( "segmentDisplayOrdinal" );
        TransformUtil.addIntegerToMap( segmentNoteMap, "displayOrdinal", displayOrdinal );
        segmentNoteMap.putAll( extractSingleNoteInfo( xliffSegmentNote ) );
        return segmentNoteMap;
    }
}
