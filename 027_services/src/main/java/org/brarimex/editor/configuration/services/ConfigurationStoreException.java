/*
 * Exception type for failures in configuration store operations. Each constructor only forwards
 * its arguments to the matching ViewableException constructor: a message, a cause, a viewable flag
 * or an existing ViewableException.
 */
package org.brarimex.editor.configuration.services;

import org.brarimex.editor.commons.services.ViewableException;

public class ConfigurationStoreException extends ViewableException {

	private static final long serialVersionUID = 946811162175280996L;

	/**
	 * Declares no super call, so Java runs ViewableException's no-argument constructor.
	 */
	public ConfigurationStoreException() {
	}

	public ConfigurationStoreException(boolean viewable) {
		super(viewable);
	}

	public ConfigurationStoreException(String message) {
		super(message);
	}

	public ConfigurationStoreException(String message, boolean viewable) {
		super(message, viewable);
	}

	public ConfigurationStoreException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConfigurationStoreException(String message, Throwable cause, boolean viewable) {
		super(message, cause, viewable);
	}

	public ConfigurationStoreException(Throwable cause) {
		super(cause);
	}

	public ConfigurationStoreException(Throwable cause, boolean viewable) {
		super(cause, viewable);
	}

	/**
	 * Takes an existing ViewableException, so any such exception can be rethrown as this type.
	 */
	public ConfigurationStoreException(ViewableException exception) {
		super(exception);
	}
}
