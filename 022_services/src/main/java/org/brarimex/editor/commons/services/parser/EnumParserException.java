/*
 * Checked exception, so callers of either EnumParser parse method must catch or declare it.
 */
package org.brarimex.editor.commons.services.parser;

public class EnumParserException extends Exception
{
	private static final long serialVersionUID = -5447521332939088322L;

	public EnumParserException()
	{
		super();
	}

	public EnumParserException(String msg)
	{
		super(msg);
	}
}
