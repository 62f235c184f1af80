/*
 * Find and replace failure type. Each constructor hands its message, cause or viewable flag
 * unchanged to the matching ViewableException constructor, so all the behaviour lives there.
 */
package org.brarimex.editor.xliff.services.findreplace;

import org.brarimex.editor.commons.services.ViewableException;

public class FindReplaceException extends ViewableException {

	/**
	 * This fixed value keeps serialized instances readable while the class shape stays compatible.
	 */
	private static final long serialVersionUID = 3257193935270555460L;

	public FindReplaceException() {
		super();
	}

	public FindReplaceException(boolean viewable) {
		super(viewable);
	}

	public FindReplaceException(String msg) {
		super(msg);
	}

	public FindReplaceException(String msg, boolean viewable) {
		super(msg, viewable);
	}

	public FindReplaceException(String msg, Throwable t) {
		super(msg, t);
	}

	public FindReplaceException(String msg, Throwable t, boolean viewable) {
		super(msg, t, viewable);
	}

	public FindReplaceException(Throwable t) {
		super(t);
	}

	public FindReplaceException(Throwable t, boolean viewable) {
		super(t, viewable);
	}

	public FindReplaceException(ViewableException viewableException) {
		super(viewableException);
	}

}
