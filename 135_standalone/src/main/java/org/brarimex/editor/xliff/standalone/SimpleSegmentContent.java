package org.brarimex.editor.xliff.standalone;

/**
 * Simple segment content with source, target, edited flag and metadata
 * 
 * 
 */
public class SimpleSegmentContent
{

	/**
	 * Create segment View Id. In case null as param parameter is returned null, else real metadata
	 * is returned segmentOrdinal + 1 ,
	 * 
	 * @param segmentOrdinal
	 *            nullable
	 * @return metadata
	 * 
	 */
	public static String createMetadata( final Integer segmentOrdinal )
	{
		String metadata = null;
		// A null ordinal yields null metadata rather than a string.
		if ( segmentOrdinal != null )
		{
			metadata = Integer.toString( segmentOrdinal + 1 );
		}
		return metadata;
	}

	private boolean _edited;

	private String _metadata;

	private String _source;

	private String _target;

	public SimpleSegmentContent( final String source, final String target, final boolean edited, final String metadata )
	{
		super();
		_source = source;
		_target = target;
		_edited = edited;
		_metadata = metadata;
	}

	/**
	 * @return the metadata
	 */
	public String getMetadata()
	{
		return _metadata;
	}

	/**
	 * @return the source
	 */
	public String getSource()
	{
		return _source;
	}

	/**
	 * @return the target
	 */
	public String getTarget()
	{
		return _target;
	}

	/**
	 * @return the edited
	 */
	public boolean isEdited()
	{
		return _edited;
	}

	/**
	 * @return the simple segment Content as String
	 */
	@Override
	public String toString()
	{
		// Null fields print as "null".
		return "SimpleSegmentContent [" + _source + "," + _target + ", "
				+ _edited + "," + _metadata + "]";
	}

}
