/*
 * Enumerates the two segment modes, each tied to a string value through which it can be looked up.
 */
package org.brarimex.editor.xliff.standalone;

/**
 * Segment mode enum
 * 
 */
public enum SegmentModeType
{
	ONLY_TEXT("onlyText"), TEXT_WITH_TAGS("textWithTags");

	private String _value;



	/**
	 * Depending on value provides type
	 * 
	 */
	public static SegmentModeType provideModeType( final String value )
	{
		// Linear, case-sensitive scan of the constants. Example: "onlyText" gives ONLY_TEXT,
		// "OnlyText" gives null. Null input also gives null, because equals on a constant's value
		// is false for null.
		SegmentModeType segmentModeTypeRequested = null;
		for ( final SegmentModeType segmentModeType : SegmentModeType.values() )
		{
			if ( segmentModeType.getValue().equals( value ) )
			{
				segmentModeTypeRequested = segmentModeType;
				break;
			}
		}
		return segmentModeTypeRequested;
	}

	private SegmentModeType( final String value )
	{
		setValue( value );
	}

	public String getValue()
	{
		return _value;
	}

	private void setValue( final String value )
	{
		_value = value;
	}

}
