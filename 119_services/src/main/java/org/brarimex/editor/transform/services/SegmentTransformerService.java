package org.brarimex.editor.transform.services;

import java.util.List;
import java.util.Map;

import org.brarimex.editor.xliff.standalone.SegmentHistoryOption;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.XliffTmSegment;

/**
 * Top-level host that turns xliff and TM segments into UI-ready lists and maps; results are plain
 * objects so they can be serialized for the UI.
 */
public interface SegmentTransformerService {
    /**
     * Superseded by DifferenceHighlightTransformType.CHARACTERS; kept as a string constant for
     * callers that still pass text values.
     */
    @Deprecated
    static final String CHARACTERS = "characters";

    /**
     * Superseded by DifferenceHighlightTransformType.WORDS; kept as a string constant for callers
     * that still pass text values.
     */
    @Deprecated
    static final String WORDS = "words";

    /**
     * Batch transformation of segment notes as top-level host for xliff segment
     * notes accessed by UI.
     * 
     * @param segments
     *            Xliff segments batch [non-null].
     * @param indexOrdinals
     *            Xliff segments indices of passed batch [non-null, parallel to
     *            {@code segments}].
     * @param firstSegmentStartingNoteIndex
     *            Index of the first note to transform, counted over all notes of the batch.
     * @param noteCount
     *            Number of notes to transform.
     * @param startingNoteOrdinal
     *            Ordinal given to the first note of the batch.
     * 
     * @return List of segment notes.
     */
    List<Object> transformBatchSegmentNotes(XliffSegment[] segments, int[] indexOrdinals,
            int firstSegmentStartingNoteIndex, int noteCount, int startingNoteOrdinal);

    /**
     * Transforms a single xliff segment into a map for the UI, using indexOrdinal and
     * documentOrdinal to place it among all entries and options to choose which fields are
     * included or hidden.
     */
    Map<String, Object> transformSegment(XliffSegment segment, int indexOrdinal, int documentOrdinal,
            TransformSegmentOptions options);

    /**
     * Batch form of segment transformation; both ordinal arrays are read alongside segments, so
     * they are expected to match its length and order.
     */
    List<Object> transformSegmentBatch(XliffSegment[] segments, int[] indexOrdinals, int[] documentOrdinals,
            TransformSegmentOptions options);

    /**
     * Transformation of segment history as top-level host for xliff segment
     * history accessed by UI.
     * 
     * @param segment
     *            Xliff segments to transform [non-null].
     * @param historyOptions
     *            Acceptance options for xliff segment history items [non-null].
     * @param diffHighlightType
     *            Difference highlight strategy.
     * 
     * @return List of segment history items.
     */
    List<Object> transformSegmentHistory(XliffSegment segment, SegmentHistoryOption historyOptions,
            DifferenceHighlightTransformType diffHighlightType);

    /**
     * Transformation of segment review as top-level host for xliff segment
     * information displayed in in-context review mode accessed by UI.
     * 
     * @param segment
     *            Xliff segment to transform [non-null].
     * @param indexOrdinal
     *            Segment index in bundle (potentially bundle-unique).
     * 
     * @return Segment map review.
     */
    Map<String, Object> transformSegmentReview(XliffSegment segment, int indexOrdinal);

    /**
     * Batch transformation of TM segments administrative data for visualization
     * in UI.
     * 
     * @param tmSegments
     *            List of arbitrary TM segments [non-null].
     * @param editStatuses
     *            Edit status of each TM segment, keyed by its TM id [non-null].
     * @param startDisplayId
     *            Display id of the first TM segment; the following ones count up from it.
     * 
     * @return List of administrative data for each passed TM segment.
     */
    List<Object> transformTmBatchSegmentAdminData(List<XliffTmSegment> tmSegments,
            Map<String, String> editStatuses, int startDisplayId);

    /**
     * Transformation of TM segments into JSON data for visualization in
     * concordance search request.
     * 
     * @param tmSegments
     *            TM segments for transformation.
     * @param configuration
     *            TM transformation configuration.
     * 
     * @return List of JSON data for each passed TM segment.
     */
    List<Object> transformTmConcordanceData(final List<XliffTmSegment> tmSegments,
            final TmTableTransformConfiguration configuration);

    /**
     * Transformation of TM segments into JSON data for visualization in TM
     * lookup request.
     * 
     * @param tmSegments
     *            TM segments for transformation.
     * @param configuration
     *            TM transformation configuration.
     * @param differenceHighlightOption
     *            Difference highlight strategy, "words" or "characters".
     * 
     * @return List of JSON data for each passed TM segment.
     */
    List<Object> transformTmLookupData(final List<XliffTmSegment> tmSegments,
            final TmTableTransformConfiguration configuration, final String differenceHighlightOption);

    /**
     * Transformation of TM segment administrative data for visualization in UI.
     * 
     * @param tmSegment
     *            TM segment [non-null].
     * @param editStatus
     *            Edit status of the TM segment.
     * 
     * @return Map of TM segment administrative data for visualization in UI.
     */
    Map<String, Object> transformTmSegmentAdminData(XliffTmSegment tmSegment, String editStatus);
}
