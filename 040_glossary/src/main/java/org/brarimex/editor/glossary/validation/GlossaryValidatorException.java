/*
 * Exception thrown when glossary validation fails, a ViewableException whose constructors each
 * pass their arguments straight to the matching superclass constructor. GlossaryValidator uses the
 * message-and-flag form with viewable set to true.
 */
package org.brarimex.editor.glossary.validation;

import org.brarimex.editor.commons.services.ViewableException;

/**
 * Exceptions which can be thrown while validation.
 * 
 */
public class GlossaryValidatorException extends ViewableException {

	/**
	 * A fixed serial version keeps serialized instances compatible while the class stays
	 * unchanged.
	 */
	private static final long serialVersionUID = -8779274714994422624L;

	public GlossaryValidatorException() {
		super();
	}

	public GlossaryValidatorException(boolean viewable) {
		super(viewable);
	}

	public GlossaryValidatorException(String message) {
		super(message);
	}

	/**
	 * GlossaryValidator uses this form for its duplicate location and duplicate name errors.
	 */
	public GlossaryValidatorException(String message, boolean viewable) {
		super(message, viewable);
	}

	public GlossaryValidatorException(String message, Throwable cause) {
		super(message, cause);
	}

	public GlossaryValidatorException(String message, Throwable cause,
			boolean viewable) {
		super(message, cause, viewable);
	}

	public GlossaryValidatorException(Throwable cause) {
		super(cause);
	}

	public GlossaryValidatorException(Throwable cause, boolean viewable) {
		super(cause, viewable);
	}

	public GlossaryValidatorException(ViewableException viewableException) {
		super(viewableException);
	}

}
