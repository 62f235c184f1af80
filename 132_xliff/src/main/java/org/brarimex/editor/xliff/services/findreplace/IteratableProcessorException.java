/*
 * Failure type for iterating processors. Each constructor forwards its message, cause or viewable
 * flag unchanged to the matching ViewableException constructor. This class adds no state of its
 * own.
 */
package org.brarimex.editor.xliff.services.findreplace;

import org.brarimex.editor.commons.services.ViewableException;

public class IteratableProcessorException extends ViewableException {

	/**
	 * Keeps serialized instances compatible across builds of this class shape.
	 */
	private static final long serialVersionUID = 6603353097453015497L;

	public IteratableProcessorException() {
		super();
	}

	public IteratableProcessorException(boolean viewable) {
		super(viewable);
	}

	public IteratableProcessorException(String msg) {
		super(msg);
	}

	public IteratableProcessorException(String msg, boolean viewable) {
		super(msg, viewable);
	}

	public IteratableProcessorException(String msg, Throwable t) {
		super(msg, t);
	}

	public IteratableProcessorException(String msg, Throwable t, boolean viewable) {
		super(msg, t, viewable);
	}

	public IteratableProcessorException(Throwable t) {
		super(t);
	}

	public IteratableProcessorException(Throwable t, boolean viewable) {
		super(t, viewable);
	}

	public IteratableProcessorException(ViewableException viewableException) {
		super(viewableException);
	}

}
