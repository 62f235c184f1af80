package org.brarimex.editor.xliff.services.findreplace;

import org.brarimex.editor.commons.services.ViewableException;

/**
 * This is the checked exception for find/replace operations. Every constructor passes straight
 * through to the ViewableException constructor with the same signature.
 */
public class FindReplaceException extends ViewableException {

	private static final long serialVersionUID = 3257193935270555460L;

	public FindReplaceException() {
		super();
	}

	public FindReplaceException(boolean viewable) {
		super(viewable);
	}

	public FindReplaceException(String arg0) {
		super(arg0);
	}

	public FindReplaceException(String arg0, boolean viewable) {
		super(arg0, viewable);
	}

	public FindReplaceException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	public FindReplaceException(String arg0, Throwable arg1, boolean viewable) {
		super(arg0, arg1, viewable);
	}

	public FindReplaceException(Throwable arg0) {
		super(arg0);
	}

	public FindReplaceException(Throwable arg0, boolean viewable) {
		super(arg0, viewable);
	}

	public FindReplaceException(ViewableException viewableException) {
		super(viewableException);
	}

}
