/*
 * Holds an optional segment preparator service for subclass controllers, with add and remove hooks
 * that set or clear it. Get and set are synchronized on the instance, so hooks and readers see one
 * reference. Removal clears the field only when the given service equals the one held, so removing
 * a different instance leaves the current one in place.
 */
package org.brarimex.editor.xliff.mvc;

import org.brarimex.editor.xliff.commons.mvc.AbstractXliffController;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorService;

public abstract class AbstractGoToSegmentControler extends AbstractXliffController {

	protected static final String TARGET = "TARGET";

	private SegmentPreparatorService _segmentPreparatorService;

	private synchronized void setSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
		_segmentPreparatorService = segmentPreparatorService;
	}

	protected void addSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
		setSegmentPreparatorService(segmentPreparatorService);
	}

	protected synchronized SegmentPreparatorService getSegmentPreparatorService() {
		return _segmentPreparatorService;
	}

	protected void removeSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
		if (segmentPreparatorService.equals(getSegmentPreparatorService())) {
			setSegmentPreparatorService(null);
		}
	}
}
