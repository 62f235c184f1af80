/*
 * Exception for preference transformer failures. Each constructor hands its arguments unchanged to
 * the matching ViewableException constructor, so the parent keeps the viewable flag and any cause.
 */
package org.brarimex.editor.preferences.services;

import org.brarimex.editor.commons.services.ViewableException;

public class PreferencesTransformerException extends ViewableException {

	/**
	 * A fixed serialVersionUID keeps serialized forms of this class compatible when the class is
	 * recompiled.
	 */
	private static final long serialVersionUID = 8450739049987117617L;

	public PreferencesTransformerException() {
		super();
	}

	public PreferencesTransformerException(boolean viewable) {
		super(viewable);
	}

	public PreferencesTransformerException(String message) {
		super(message);
	}

	public PreferencesTransformerException(String message, boolean viewable) {
		super(message, viewable);
	}

	public PreferencesTransformerException(String message, Throwable cause) {
		super(message, cause);
	}

	public PreferencesTransformerException(String message, Throwable cause, boolean viewable) {
		super(message, cause, viewable);
	}

	public PreferencesTransformerException(Throwable cause) {
		super(cause);
	}

	public PreferencesTransformerException(Throwable cause, boolean viewable) {
		super(cause, viewable);
	}

	/**
	 * Passes an existing ViewableException to the parent constructor that takes one.
	 */
	public PreferencesTransformerException(ViewableException e) {
		super(e);
	}
}
