/*
 * Wraps one XliffSegment and adds editor-side queries and bookkeeping. Read helpers walk the
 * segment's paragraph to find neighbouring segments, flatten source or target text with decoded
 * tag contents, and inspect review grades and notes. Update helpers compute a value from the
 * segment (note timestamps, verifiable flag, split/merge type) and store it as a string temp
 * attribute on the segment. They return true when they wrote something, so callers can tell
 * whether the segment changed. All state lives in the wrapped segment; the wrapper holds only the
 * reference.
 */
package org.brarimex.editor.xliff.standalone;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.brarimex.foundation3.placeables.PlaceableContentBuilder;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.model.AbstractXliffContent;
import org.brarimex.foundation3.xliff.model.XliffAltTranslation;
import org.brarimex.foundation3.xliff.model.XliffMissingElementException;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffReview;
import org.brarimex.foundation3.xliff.model.XliffReviewGrade;
import org.brarimex.foundation3.xliff.model.XliffReviewNote;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;
import org.brarimex.foundation3.xliff.model.XliffSegmentNote;
import org.brarimex.foundation3.xliff.splitmerge.SegmentSplitMergeType;
import org.brarimex.foundation3.xml.XmlUtils;

/**
 * Wrapper for xliffSegment
 * 
 * 
 */
public class XliffSegmentWrapper
{

	/**
	 * Separator written between note timestamps by updateNoteDatesTempAttr.
	 */
	public static final String COMMA = ",";

	/** key for editor */
	public static final String TEMP_ATTR_SPLIT_MERGE_STATUS = "splitMergeStatus";

	/** key for editor */
	public static final String TEMP_ATTRIBUTE_DIRTY_BIT = "dirtyBit";

	/** key for editor */
	public static final String TEMP_ATTRIBUTE_SEGMENT_VERIFIABLE = "segmentVerifiable";

	private static final String EMPTY_STRING = "";

	/**
	 * User-facing message for unexpected runtime failures while walking a paragraph. It is loaded
	 * once, when the class is initialized.
	 */
	private static final String XLIFF_FILE_CORRUPTED_VIEWABLE = Messages.getString( "XliffSegmentWrapper.0" );

	/**
	 * The wrapped segment. Methods dereference it without a null check.
	 */
	private XliffSegment _segment;

	/**
	 * Constructor
	 * 
	 * @param segment
	 *            the wrapped segment
	 */
	public XliffSegmentWrapper( final XliffSegment segment )
	{
		super();
		setSegment( segment );
	}

	/**
	 * A missing attribute reads as false, because Boolean.parseBoolean gives false for null and
	 * for any string other than "true" (ignoring case).
	 */
	public boolean getDirtyBitAttribute()
	{
		final String dirtyBit = getSegment().getTempAttribute( TEMP_ATTRIBUTE_DIRTY_BIT );
		return Boolean.parseBoolean( dirtyBit );
	}

	/**
	 * Collects, in paragraph order, the segments before this one, matching segments by id.
	 * Example: paragraph [a, b, c] with this segment c gives [a, b]. If the id is never found,
	 * every segment of the paragraph is returned.
	 */
	public List<XliffSegment> getSameParagraphPredecessors()
	{
		final List<XliffSegment> precedingSegments = new ArrayList<XliffSegment>();
		try
		{
			final XliffParagraph.XliffSegmentIterator it = getSegment().getParagraph().getSegmentsIterator();

			while ( it.hasNext() )
			{
				final XliffSegment nextSegment = it.next();
				if ( getSegment().getId().equals( nextSegment.getId() ) )
				{
					// Stops at the first segment whose id matches; that segment is not included.
					return precedingSegments;
				}
				precedingSegments.add( nextSegment );
			}
		}
		catch ( final XliffMissingElementException e )
		{
			// Missing XLIFF elements keep their own message, while any other runtime error below
			// gets the generic corrupted-file message. Both are rethrown as XliffFileException.
			throw new XliffFileException( e.getLocalizedMessage(), e );
		}
		catch ( final RuntimeException re )
		{
			throw new XliffFileException( XLIFF_FILE_CORRUPTED_VIEWABLE, re );
		}

		return precedingSegments;
	}

	/**
	 * Collects, in order, the segments after this one in its paragraph. Example: paragraph [a, b,
	 * c] with this segment a gives [b, c]. If the id never matches, the list stays empty. Errors
	 * are wrapped the same way as in getSameParagraphPredecessors.
	 */
	public List<XliffSegment> getSameParagraphSuccessors()
	{
		final List<XliffSegment> successingSegments = new ArrayList<XliffSegment>();
		try
		{
			final XliffParagraph.XliffSegmentIterator it = getSegment().getParagraph().getSegmentsIterator();
			boolean startAdding = false;

			while ( it.hasNext() )
			{
				final XliffSegment nextSegment = it.next();

				if ( startAdding )
				{
					successingSegments.add( nextSegment );
				}
				else
				{
					// Once set, the flag stays true, so the matching segment itself is skipped and
					// every later segment is kept.
					if ( getSegment().getId().equals( nextSegment.getId() ) )
					{
						startAdding = true;
					}
				}
			}
		}
		catch ( final XliffMissingElementException e )
		{
			throw new XliffFileException( e.getLocalizedMessage(), e );
		}
		catch ( final RuntimeException re )
		{
			throw new XliffFileException( XLIFF_FILE_CORRUPTED_VIEWABLE, re );
		}

		return successingSegments;
	}

