/*
 * Selection inside a segment, given as an offset, a length and the selected text. The setters are
 * private and called only from the constructor, so instances are read-only after construction.
 */
package org.brarimex.editor.xliff.standalone;

public class SelectionRange
{

	private int _length;

	private int _offset;

	private String _selectedText;

	

	/**
	 * Stores the offset, length and text without validating them or checking that they agree with
	 * each other.
	 */
	public SelectionRange( final int offset, final int length, final String selectedText )
	{
		super();
		setOffset( offset );
		setLength( length );
		setSelectedText( selectedText );
	}

	public int getLength()
	{
		return _length;
	}

	public int getOffset()
	{
		return _offset;
	}
	/**
	 * Selected text
	 */
	public String getSelectedText()
	{
		return _selectedText;
	}

	private void setLength( final int length )
	{
		_length = length;
	}

	private void setOffset( final int offset )
	{
		_offset = offset;
	}

	private void setSelectedText( final String selectedText )
	{
		_selectedText = selectedText;
	}

}
