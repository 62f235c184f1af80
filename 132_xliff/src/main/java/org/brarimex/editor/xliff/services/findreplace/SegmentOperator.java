/*
 * Contract for one action applied to a single segment between a start and an end cursor. The
 * config, an operation-specific parameter and the shared step result are passed in, and the
 * outcome comes back as a SegmentOperatorResult.
 */
package org.brarimex.editor.xliff.services.findreplace;

import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.IteratableProcessorConfig;
import org.brarimex.editor.xliff.standalone.SegmentCursorPosition;

public interface SegmentOperator {

	SegmentOperatorResult operate(DocumentSegmentHolder segment, SegmentCursorPosition position,
			IteratableProcessorConfig config, SegmentOperatorParameter parameter, SegmentCursorPosition endPosition,
			IteratableProcessorResult result) throws FindReplaceException;

}
