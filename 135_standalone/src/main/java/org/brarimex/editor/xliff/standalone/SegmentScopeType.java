package org.brarimex.editor.xliff.standalone;

public enum SegmentScopeType
{
	SOURCE("source")
	,TARGET("target");

	
	
	
	private final String _value;
	
	/**
	 * Depending on value provides type
	 */
	public static final SegmentScopeType provideScopeType( final String value )
	{
		SegmentScopeType segmentModeTypeRequested = null;
		for ( final SegmentScopeType segmentModeType : SegmentScopeType.values() )
		{
			if ( segmentModeType.getValue().equals( value ) )
			{
				segmentModeTypeRequested = segmentModeType;
				break;
			}
		}
		return segmentModeTypeRequested;
	}

	
	
	private SegmentScopeType(final String value)
	{
		_value = value;
	}

	public String getValue()
	{
		return _value;
	}

}
