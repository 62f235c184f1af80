/*
 * Segment operator for the continuous spellcheck pass: each segment is delegated to the shared
 * SpellcheckOperator, then the completed flag is cleared and the number of error hits is added to
 * a running total in the result. One lazily created instance serves every call, and it keeps no
 * state of its own between calls.
 */
package org.brarimex.editor.xliff.spellcheck.impl;

import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.IteratableProcessorConfig;
import org.brarimex.editor.xliff.services.findreplace.FindReplaceException;
import org.brarimex.editor.xliff.services.findreplace.IteratableProcessorResult;
import org.brarimex.editor.xliff.services.findreplace.SegmentOperator;
import org.brarimex.editor.xliff.services.findreplace.SegmentOperatorParameter;
import org.brarimex.editor.xliff.services.findreplace.SegmentOperatorResult;
import org.brarimex.editor.xliff.services.spellcheck.SpellcheckContinuousResult;
import org.brarimex.editor.xliff.standalone.SegmentCursorPosition;

public class SpellcheckContiniousOperator implements SegmentOperator {

	private static SpellcheckContiniousOperator operator;

	/**
	 * Creates the single instance on first use; the operator has no fields besides this reference,
	 * so one instance can serve every pass.
	 */
	public static SpellcheckContiniousOperator getInstance() {
		if (operator == null) {
			operator = new SpellcheckContiniousOperator();
		}
		return operator;
	}

	private SpellcheckContiniousOperator() {

	}

	/**
	 * @see org.brarimex.editor.xliff.services.findreplace.SegmentOperator#operate(org.brarimex.editor.xliff.services.DocumentSegmentHolder, org.brarimex.editor.xliff.standalone.SegmentCursorPosition, org.brarimex.editor.xliff.services.IteratableProcessorConfig, org.brarimex.editor.xliff.services.findreplace.SegmentOperatorParameter, org.brarimex.editor.xliff.standalone.SegmentCursorPosition, org.brarimex.editor.xliff.services.findreplace.IteratableProcessorResult)
	 */
	@Override
	public SegmentOperatorResult operate(final DocumentSegmentHolder segmentHolder,
			final SegmentCursorPosition startingPosition, final IteratableProcessorConfig config,
			final SegmentOperatorParameter parameter, final SegmentCursorPosition endingPosition,
			final IteratableProcessorResult result) throws FindReplaceException {
		final SegmentOperatorResult operatorResult = SpellcheckOperator.getInstance().operate(segmentHolder,
				startingPosition, config, parameter, endingPosition, result);
		// The completed flag is cleared after every segment, whatever SpellcheckOperator reported.
		operatorResult.setOperationCompleted(false);
		// The result must be a SpellcheckContinuousResult, as spellcheckContinious creates; any
		// other type fails this cast.
		final SpellcheckContinuousResult continousResult = (SpellcheckContinuousResult) result;
		// Example: a running total of 3 and 2 error hits gives 5; when the error hit list is null,
		// the total stays as it is.
		if (continousResult.getErrorHit() != null) {
			continousResult.setTotalErrors(continousResult.getTotalErrors() + continousResult.getErrorHit().size());
		}
		return operatorResult;
	}
}