	/**
	 * @return the segment
	 */
	public XliffSegment getSegment()
	{
		return _segment;
	}

	public String getSourceTextWithTagValues()
	{
		return getTextWithTagValues( getSegment().getSource() );
	}

	public String getTargetTextWithTagValues()
	{
		return getTextWithTagValues( getSegment().getTarget() );
	}

	/**
	 * Leveraged content may be applied only if the edit status is neither AUTO_PROPAGATED nor
	 * MODIFIED. Any other status, including null, allows it.
	 */
	public boolean isLeverageIntrusivenessAllowed()
	{
		final XliffSegmentEditStatus editStatus = getSegment().getEditStatus();
		return ( editStatus != XliffSegmentEditStatus.AUTO_PROPAGATED )
				&& ( editStatus != XliffSegmentEditStatus.MODIFIED );
	}

	/**
	 * With onlyCommentsMandatory, only a non-empty review note counts. Otherwise grades or a note
	 * is enough. Example: graded with no note is missing when the flag is true and not missing
	 * when it is false.
	 */
	public boolean isRatingMissing( final boolean onlyCommentsMandatory )
	{
		boolean ratingMissing;
		if ( onlyCommentsMandatory )
		{
			ratingMissing = !isSegmentReviewCommented();
		}
		else
		{
			ratingMissing = !isSegmentReviewGraded() && !isSegmentReviewCommented();
		}
		return ratingMissing;
	}

	/**
	 * True only when a review exists and has a note whose text is non-null and non-empty.
	 */
	public boolean isSegmentReviewCommented()
	{
		boolean result = false;
		final XliffReview segmentReview = getSegment().getSegmentReview();
		if ( segmentReview != null )
		{
			final XliffReviewNote note = segmentReview.getNote();
			if ( note != null )
			{
				result = isNotEmpty( note.getNote() );
			}
		}
		return result;
	}

	public boolean isSegmentReviewGraded()
	{
		boolean result = false;
		final XliffReview segmentReview = getSegment().getSegmentReview();
		if ( segmentReview != null )
		{
			final List<XliffReviewGrade> grades = segmentReview.getGrades();
			// A null or empty grade list counts as ungraded.
			if ( grades != null && !grades.isEmpty() )
			{
				result = true;
			}
		}
		return result;
	}

	public void setDirtyBitAttribute( final boolean dirtyBit )
	{
		// Stored as "true" or "false" so that getDirtyBitAttribute can parse it back.
		getSegment().setTempAttribute( TEMP_ATTRIBUTE_DIRTY_BIT, String.valueOf( dirtyBit ) );
	}

	/**
	 * Joins the timestamps of all notes, as epoch milliseconds, with commas and writes them to the
	 * named temp attribute. Example: notes at 1000 and 2500 ms give "1000,2500". When the name is
	 * null or there are no notes, nothing is written and any earlier value stays. Each note must
	 * have a timestamp, since getTime is called on it directly.
	 */
	public boolean updateNoteDatesTempAttr( final String tempAttrName )
	{
		/* stores the note timestamps and returns true if the segment has notes */
		boolean segmentChanged = false;
		if ( tempAttrName != null )
		{

			StringBuilder builder = new StringBuilder();
			final List<XliffSegmentNote> notes = getSegment().getSegmentNotes();
			final Iterator<XliffSegmentNote> iterator = notes.iterator();

			while ( iterator.hasNext() )
			{
				final XliffSegmentNote note = iterator.next();
				final Date date = note.getTimestamp();
				final long time = date.getTime();
				builder.append( Long.toString( time ) );
				// A comma goes only between entries, never after the last one.
				if ( iterator.hasNext() )
				{
					builder.append( COMMA );
				}
			}
			if ( notes.isEmpty() == false )
			{
				segmentChanged = true;
				getSegment().setTempAttribute( tempAttrName, builder.toString() );
			}

		}
		return segmentChanged;
	}

