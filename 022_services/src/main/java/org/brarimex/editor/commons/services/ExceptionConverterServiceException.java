/*
 * A ViewableException for failures of the converter service. Each constructor passes its arguments
 * unchanged to the matching superclass constructor, so the viewable flag is false unless a flag is
 * given.
 */
package org.brarimex.editor.commons.services;

public class ExceptionConverterServiceException extends ViewableException
{
	private static final long serialVersionUID = -8594287432157149293L;

	public ExceptionConverterServiceException()
	{
		super();
	}

	public ExceptionConverterServiceException(boolean viewable)
	{
		super(viewable);
	}

	public ExceptionConverterServiceException(String msg)
	{
		super(msg);
	}

	public ExceptionConverterServiceException(String msg, boolean viewable)
	{
		super(msg, viewable);
	}

	public ExceptionConverterServiceException(String msg, Throwable t)
	{
		super(msg, t);
	}

	public ExceptionConverterServiceException(String msg, Throwable t, boolean viewable)
	{
		super(msg, t, viewable);
	}

	public ExceptionConverterServiceException(Throwable t)
	{
		super(t);
	}

	public ExceptionConverterServiceException(Throwable t, boolean viewable)
	{
		super(t, viewable);
	}

	/**
	 * Because of its more specific parameter type, this overload wins over the Throwable one for
	 * ViewableException arguments. It copies only the message and viewable flag, so the result has
	 * no cause.
	 */
	public ExceptionConverterServiceException(ViewableException t)
	{
		super(t);
	}
}
