/*
 * Enumerates the source and target sides of a segment, each with a string value for lookup.
 */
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
		// Case-sensitive match on the stored value. Example: "target" gives TARGET. An unknown
		// value or null gives null.
		SegmentScopeType scopeTypeRequested = null;
		for ( final SegmentScopeType scopeType : SegmentScopeType.values() )
		{
			if ( scopeType.getValue().equals( value ) )
			{
				scopeTypeRequested = scopeType;
				break;
			}
		}
		return scopeTypeRequested;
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
