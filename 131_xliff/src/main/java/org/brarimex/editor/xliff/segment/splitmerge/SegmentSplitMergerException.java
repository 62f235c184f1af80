/*
 * Exception for a failed segment split or merge. Each constructor passes its arguments unchanged
 * to the matching ViewableException constructor, so a message, a cause and the viewable flag can
 * be combined as needed.
 */
package org.brarimex.editor.xliff.segment.splitmerge;

import org.brarimex.editor.commons.services.ViewableException;

public class SegmentSplitMergerException extends ViewableException {

	private static final long serialVersionUID = 4060444833562911762L;

	public SegmentSplitMergerException() {
		super();
	}

	public SegmentSplitMergerException(boolean viewable) {
		super(viewable);
	}

	public SegmentSplitMergerException(String message) {
		super(message);
	}

	public SegmentSplitMergerException(String message, boolean viewable) {
		super(message, viewable);
	}

	public SegmentSplitMergerException(String message, Throwable cause) {
		super(message, cause);
	}

	public SegmentSplitMergerException(String message, Throwable cause, boolean viewable) {
		super(message, cause, viewable);
	}

	public SegmentSplitMergerException(Throwable cause) {
		super(cause);
	}

	public SegmentSplitMergerException(Throwable cause, boolean viewable) {
		super(cause, viewable);
	}

	/**
	 * Wraps another ViewableException by handing it to the parent constructor.
	 */
	public SegmentSplitMergerException(ViewableException e) {
		super(e);
	}

}
