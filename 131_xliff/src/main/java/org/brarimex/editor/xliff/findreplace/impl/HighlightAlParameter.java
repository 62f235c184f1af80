/*
 * FindParameter subtype that adds no state; HighlightOperator accepts only this type, which tells
 * highlight requests apart from plain finds.
 */
package org.brarimex.editor.xliff.findreplace.impl;

import java.util.regex.Pattern;

import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;

public class HighlightAlParameter extends FindParameter {


	public HighlightAlParameter(SegmentUpdaterService segmentUpdater,
			Pattern pattern) {
		super(segmentUpdater, pattern);

	}

}