	/**
	 * Stores whether the segment is unlocked, as "true" or "false". Returns true only when the
	 * attribute was absent or held the other value, so a repeated call with no lock change returns
	 * false.
	 */
	public boolean updateSegmentVerifiableTempAttr()
	{
		boolean segmentChanged = false;
		final String newSegmentIsVerifiable = Boolean.toString( isSegmentVerifiable( getSegment() ) );
		final String oldSegmentIsVerifiable = getSegment().getTempAttribute(
				TEMP_ATTRIBUTE_SEGMENT_VERIFIABLE );
		if ( oldSegmentIsVerifiable == null || !oldSegmentIsVerifiable.equals( newSegmentIsVerifiable ) )
		{
			getSegment().setTempAttribute( TEMP_ATTRIBUTE_SEGMENT_VERIFIABLE, newSegmentIsVerifiable );
			segmentChanged = true;
		}
		return segmentChanged;
	}

	/**
	 * Update split merge temp attribute segment under which is updated actual splitmerge type .
	 * 
	 * @return true, if temp attribute is updated
	 */
	public boolean updateSplitMergeTempAttribute()
	{
		boolean tempAttributeChanged = false;
		final SegmentSplitMergeType splitMergeType = getSplitMergeSegInfo();
		final String currentStatus = getSegment().getTempAttribute( TEMP_ATTR_SPLIT_MERGE_STATUS );
		final String newStatus = provideNewSplitMergeStatusType( splitMergeType );
		// A missing split/merge type is stored as the empty string. An absent attribute is
		// therefore written once and reported unchanged on later calls.
		if ( currentStatus == null || !currentStatus.equals( newStatus ) )
		{
			tempAttributeChanged = true;
			getSegment().setTempAttribute( TEMP_ATTR_SPLIT_MERGE_STATUS, newStatus );
		}
		return tempAttributeChanged;
	}

	/**
	 * Returns the first split merge type found in the segment revisions, or null if none has one.
	 */
	private SegmentSplitMergeType getLastSplitMergeSegInfoFromRevisions()
	{
		SegmentSplitMergeType splitMergeType = null;
		final List<XliffAltTranslation> allSegmentRevision = getSegment().getAllSegmentRevision();
		// Revisions are checked in the order getAllSegmentRevision returns them. An empty list
		// gives null.
		for ( final XliffAltTranslation xliffAltTranslation : allSegmentRevision )
		{
			splitMergeType = xliffAltTranslation.getSplitMergeType();
			if ( splitMergeType != null )
			{
				break;
			}
		}
		return splitMergeType;
	}

	/**
	 * The source content's own split/merge type takes precedence; revisions are consulted only
	 * when it is null.
	 */
	private SegmentSplitMergeType getSplitMergeSegInfo()
	{
		final SegmentSplitMergeType splitMergeType = getSegment().getSource().getSplitMergeType();
		return splitMergeType == null ? getLastSplitMergeSegInfoFromRevisions() : splitMergeType;
	}
	
	/**
	 * Builds the text of the content, with the decoded contents of tags in place of the tags.
	 */
	private String getTextWithTagValues( final AbstractXliffContent xliffContent )
	{
		final StringBuilder builder = new StringBuilder();
		// Null content gives an empty string.
		if ( xliffContent != null )
		{
			final AbstractXliffContent.TextHolderIterator it = xliffContent.getTextHolderIterator();
			while ( it.hasNext() )
			{
				final TextHolder textHolder = it.next();
				// A tag contributes only its inner content, XML-entity-decoded, and a tag without
				// content adds nothing. Plain text holders are appended as they are, without
				// decoding.
				if ( textHolder instanceof TypedPlaceable )
				{
					final TypedPlaceable placeable = (TypedPlaceable) textHolder;

					final PlaceableContentBuilder.PlaceableContent tagContent = placeable.getContent();
					if ( tagContent != null )
					{
						final ListIterator<TextHolder> contentIterator = tagContent.contentIterator();
						while ( contentIterator.hasNext() )
						{
							final TextHolder tagContentHolder = contentIterator.next();
							builder.append( XmlUtils.decodeXmlEntities( tagContentHolder.getText() ) );
						}
					}
				}
				else
				{
					builder.append( textHolder.getText() );
				}
			}
		}
		return builder.toString();
	}
	
	private boolean isNotEmpty( final String string )
	{
		return string != null && !string.isEmpty();
	}
	
	/**
	 * Method checks is segment verifiable or not.
	 * Segment isn't verifiable if it is locked.
	 */
	private boolean isSegmentVerifiable( final XliffSegment segment )
	{
		return !segment.isLocked();
	}
	
	private String provideNewSplitMergeStatusType( final SegmentSplitMergeType splitMergeType )
	{
		// A null type becomes the empty string, so updateSplitMergeTempAttribute always stores a
		// string.
		String newStatus = EMPTY_STRING;
		if ( splitMergeType != null )
		{
			newStatus = splitMergeType.getType();
		}
		return newStatus;
	}
	
	/**
	 * @param segment
	 *            the segment to set
	 */
	private void setSegment( final XliffSegment segment )
	{
		_segment = segment;
	}


	
}
