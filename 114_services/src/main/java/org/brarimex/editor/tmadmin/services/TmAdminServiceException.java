/*
 * Exception declared by the TM admin service for cache creation, TU edits, TU removal and segment
 * paging; each constructor hands its arguments straight to the matching ViewableException
 * constructor.
 */
package org.brarimex.editor.tmadmin.services;

import org.brarimex.editor.commons.services.ViewableException;

public class TmAdminServiceException extends ViewableException {

	private static final long serialVersionUID = -2791899783546828644L;

	public TmAdminServiceException() {
		super();
	}

	/**
	 * The viewable flag is handed to ViewableException unchanged; its effect is decided there.
	 */
	public TmAdminServiceException(boolean viewable) {
		super(viewable);
	}

	public TmAdminServiceException(String message) {
		super(message);
	}

	public TmAdminServiceException(String message, boolean viewable) {
		super(message, viewable);
	}

	public TmAdminServiceException(String message, Throwable throwable) {
		super(message, throwable);
	}

	public TmAdminServiceException(String message, Throwable throwable, boolean viewable) {
		super(message, throwable, viewable);
	}

	public TmAdminServiceException(Throwable throwable) {
		super(throwable);
	}

	public TmAdminServiceException(Throwable throwable, boolean viewable) {
		super(throwable, viewable);
	}

	/**
	 * Takes an existing ViewableException and passes it to the parent constructor of the same
	 * shape.
	 */
	public TmAdminServiceException(ViewableException e) {
		super(e);
	}
}
