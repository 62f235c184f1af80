/*
 * Gives the HTTP client service its own ViewableException subtype. Each constructor forwards its
 * mix of message, cause and viewable flag straight to the matching superclass constructor.
 */
package org.brarimex.editor.http.services;

import org.brarimex.editor.commons.services.ViewableException;

public class HttpAssistanceClientServiceException extends ViewableException {

	/**
	 * A fixed serialVersionUID keeps serialized instances compatible as long as this value is
	 * unchanged.
	 */
	private static final long serialVersionUID = -4361082200036419185L;

	/**
	 * The superclass no-arg constructor runs implicitly, so the viewable flag takes whatever
	 * ViewableException sets by default.
	 */
	public HttpAssistanceClientServiceException() {
	}

	public HttpAssistanceClientServiceException(boolean viewable) {
		super(viewable);
	}

	public HttpAssistanceClientServiceException(String message) {
		super(message);
	}

	public HttpAssistanceClientServiceException(String message, boolean viewable) {
		super(message, viewable);
	}

	public HttpAssistanceClientServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public HttpAssistanceClientServiceException(String message, Throwable cause, boolean viewable) {
		super(message, cause, viewable);
	}

	public HttpAssistanceClientServiceException(Throwable cause) {
		super(cause);
	}

	public HttpAssistanceClientServiceException(Throwable cause, boolean viewable) {
		super(cause, viewable);
	}

	/**
	 * Wraps another ViewableException; what is carried over from it is decided by the superclass
	 * constructor.
	 */
	public HttpAssistanceClientServiceException(ViewableException e) {
		super(e);
	}

}
