/*
 * Error raised by the blacklist admin service; getTerms declares it. Each constructor passes its
 * message, cause and viewable flag straight on to ViewableException, which decides how they are
 * used.
 */
package org.brarimex.editor.blacklistadmin.services;

import org.brarimex.editor.commons.services.ViewableException;

public class BlacklistAdminServiceException extends ViewableException {

	/**
	 * A fixed id keeps serialized instances readable across builds of this class.
	 */
	private static final long	serialVersionUID	= -2791899783546828644L;

	/**
	 * The empty body relies on ViewableException's no-argument constructor.
	 */
	public BlacklistAdminServiceException() {

	}

	public BlacklistAdminServiceException(boolean viewable) {
		super(viewable);
	}

	public BlacklistAdminServiceException(String message) {
		super(message);
	}

	public BlacklistAdminServiceException(String message, boolean viewable) {
		super(message, viewable);
	}

	public BlacklistAdminServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public BlacklistAdminServiceException(String message, Throwable cause, boolean viewable) {
		super(message, cause, viewable);
	}

	public BlacklistAdminServiceException(Throwable cause) {
		super(cause);
	}

	public BlacklistAdminServiceException(Throwable cause, boolean viewable) {
		super(cause, viewable);
	}

	/**
	 * Wraps an existing ViewableException by passing it to the matching superclass constructor.
	 */
	public BlacklistAdminServiceException(ViewableException e) {
		super(e);
	}

}
