/*
 * Migration error type whose constructors forward every combination of message, cause and viewable
 * flag unchanged to ViewableException.
 */
package org.brarimex.editor.blacklist.services;

import org.brarimex.editor.commons.services.ViewableException;

public class BlacklistMigratorServiceException extends ViewableException {

	/**
	 * Fixed so the serialized form stays compatible across builds of this class.
	 */
	private static final long serialVersionUID = -2791899783546828644L;

	public BlacklistMigratorServiceException() {
	}

	public BlacklistMigratorServiceException(boolean viewable) {
		super(viewable);
	}

	public BlacklistMigratorServiceException(String message) {
		super(message);
	}

	public BlacklistMigratorServiceException(String message, boolean viewable) {
		super(message, viewable);
	}

	public BlacklistMigratorServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public BlacklistMigratorServiceException(String message, Throwable cause, boolean viewable) {
		super(message, cause, viewable);
	}

	public BlacklistMigratorServiceException(Throwable cause) {
		super(cause);
	}

	public BlacklistMigratorServiceException(Throwable cause, boolean viewable) {
		super(cause, viewable);
	}

	/**
	 * Java picks this overload over the Throwable one when the argument's static type is
	 * ViewableException.
	 */
	public BlacklistMigratorServiceException(ViewableException cause) {
		super(cause);
	}

}
