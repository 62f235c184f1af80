/*
 * Exposes the segment-transformer service for desktop use by handing each request to one of six
 * transformer objects. Every public method except the review one forwards its arguments, mostly
 * unchanged, to the matching transformer, which it reaches through a private getter. The TM lookup
 * method first turns a text option into an enum value and rejects any other text. The
 * single-segment TM admin method reuses the admin transformer's per-segment method with a fixed
 * third argument. The class keeps no per-instance state, so all instances behave alike.
 */
package org.brarimex.editor.transform.desktop.impl;

import java.util.List;
import java.util.Map;

import org.brarimex.editor.transform.services.DifferenceHighlightTransformType;
import org.brarimex.editor.transform.services.SegmentTransformerService;
import org.brarimex.editor.transform.services.TmTableTransformConfiguration;
import org.brarimex.editor.transform.services.TransformSegmentOptions;
import org.brarimex.editor.transform.transformers.NotesTableTransformer;
import org.brarimex.editor.transform.transformers.SegmentHistoryTransformer;
import org.brarimex.editor.transform.transformers.SegmentsTransformer;
import org.brarimex.editor.transform.transformers.TmAdminTransformer;
import org.brarimex.editor.transform.transformers.TmTableConcordanceTransformer;
import org.brarimex.editor.transform.transformers.TmTableLookupTransformer;
import org.brarimex.editor.xliff.standalone.SegmentHistoryOption;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.XliffTmSegment;

/**
 * Desktop implementation of transformer service.
 */
public class SegmentTransformerDesktopImpl implements SegmentTransformerService {

	/**
	 * Each transformer is built once when the class loads and is shared by every instance of this
	 * service and every call, so any state a transformer holds is shared too.
	 */
	private static final NotesTableTransformer _notesTableTransformer = new NotesTableTransformer();
	private static final SegmentHistoryTransformer _segmentHistoryTransformer = new SegmentHistoryTransformer();
	private static final SegmentsTransformer _segmentsTransformer = new SegmentsTransformer();
	private static final TmTableLookupTransformer _tmTableLookupTransformer = new TmTableLookupTransformer();
	private static final TmTableConcordanceTransformer _tmTableConcordanceTransformer = new TmTableConcordanceTransformer();
	private static final TmAdminTransformer _tmAdminTransformer = new TmAdminTransformer();

	@Override
	public List<Object> transformBatchSegmentNotes(XliffSegment[] segments, int[] indexOrdinals,
			int firstSegmentStartingNoteIndex, int noteCount, int startingNoteOrdinal) {

		// The batch arguments (segment array, index ordinals, starting note index, note count and
		// first note ordinal) pass through unchanged, so the notes transformer alone interprets
		// them.
		return getNotesTableTransformer().transformBatchSegmentNotes(segments, indexOrdinals,
				firstSegmentStartingNoteIndex, noteCount, startingNoteOrdinal);
	}

	@Override
	public Map<String, Object> transformSegment(XliffSegment segment, int indexOrdinal, int documentOrdinal, TransformSegmentOptions options) {

		return getSegmentsTransformer().transformSegment(segment, indexOrdinal, documentOrdinal, options);
	}

	@Override
	public List<Object> transformSegmentBatch(XliffSegment[] segments, int[] indexOrdinals, int[] documentOrdinals,
			TransformSegmentOptions options) {

		// The batch path and the single-segment path above both use the same segments transformer,
		// so any change to its options handling affects both.
		return getSegmentsTransformer().transformSegmentBatch(segments, indexOrdinals, documentOrdinals, options);
	}

	@Override
	public List<Object> transformSegmentHistory(XliffSegment segment, SegmentHistoryOption segmentHistoryOption,
			DifferenceHighlightTransformType differenceHighlightOption) {

		return getSegmentHistoryTransformer().transformSegmentHistory(segment, segmentHistoryOption,
				differenceHighlightOption);
	}

	@Override
	public Map<String, Object> transformSegmentReview(XliffSegment segment, int indexOrdinal) {

		throw new UnsupportedOperationException("Transformation is not supported");
	}

	@Override
	public List<Object> transformTmBatchSegmentAdminData(List<XliffTmSegment> tmSegmentDataList,
			Map<String, String> editStatuses, int startDisplayId) {

		// The edit-status map and starting display id go straight to the admin transformer's batch
		// method.
		return getTmAdminTransformer().transformTmSegmentBatchData(tmSegmentDataList, editStatuses,
				startDisplayId);
	}

	@Override
	public List<Object> transformTmConcordanceData(List<XliffTmSegment> lookupTableDataList, TmTableTransformConfiguration configuration) {

		return getTmTableConcordanceTransformer().transformTmConcordanceData(lookupTableDataList, configuration);
	}

	@Override
	public List<Object> transformTmLookupData(List<XliffTmSegment> lookupTableDataList,
			TmTableTransformConfiguration configuration, String differenceHighlightOptionString) {

		DifferenceHighlightTransformType differenceHighlightOption;
		// The match is exact and case-sensitive: "words" gives WORDS and "characters" gives
		// CHARACTERS, while "Words" or "chars" reach the default branch and throw
		// IllegalArgumentException before any transformer runs. A null string makes the switch
		// itself throw NullPointerException.
		switch (differenceHighlightOptionString) {
		case "words":
			differenceHighlightOption = DifferenceHighlightTransformType.WORDS;
			break;
		case "characters":
			differenceHighlightOption = DifferenceHighlightTransformType.CHARACTERS;
			break;
		default:
			throw new IllegalArgumentException(
					String.format("Illegal difference highlight option: %s ", differenceHighlightOptionString));
		}

		// Only the mapped enum value reaches the lookup transformer, never the original string.
		return getTmTableLookupTransformer().transformTmLookupData(lookupTableDataList, configuration,
				differenceHighlightOption);
	}

	@Override
	public Map<String, Object> transformTmSegmentAdminData(XliffTmSegment tmSegmentData, String editStatus) {

		// The single-segment call supplies 0 where the batch method takes a caller-given
		// startDisplayId.
		return getTmAdminTransformer().transformTmSegmentData(tmSegmentData, editStatus, 0);
	}

	/**
	 * Each getter returns its shared static instance, so every call site reaches the same
	 * transformer object.
	 */
	private NotesTableTransformer getNotesTableTransformer() {

		return _notesTableTransformer;
	}

	private SegmentHistoryTransformer getSegmentHistoryTransformer() {

		return _segmentHistoryTransformer;
	}

	private SegmentsTransformer getSegmentsTransformer() {

		return _segmentsTransformer;
	}

	private TmAdminTransformer getTmAdminTransformer() {

		return _tmAdminTransformer;
	}

	private TmTableConcordanceTransformer getTmTableConcordanceTransformer() {

		return _tmTableConcordanceTransformer;
	}

	private TmTableLookupTransformer getTmTableLookupTransformer() {

		return _tmTableLookupTransformer;
	}
}
