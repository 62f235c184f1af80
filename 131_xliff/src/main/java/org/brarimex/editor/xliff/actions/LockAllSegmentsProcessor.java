/*
 * Segment processor that sets the locked flag of each visited segment to one value fixed at
 * construction, through the segment updater service handed to the base class.
 */
package org.brarimex.editor.xliff.actions;

import java.util.Map;

import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.xliff.iteration.AbstractSegmentsProcessor;
import org.brarimex.editor.xliff.iteration.IterationResults;
import org.brarimex.editor.xliff.iteration.SegmentProcessResult;
import org.brarimex.editor.xliff.iteration.SegmentProcessorException;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.DocumentUpdateParameter;
import org.brarimex.editor.xliff.services.UpdateResult;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;

public class LockAllSegmentsProcessor extends AbstractSegmentsProcessor {

	private final boolean _lockSegments;

	public LockAllSegmentsProcessor(SegmentUpdaterService segmentUpdaterService, boolean lockSegments) {
		super(segmentUpdaterService);

		_lockSegments = lockSegments;
	}

	/**
	 * Reports only whether the segment changed; the three leading flags of the result are always
	 * false here, and the update runs against the container held by the base class.
	 */
	@Override
	protected SegmentProcessResult processSegment(DocumentSegmentHolder segmentHolder,
	        Map<Class<? extends ConfigurationItem>, ConfigurationItem> items, MlProject mlProject,
	        IterationResults iterationResults) throws SegmentProcessorException {

		boolean segmentChanged = updateSegment(segmentHolder, getXliffContainer());
		return new SegmentProcessResult(false, false, false, segmentChanged);
	}

	/**
	 * A holder without a segment object is skipped and counts as unchanged. Otherwise the change
	 * flag is taken from the UpdateResult that the updater service returns.
	 */
	private boolean updateSegment(DocumentSegmentHolder segmentHolder, XliffDocumentHolder xliffHolder) {

		boolean segmentUpdated = false;
		if (segmentHolder.getSegment() != null) {
			DocumentUpdateParameter updateParameter = new DocumentUpdateParameter(segmentHolder, xliffHolder);
			updateParameter.setLockedSegment(isLockSegments());
			UpdateResult result = getSegmentUpdaterService().updateDocumentSegment(updateParameter);
			segmentUpdated = result.isSegmentModified();
		}
		return segmentUpdated;
	}

	private boolean isLockSegments() {
		return _lockSegments;
	}

}
