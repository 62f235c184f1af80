/*
 * Exception type for failures while creating a store. Each constructor only forwards its arguments
 * to the matching ViewableException constructor.
 */
package org.brarimex.editor.configuration.services;

import org.brarimex.editor.commons.services.ViewableException;

public class StoreCreatorException extends ViewableException {

	private static final long serialVersionUID = 4054402889944856034L;

	/**
	 * Declares no super call, so Java runs ViewableException's no-argument constructor.
	 */
	public StoreCreatorException() {
	}

	public StoreCreatorException(boolean viewable) {
		super(viewable);
	}

	public StoreCreatorException(String message) {
		super(message);
	}

	public StoreCreatorException(String message, boolean viewable) {
		super(message, viewable);
	}

	public StoreCreatorException(String message, Throwable cause) {
		super(message, cause);
	}

	public StoreCreatorException(String message, Throwable cause, boolean viewable) {
		super(message, cause, viewable);
	}

	public StoreCreatorException(Throwable cause) {
		super(cause);
	}

	public StoreCreatorException(Throwable cause, boolean viewable) {
		super(cause, viewable);
	}

	/**
	 * Takes an existing ViewableException, so any such exception can be rethrown as this type.
	 */
	public StoreCreatorException(ViewableException exception) {
		super(exception);
	}
}
