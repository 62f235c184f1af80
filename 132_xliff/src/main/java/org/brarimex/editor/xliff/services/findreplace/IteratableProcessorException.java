package org.brarimex.editor.xliff.services.findreplace;

import org.brarimex.editor.commons.services.ViewableException;

/**
 * This is the checked exception for iterating processors. Like FindReplaceException, it only
 * forwards to ViewableException.
 */
public class IteratableProcessorException extends ViewableException {

	private static final long serialVersionUID = 6603353097453015497L;

	public IteratableProcessorException() {
		super();
	}

	public IteratableProcessorException(boolean viewable) {
		super(viewable);
	}

	public IteratableProcessorException(String arg0) {
		super(arg0);
	}

	public IteratableProcessorException(String arg0, boolean viewable) {
		super(arg0, viewable);
	}

	public IteratableProcessorException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	public IteratableProcessorException(String arg0, Throwable arg1, boolean viewable) {
		super(arg0, arg1, viewable);
	}

	public IteratableProcessorException(Throwable arg0) {
		super(arg0);
	}

	public IteratableProcessorException(Throwable arg0, boolean viewable) {
		super(arg0, viewable);
	}

	public IteratableProcessorException(ViewableException viewableException) {
		super(viewableException);
	}

}
