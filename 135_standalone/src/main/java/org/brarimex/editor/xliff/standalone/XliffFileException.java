/*
 * Unchecked exception for XLIFF file problems. Its constructors pass the message and cause
 * straight to RuntimeException, so methods need not declare it.
 */
package org.brarimex.editor.xliff.standalone;

public class XliffFileException extends RuntimeException
{

	private static final long serialVersionUID = -6729635239386863077L;

	public XliffFileException()
	{
		super();
	}

	public XliffFileException( final String message )
	{
		super( message );
	}

	public XliffFileException( final String message, final Throwable throwable )
	{
		super( message, throwable );
	}

	public XliffFileException( final Throwable throwable )
	{
		super( throwable );
	}

}
