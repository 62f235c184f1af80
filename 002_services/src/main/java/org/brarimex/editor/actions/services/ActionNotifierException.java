package org.brarimex.editor.actions.services;

import org.brarimex.editor.commons.services.ViewableException;

/**
 * Viewable exception thrown by notifiers. Each constructor passes its arguments straight to
 * ViewableException, so the viewable flag keeps that class's default meaning.
 */
public class ActionNotifierException extends ViewableException {

	private static final long serialVersionUID = -4206794770905566258L;

	public ActionNotifierException() {
		super();
	}

	public ActionNotifierException(boolean viewable) {
		super(viewable);
	}

	public ActionNotifierException(String arg0) {
		super(arg0);
	}

	public ActionNotifierException(String arg0, boolean viewable) {
		super(arg0, viewable);
	}

	public ActionNotifierException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	public ActionNotifierException(String arg0, Throwable arg1, boolean viewable) {
		super(arg0, arg1, viewable);
	}

	public ActionNotifierException(Throwable arg0) {
		super(arg0);
	}

	public ActionNotifierException(Throwable arg0, boolean viewable) {
		super(arg0, viewable);
	}

	public ActionNotifierException(ViewableException e) {
		super(e);
	}
}
