/*
 * Service-level exception for terminology administration; every constructor hands its arguments
 * unchanged to ViewableException, so message, cause and the display flag behave as that base class
 * defines.
 */
package org.brarimex.editor.terminologyadmin.services;

import org.brarimex.editor.commons.services.ViewableException;

public class TerminologyAdminServiceException extends ViewableException {

	private static final long serialVersionUID = -2791899783546828644L;

	public TerminologyAdminServiceException() {
		super();
	}

	/**
	 * The isDisplayMsg flag is forwarded as is, and its effect is decided by ViewableException.
	 */
	public TerminologyAdminServiceException(boolean isDisplayMsg) {
		super(isDisplayMsg);
	}

	public TerminologyAdminServiceException(String message) {
		super(message);
	}

	public TerminologyAdminServiceException(String message, boolean isDisplayMsg) {
		super(message, isDisplayMsg);
	}

	public TerminologyAdminServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public TerminologyAdminServiceException(String message, Throwable cause, boolean isDisplayMsg) {
		super(message, cause, isDisplayMsg);
	}

	public TerminologyAdminServiceException(Throwable cause) {
		super(cause);
	}

	public TerminologyAdminServiceException(Throwable cause, boolean isDisplayMsg) {
		super(cause, isDisplayMsg);
	}

	/**
	 * Built from an existing ViewableException; what is taken from it is up to the base
	 * constructor.
	 */
	public TerminologyAdminServiceException(ViewableException viewableException) {
		super(viewableException);
	}

}
