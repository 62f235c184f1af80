/*
 * Abstract base for per-operation arguments given to a SegmentOperator. It supplies the
 * SegmentUpdaterService that the operator uses.
 */
package org.brarimex.editor.xliff.services.findreplace;

import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;

public abstract class SegmentOperatorParameter {

	/**
	 * Final and set once by the subclass constructor. It is passed through without any null check.
	 */
	private final SegmentUpdaterService _segmentUpdateService;

	protected SegmentOperatorParameter(SegmentUpdaterService segmentUpdaterService) {
		_segmentUpdateService = segmentUpdaterService;
	}

	public SegmentUpdaterService getSegmentUpdateService() {
		return _segmentUpdateService;
	}

}
