/*
 * Mirrors the three split/merge types of SegmentSplitMergeType, keeping each one's type string so
 * that a status can be found again from that string.
 */
package org.brarimex.editor.xliff.standalone;

import org.brarimex.foundation3.xliff.splitmerge.SegmentSplitMergeType;

/**
 * SplitMergeSegment status
 * 
 * 
 */
public enum SplitMergeSegmentStatus
{
	MERGE(SegmentSplitMergeType.MERGE.getType()), MERGE_PARAGRAPH(
			SegmentSplitMergeType.MERGE_PARAGRAPH.getType()), SPLIT(SegmentSplitMergeType.SPLIT.getType());

	/**
	 * Gets correct split merge type
	 */
	public static SplitMergeSegmentStatus getSplitMergeStatus( final String statusValue )
	{
		// Returns the first constant whose value equals statusValue, or null when none does. A
		// string from SegmentSplitMergeType.getType() for MERGE, MERGE_PARAGRAPH or SPLIT maps
		// back to the constant of the same name.
		for ( final SplitMergeSegmentStatus status : SplitMergeSegmentStatus.values() )
		{
			if ( status.getStatusValue().equals( statusValue ) )
			{
				return status;
			}
		}
		return null;
	}

	/** segment status as string */
	private String _statusValue;

	private SplitMergeSegmentStatus( final String uiStatusValue )
	{
		_statusValue = uiStatusValue;

	}

	/**
	 * Gets segment status value as string
	 */
	public String getStatusValue()
	{
		return _statusValue;
	}

}
