/*
 * Serves one page of notes from the document's notes index as a JSON response. extendedHandle
 * checks the requested note range against the notes index, maps the note positions to distinct
 * segment index ordinals, loads those segments and passes them with offset information to the
 * registered SegmentTransformerService. The transformed notes, with an ok status, become a JSON
 * string in the model under responseString, and the service sits in one field that add and remove
 * update under the instance lock.
 */
package org.brarimex.editor.xliff.filter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.index.services.IndexResult;
import org.brarimex.editor.index.services.NotesElementSearchResult;
import org.brarimex.editor.transform.services.SegmentTransformerService;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffController;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilteredTableNotesController extends AbstractXliffController {
	private static final Logger LOG = LoggerFactory.getLogger(FilteredTableNotesController.class);

	/**
	 * Key under which the transformed note list appears in the JSON output.
	 */
	protected static final String NOTES = "notes";

	/**
	 * Read and written only through the synchronized accessors, so a service swapped on one thread
	 * is seen by request threads.
	 */
	private SegmentTransformerService _segmentTransformerService;

	@Override
	public Class<?> getParameterClass() {
		return FilteredTableNotesControllerParameter.class;
	}

	// Finds the ordinal of the first note in the segment (a segment can have many notes).
	// The returned offset relates the first needed note to that ordinal.
	private int calculateSegmentsNoteOffset(int firstNoteNeeded, int[] invertedResult) {
		int firstNoteInSegmentOrdinal = 0;
		for (int i = 0; i < invertedResult.length; i++) {
			// Keeps the largest ordinal not above firstNoteNeeded; for inverted [0, 3, 5] and
			// firstNoteNeeded 4 it picks 3, giving offset 1, and if no positive ordinal qualifies
			// the base stays 0.
			if (invertedResult[i] <= firstNoteNeeded && invertedResult[i] > firstNoteInSegmentOrdinal) {
				firstNoteInSegmentOrdinal = invertedResult[i];
			}
		}

		return firstNoteNeeded - firstNoteInSegmentOrdinal;
	}

	private void checkChunkRange(FilteredTableNotesControllerParameter param,
			NotesElementSearchResult notesIndexResult) {
		// An absent or empty notes index is rejected before any array access.
		if (notesIndexResult == null || notesIndexResult.count == 0) {
			throw new ControllerServiceException("document doesn't contain any note");
		}

		// if expected last note outside index result
		if (notesIndexResult.count < param.getOffset() + param.getLength()) {
			throw new ControllerServiceException("Bad offset or length. Total available notes " + notesIndexResult.count);
		}
	}

	private List<Object> getFilteredSegmentNotesTransformation(final XliffDocumentHolder xliffHolder,
			final int firstNoteNeeded, final int notesNeeded) {
		NotesElementSearchResult notesIndexResult = xliffHolder.getNotesIndexResult();
		int[] indexOrdinals = provideSegmentIndexOrdinals(notesIndexResult, firstNoteNeeded, notesNeeded);
		XliffSegment[] segmentsBatch = getSegments(xliffHolder.getDocument(), indexOrdinals,
				xliffHolder.getIndexResults());

		// The last argument, firstNoteNeeded minus this offset, is the ordinal of the first note
		// in the first fetched segment.
		int firstNoteSegmentOffset = calculateSegmentsNoteOffset(firstNoteNeeded, notesIndexResult.inverted);
		return getSegmentTransformerService().transformBatchSegmentNotes(segmentsBatch, indexOrdinals,
				firstNoteSegmentOffset, notesNeeded, firstNoteNeeded - firstNoteSegmentOffset);
	}

	private XliffSegment[] getSegments(Bilingment bilingment, int[] indexOrdinals, IndexResult indexResult) {
		XliffSegment[] segmentsBatch = new XliffSegment[indexOrdinals.length];
		for (int i = 0; i < indexOrdinals.length; i++) {
			// segments maps an index ordinal to the document ordinal that getSegment expects.
			int docOrdinal = indexResult.segments[indexOrdinals[i]];
			segmentsBatch[i] = bilingment.getSegment(docOrdinal);
		}
		return segmentsBatch;
	}

	private synchronized SegmentTransformerService getSegmentTransformerService() {
		return _segmentTransformerService;
	}

	private String prepareOutput(List<Object> transformedSegments) {
		Map<String, Object> map = new HashMap<>();
		map.put(NOTES, transformedSegments);
		map.put("status", "ok");

		return JSONUtils.putAll(map);
	}

	private int[] provideSegmentIndexOrdinals(NotesElementSearchResult noteResult, int start, int needed) {
		IntStream.Builder builder = IntStream.builder();
		// Each requested note position is mapped to the segment index ordinal it belongs to; notes
		// 2 to 5 lying in segments 1, 1, 4, 4 give 1, 1, 4, 4.
		IntStream.range(start, start + needed).forEach(i -> builder.add(noteResult.segments[i]));

		// distinct keeps first-seen order, so the example becomes 1, 4: a segment holding several
		// requested notes is fetched once and segments stay in note order.
		return builder.build().distinct().toArray();
	}

	private synchronized void setSegmentTransformerService(SegmentTransformerService segmentTransformerService) {
		_segmentTransformerService = segmentTransformerService;
	}

	protected void addSegmentTransformerService(SegmentTransformerService service) {
		setSegmentTransformerService(service);
	}

	@Override
	protected void checkParam(AbstractXliffControllerParameters parameter, Bilingment document)
			throws ControllerServiceException {
	}

	@Override
	protected ModelAndView extendedHandle(AbstractXliffControllerParameters parameter,
			XliffDocumentHolderExtended xliffHolder) throws ControllerServiceException {
		FilteredTableNotesControllerParameter param = (FilteredTableNotesControllerParameter) parameter;

		if (LOG.isDebugEnabled()) {
			// The guard avoids building the format string when debug logging is off.
			LOG.debug(String.format("offset: %d, length: %d%n", param.getOffset(), param.getLength()));
		}

		// Runs before the lookups, which index the notes arrays up to offset plus length minus
		// one.
		checkChunkRange(param, xliffHolder.getNotesIndexResult());

		List<Object> transformedNotes = getFilteredSegmentNotesTransformation(xliffHolder, param.getOffset(),
				param.getLength());

		Map<String, Object> model = new HashMap<>();
		String response = prepareOutput(transformedNotes);
		// The JSON text is handed to the simpleView view under this key.
		model.put("responseString", response);

		return new ModelAndView(model, "simpleView");
	}

	protected void removeSegmentTransformerService(SegmentTransformerService service) {
		// Clears the field only when the given service is the one registered, so removing a stale
		// service leaves a newer one in place.
		if (service.equals(getSegmentTransformerService())) {
			setSegmentTransformerService(null);
		}
	}
}
