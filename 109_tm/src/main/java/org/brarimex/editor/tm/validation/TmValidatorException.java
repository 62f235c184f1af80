/*
 * Exception signalling a rejected TM configuration; every constructor only forwards its message,
 * cause and viewable flag to the matching ViewableException constructor.
 */
package org.brarimex.editor.tm.validation;

import org.brarimex.editor.commons.services.ViewableException;

public class TmValidatorException extends ViewableException {

	private static final long serialVersionUID = -8257236396116583779L;

	public TmValidatorException() {
	}

	public TmValidatorException(String message) {
		super(message);
	}

	/**
	 * TmValidator uses this form, with viewable true, for a duplicate TM location or symbolic
	 * name.
	 */
	public TmValidatorException(String message, boolean viewable) {
		super(message, viewable);
	}

	public TmValidatorException(String message, Throwable cause) {
		super(message, cause);
	}

	public TmValidatorException(String message, Throwable cause,
			boolean viewable) {
		super(message, cause, viewable);
	}

	public TmValidatorException(Throwable cause) {
		super(cause);
	}

	public TmValidatorException(Throwable cause, boolean viewable) {
		super(cause, viewable);
	}

	/**
	 * Chosen over the Throwable overload when the argument's static type is ViewableException.
	 */
	public TmValidatorException(ViewableException cause) {
		super(cause);
	}

	public TmValidatorException(boolean viewable) {
		super(viewable);
	}
}
