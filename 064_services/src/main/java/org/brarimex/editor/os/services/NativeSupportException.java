package org.brarimex.editor.os.services;

/**
 * Thrown when a native support operation such as opening an URL, opening a
 * document or executing a command fails
 */
public class NativeSupportException extends RuntimeException
{
	/**
	 * The exception is unchecked, so callers are not forced to catch it even though the service
	 * methods declare it in their throws clauses.
	 */
	private static final long serialVersionUID = -2147279566046663161L;

	/**
	 * Construct new NativeSupportException
	 */
	public NativeSupportException()
	{
		super();
	}

	/**
	 * Construct new NativeSupportException
	 * 
	 * @param message
	 *            Exception message
	 */
	public NativeSupportException(String message)
	{
		super(message);
	}

	/**
	 * Construct new NativeSupportException
	 * 
	 * @param message
	 *            Exception message
	 * @param cause
	 *            Exception Throwable
	 */
	public NativeSupportException(String message, Throwable cause)
	{
		// Keeps the underlying failure as the cause, so the original stack trace stays available
		// when the exception is reported.
		super(message, cause);
	}

	/**
	 * Construct new NativeSupportException
	 * 
	 * @param cause
	 *            Exception Throwable
	 */
	public NativeSupportException(Throwable cause)
	{
		super(cause);
	}
}
