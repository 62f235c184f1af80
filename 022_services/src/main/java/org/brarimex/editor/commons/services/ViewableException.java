/*
 * An unchecked exception that carries a flag saying whether it may be shown. Every constructor
 * either takes the flag or uses the default of false, and reaches setViewable exactly once. The
 * flag cannot change after construction because its setter is private.
 */
package org.brarimex.editor.commons.services;

public class ViewableException extends RuntimeException
{
	private static final long serialVersionUID = 4697097928319043551L;

	private static final boolean getDefaultViewable()
	{
		return false;
	}

	private boolean _viewable;

	public ViewableException()
	{
		this(getDefaultViewable());
	}

	public ViewableException(boolean viewable)
	{
		super();

		setViewable(viewable);
	}

	public ViewableException(String msg)
	{
		this(msg, getDefaultViewable());
	}

	public ViewableException(String msg, boolean viewable)
	{
		super(msg);

		setViewable(viewable);
	}

	public ViewableException(String msg, Throwable t)
	{
		this(msg, t, getDefaultViewable());
	}

	public ViewableException(String msg, Throwable t, boolean viewable)
	{
		super(msg, t);

		setViewable(viewable);
	}

	public ViewableException(Throwable t)
	{
		this(t, getDefaultViewable());
	}

	public ViewableException(Throwable t, boolean viewable)
	{
		super(t);

		setViewable(viewable);
	}

	/**
	 * The copy keeps the localized message and the flag but sets no cause, so the original stack
	 * trace is not chained.
	 */
	public ViewableException(ViewableException t)
	{
		this(t.getLocalizedMessage(), t.isViewable());
	}

	public boolean isViewable()
	{
		return _viewable;
	}

	private void setViewable(boolean viewable)
	{
		_viewable = viewable;
	}
}
