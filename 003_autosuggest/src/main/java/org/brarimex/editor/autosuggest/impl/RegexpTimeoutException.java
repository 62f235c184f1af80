package org.brarimex.editor.autosuggest.impl;

/**
 * RegexpTimeoutException
 *
 * This class implements an exception to indicate regexp timeout error.
 */
public class RegexpTimeoutException extends RuntimeException {

	private static final long serialVersionUID = -8078169885150000959L;


	/**
	 * Construct a new regexp timeout exception.
	 */
	public RegexpTimeoutException() {
		super();
	}

	/**
	 * Construct a new regexp timeout exception with the specified 'detail' message.
	 *
	 * @param message to be attached to the exception.
	 */
	public RegexpTimeoutException(String message) {
		super(message);
	}

	/**
	 * Construct a new regexp timeout exception with the specified 'detail' message and additional throwable.
	 *
	 * @param message - to be attached to the exception
	 * @param cause - the throwable
	 */
	public RegexpTimeoutException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Construct a new regexp timeout exception with the specified throwable.
	 *
	 * @param cause - the throwable
	 */
	public RegexpTimeoutException(Throwable cause) {
		super(cause);
	}
}
