/*
 * Exception for the master settings services that adds no state or behavior of its own: each
 * constructor passes its arguments unchanged to the ViewableException constructor with the same
 * parameter list.
 */
package org.brarimex.editor.mastersettings.services;

import org.brarimex.editor.commons.services.ViewableException;

public class AvailableMSPropertiesException extends ViewableException {
	private static final long serialVersionUID = 1234302141676198829L;

	public AvailableMSPropertiesException() {
		super();
	}

	public AvailableMSPropertiesException(boolean viewable) {
		super(viewable);
	}

	public AvailableMSPropertiesException(String message) {
		super(message);
	}

	public AvailableMSPropertiesException(String message, boolean viewable) {
		super(message, viewable);
	}

	public AvailableMSPropertiesException(String message, Throwable cause) {
		super(message, cause);
	}

	public AvailableMSPropertiesException(String message, Throwable cause, boolean viewable) {
		super(message, cause, viewable);
	}

	public AvailableMSPropertiesException(Throwable cause) {
		super(cause);
	}

	public AvailableMSPropertiesException(Throwable cause, boolean viewable) {
		super(cause, viewable);
	}

	/**
	 * Takes a ViewableException rather than a plain Throwable, so a ViewableException argument
	 * binds here instead of to the Throwable constructor, the overload being chosen from the
	 * argument's static type at compile time.
	 */
	public AvailableMSPropertiesException(ViewableException e) {
		super(e);
	}
}
