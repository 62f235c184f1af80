/*
 * Validates the cursor positions of an update request. checkCursor needs a non-null array of
 * exactly two entries. Each entry needs a recognised mode string, a recognised scope string and a
 * range whose length and offset are non-null and non-negative. Failures are logged and returned as
 * false, never thrown. Checks are chained with &&, so after the first failure the later checks are
 * skipped and only that failure is logged.
 */
package org.brarimex.editor.xliff.mvc.updatesegment;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.xliff.standalone.SegmentModeType;
import org.brarimex.editor.xliff.standalone.SegmentScopeType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CursorPositionChecker {

	private static final Logger LOG = LoggerFactory.getLogger(CursorPositionChecker.class);

	protected CursorPositionChecker() {
	}

	private boolean checkMode(String modeString) {
		boolean cursorModeValid = true;

		if (StringUtils.isEmpty(modeString)) {
			cursorModeValid = false;
			LOG.error("parameter \"mode\" must be specified");
		} else {
			// provideModeType returns null for an unrecognised string, and that null is what marks
			// the mode invalid here.
			SegmentModeType segmentModeType = SegmentModeType.provideModeType(modeString);
			if (segmentModeType == null) {

				cursorModeValid = false;
				LOG.error("Only values \"onlyText\" and \"textWithTags\" are allowed for parameter \"mode\"");
			}
		}

		return cursorModeValid;
	}

	/**
	 * A missing range is logged, but a null or negative length or offset fails silently; for
	 * example offset 3 with length 0 passes, while offset -1 fails.
	 */
	private boolean checkRange(SelectionRangeParams range) {

		boolean cursorRangeValid = true;

		if (range == null) {
			cursorRangeValid = false;
			LOG.error("parameter \"range\" must be specified");
		} else {

			Integer length = range.getLength();
			Integer offset = range.getOffset();

			if (length == null || length < 0) {

				cursorRangeValid = false;
			}

			if (offset == null || offset < 0) {

				cursorRangeValid = false;
			}
		}

		return cursorRangeValid;
	}

	private boolean checkSegmentScope(String scopeString) {

		boolean segmentScopeValid = true;

		if (StringUtils.isEmpty(scopeString)) {

			segmentScopeValid = false;
			LOG.error("parameter \"scope\" must be specified");

		} else {

			SegmentScopeType segmentScopeType = SegmentScopeType.provideScopeType(scopeString);
			if (segmentScopeType == null) {

				segmentScopeValid = false;
				LOG.error("Only values \"source\" and \"target\" are allowed for parameter \"scope\"");
			}
		}

		return segmentScopeValid;
	}

	private boolean checkSingleCursorPosition(CursorPositionParams cursorPositionElem) {

		boolean cursorPositionValid = true;

		if (cursorPositionElem == null) {

			cursorPositionValid = false;
			LOG.error("All elements in the array \"cursorPosition\" must be specified");
		} else {

			String modeString = cursorPositionElem.getMode();
			// Because of the && below, a bad mode means scope and range are never examined.
			cursorPositionValid = checkMode(modeString);

			String scopeString = cursorPositionElem.getScope();
			cursorPositionValid = cursorPositionValid && checkSegmentScope(scopeString);

			SelectionRangeParams range = cursorPositionElem.getRange();
			cursorPositionValid = cursorPositionValid && checkRange(range);
		}

		return cursorPositionValid;
	}

	protected boolean checkCursor(CursorPositionParams[] cursorPositions) {

		boolean cursorPositionValid = true;

		// A missing array is logged only at debug level, unlike the other failures, which are
		// logged as errors.
		if (cursorPositions == null) {

			cursorPositionValid = false;

			if (LOG.isDebugEnabled()) {
				LOG.debug("cursorPosition must be specified");
			}

		} else {

			int elemCount = cursorPositions.length;
			// With a wrong count, the flag is already false, so the loop's && skips every entry
			// check; an array of three entries logs one error and returns false.
			if (elemCount != 2) {

				cursorPositionValid = false;
				LOG.error("There must be exactly two element in array \"cursorPosition\" ");
			}

			for (CursorPositionParams cursorPositionElem : cursorPositions) {

				cursorPositionValid = cursorPositionValid && checkSingleCursorPosition(cursorPositionElem);
			}
		}

		return cursorPositionValid;
	}
}
