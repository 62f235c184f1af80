/*
 * Error type for notifier sends that passes every constructor straight to ViewableException, so it
 * offers the same combinations of message, cause and viewable flag.
 */
package org.brarimex.editor.actions.services;

import org.brarimex.editor.commons.services.ViewableException;

public class ActionNotifierException extends ViewableException {

	/**
	 * Fixed serial version so serialized instances stay compatible as long as this value is kept.
	 */
	private static final long serialVersionUID = -4206794770905566258L;

	public ActionNotifierException() {
		super();
	}

	public ActionNotifierException(boolean viewable) {
		super(viewable);
	}

	public ActionNotifierException(String msg) {
		super(msg);
	}

	public ActionNotifierException(String msg, boolean viewable) {
		super(msg, viewable);
	}

	public ActionNotifierException(String msg, Throwable t) {
		super(msg, t);
	}

	public ActionNotifierException(String msg, Throwable t, boolean viewable) {
		super(msg, t, viewable);
	}

	public ActionNotifierException(Throwable t) {
		super(t);
	}

	public ActionNotifierException(Throwable t, boolean viewable) {
		super(t, viewable);
	}

	/**
	 * Wraps another ViewableException; which of its details carry over is decided by the
	 * superclass constructor.
	 */
	public ActionNotifierException(ViewableException e) {
		super(e);
	}
}
