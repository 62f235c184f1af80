/*
 * Serves one page of segments from the document's index result as JSON. checkParam rejects a
 * negative offset or length; extendedHandle then checks the range against the segment count, turns
 * table positions into index ordinals, builds transform options from project configuration and
 * transforms each segment through the registered SegmentTransformerService. The results keep their
 * requested order under segments with an ok status, as a string in the model's responseString
 * entry. The transformer service lives in one field guarded by the instance lock.
 */
package org.brarimex.editor.xliff.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.index.services.IndexResult;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.tm.services.project.config.MtConfigurationItem;
import org.brarimex.editor.transform.services.SegmentTransformerService;
import org.brarimex.editor.transform.services.TransformSegmentOptions;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffController;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilteredTableSegmentsController extends AbstractXliffController {
	private static final Logger LOG = LoggerFactory.getLogger(FilteredTableSegmentsController.class);

	protected static final String SEGMENTS = "segments";

	/**
	 * Accessed only through the synchronized getter and setter, so registration changes from other
	 * threads are visible to request handling.
	 */
	private SegmentTransformerService _segmentTransformerService;

	@Override
	public Class<?> getParameterClass() {
		return FilteredTableSegmentsControllerParameter.class;
	}

	private void checkChunkRange(FilteredTableSegmentsControllerParameter param, IndexResult indexResult) {
		// A missing or empty index result is rejected before the arrays are read.
		if (indexResult == null || indexResult.segmentCount == 0) {
			throw new ControllerServiceException("document doesn't contain any segment");
		}

		// if expected last segment outside index result
		if (indexResult.segmentCount < param.getOffset() + param.getLength()) {
			throw new ControllerServiceException(
					"Bad offset or length. Total available segments " + indexResult.segmentCount);
		}
	}

	private List<Object> getFilteredSegmentsTransformation(final XliffDocumentHolder xliffHolder, int offset,
			int length) {
		// end is inclusive: offset 10 and length 5 give end 14 and positions 10 to 14, while
		// length 0 gives end 9 and an empty result.
		int end = offset + length - 1;

		IndexResult indexResult = xliffHolder.getIndexResults();
		int[] indexOrdinals = provideIndexOrdinals(indexResult, offset, end);
		TransformSegmentOptions transformOptions = prepareTransformSegmentOptions(xliffHolder);
		return transformSegments(xliffHolder.getDocument(), indexOrdinals, indexResult, transformOptions);
	}

	private synchronized SegmentTransformerService getSegmentTransformerService() {
		return _segmentTransformerService;
	}

	private String prepareOutput(List<Object> transformedSegments) {
		Map<String, Object> map = new HashMap<>();
		map.put(SEGMENTS, transformedSegments);
		map.put("status", "ok");

		return JSONUtils.putAll(map);
	}

	private TransformSegmentOptions prepareTransformSegmentOptions(XliffDocumentHolder xliffHolder) {
		// MT score removal comes from the MT configuration, while the hide flags and the segment
		// id switch come from the shared ML configuration.
		boolean removeMtScore = shouldMtScoreBeRemoved(xliffHolder.getBlProject().getMlProject());
		MlSharedDataConfigurationItem mlSharedData = xliffHolder.getBlProject().getMlProject()
				.getProjectConfigurationItem(MlSharedDataConfigurationItem.class);
		boolean hideMtScore = mlSharedData.isHideMtScore();
		boolean hideNotes = mlSharedData.isHideNotesTable();
		boolean includeXliffSegmentId = mlSharedData.isEnableQueryManagement();
		// Next available tag id and maxlen are never included for this table view.
		boolean includeNextAvailableTagId = false;
		boolean includeMaxlen = false;
		// The constructor is positional, so the flag order here must match
		// TransformSegmentOptions.
		return new TransformSegmentOptions(hideMtScore, removeMtScore, hideNotes,
				includeNextAvailableTagId, includeMaxlen, includeXliffSegmentId);
	}

	private int[] provideIndexOrdinals(IndexResult indexResult, int start, int end) {
		int[] tableOrdinals = indexResult.segments;
		int counter = 0;
		int[] indexOrdinals = new int[end - start + 1];
		for (int i = start; i <= end; i++) {
			// Each table position i gives a document ordinal from segments, which inverted turns
			// back into an index ordinal; transformSegments later maps that ordinal forward again
			// through segments.
			indexOrdinals[counter++] = indexResult.inverted[tableOrdinals[i]];
		}

		return indexOrdinals;
	}

	private synchronized void setSegmentTransformerService(SegmentTransformerService segmentTransformerService) {
		_segmentTransformerService = segmentTransformerService;
	}

	private boolean shouldMtScoreBeRemoved(MlProject mlProject) {
		MtConfigurationItem configItem = mlProject.getProjectConfigurationItem(MtConfigurationItem.class);

		return configItem.isRemoveMtScore();
	}

	private List<Object> transformSegments(Bilingment bilingment, int[] indexOrdinals, IndexResult indexResult,
			TransformSegmentOptions transformOptions) {
		List<Object> transformedSegments = new ArrayList<>();
		for (int i = 0; i < indexOrdinals.length; i++) {
			int indexOrdinal = indexOrdinals[i];
			// The index ordinal and the document ordinal are both passed to the transformer with
			// the segment, and the output order follows the requested positions.
			int docOrdinal = indexResult.segments[indexOrdinal];
			XliffSegment segment = bilingment.getSegment(docOrdinal);
			transformedSegments.add(
					getSegmentTransformerService().transformSegment(segment, indexOrdinal, docOrdinal, transformOptions));
		}

		return transformedSegments;
	}

	protected void addSegmentTransformerService(SegmentTransformerService service) {
		setSegmentTransformerService(service);
	}

	@Override
	protected void checkParam(AbstractXliffControllerParameters parameter, Bilingment document)
			throws ControllerServiceException {
		FilteredTableSegmentsControllerParameter param = (FilteredTableSegmentsControllerParameter) parameter;
		// Only negative values are rejected here; the upper bound is checked in extendedHandle
		// against the index result.
		if (param.getLength() < 0 || param.getOffset() < 0) {
			throw new ControllerServiceException("Negative length or offset.");
		}
	}

	@Override
	protected ModelAndView extendedHandle(AbstractXliffControllerParameters parameter,
			XliffDocumentHolderExtended xliffHolder) throws ControllerServiceException {
		FilteredTableSegmentsControllerParameter param = (FilteredTableSegmentsControllerParameter) parameter;

		if (LOG.isDebugEnabled()) {
			// The guard skips formatting the message when debug logging is off.
			LOG.debug(String.format("offset: %d, length: %d%n", param.getOffset(), param.getLength()));
		}

		// Rejects ranges that reach past segmentCount before the arrays are indexed up to offset
		// plus length minus one.
		checkChunkRange(param, xliffHolder.getIndexResults());

		List<Object> transformedSegments = getFilteredSegmentsTransformation(xliffHolder, param.getOffset(),
				param.getLength());

		Map<String, Object> model = new HashMap<>();
		String response = prepareOutput(transformedSegments);
		model.put("responseString", response);

		return new ModelAndView(model, "simpleView");
	}

	protected void removeSegmentTransformerService(SegmentTransformerService service) {
		// Only the currently registered service is cleared; a removal for a different instance
		// leaves the field unchanged.
		if (service.equals(getSegmentTransformerService())) {
			setSegmentTransformerService(null);
		}
	}
}
