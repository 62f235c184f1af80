/*
 * Splits or merges one XLIFF segment of a held document and records the change. Both public
 * operations fetch the segment by its ordinal and let the segment itself do the split or merge.
 * They pass a callback that runs a segment simplifier over the resulting segments and whitespaces.
 * Each then hands the before and after segments to the revision creator, stamps the split/merge
 * type, refreshes a temporary split/merge attribute through the wrapper, and updates the altered
 * paragraphs. Failures reach callers as SegmentSplitMergerException, carrying either the
 * underlying message or a localized generic one.
 */
package org.brarimex.editor.xliff.segment.splitmerge;

import java.util.ArrayList;

import org.apache.commons.configuration.Configuration;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.BlProjectException;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.xliff.project.config.SegmentationConfigurationItem;
import org.brarimex.editor.xliff.project.config.SegmentationConfigurationPreparator;
import org.brarimex.editor.xliff.segment.revision.SplitMergeRevisionCreator;
import org.brarimex.editor.xliff.services.TranslatableContentItem;
import org.brarimex.editor.xliff.services.TranslatableContentItemConverter;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.standalone.XliffSegmentWrapper;
import org.brarimex.editor.xliff.taghandler.TagHandler;
import org.brarimex.editor.xliff.taghandler.TagHandlerResult;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.foundation3.xliff.splitmerge.AlteredParagraphs;
import org.brarimex.foundation3.xliff.splitmerge.SegmentSplitMergeType;
import org.brarimex.foundation3.xliff.splitmerge.SimplifierCallback;
import org.brarimex.foundation3.xliff.splitmerge.SplitMergeException;
import org.brarimex.foundation3.xliff.splitmerge.SplitPosition;
import org.brarimex.tm3.segmenter.SegmentSimplifierStrategy;
import org.brarimex.tm3.segmenter.SegmenterFactory;
import org.brarimex.tm3.segmenter.splitmerge.SegmentSimplifierSplitMerge;

public class SegmentSplitMerger {

	/**
	 * Localized generic message shown when a merge fails with an unexpected runtime error; the key
	 * is resolved once, when the class loads.
	 */
	private static final String ERROR_OCCURRED_WHILE_MERGING_SEGMENTS_VIEWABLE = Messages
			.getString("SegmentSplitMerger.0"); //$NON-NLS-1$

	/**
	 * Localized generic message shown when a split fails with an unexpected runtime error.
	 */
	private static final String ERROR_OCCURRED_WHILE_SPLITTING_SEGMENT_VIEWABLE = Messages
			.getString("SegmentSplitMerger.1"); //$NON-NLS-1$

	/**
	 * Turns the project's segmentation settings into the segmenter configuration used for merging;
	 * one instance serves every merge made through this object.
	 */
	private final SegmentationConfigurationPreparator _segmentationPreparator;
	/**
	 * Shared by merge and split to record the before and after state of the segment.
	 */
	private final SplitMergeRevisionCreator _splitMergeRevisionCreator = new SplitMergeRevisionCreator();

	public SegmentSplitMerger() {
		_segmentationPreparator = new SegmentationConfigurationPreparator();
	}

	/**
	 * Merges the segment at documentOrdinal using the project's segmentation rules for its source
	 * language, and returns the paragraphs the merge changed. The merge counts as crossing
	 * paragraphs when the result reports a second paragraph, which selects MERGE_PARAGRAPH instead
	 * of MERGE. The revision is created before the seg-info attributes are rewritten.
	 */
	public AlteredParagraphs merge(XliffDocumentHolder holder, int documentOrdinal)
			throws SegmentSplitMergerException {
		XliffSegment segmentBeforeMerge = holder.getDocument().getSegment(documentOrdinal);
		XliffSegment mergedSegment = holder.getDocument().getSegment(documentOrdinal);
		AlteredParagraphs alteredParagraphs = mergeSegment(holder, mergedSegment);
		boolean mergeAcrossParagraph = alteredParagraphs.getSecondParagraph() != null;
		boolean splitOperation = false;
		getSplitMergeRevisionCreator().createRevision(segmentBeforeMerge, mergedSegment, splitOperation);
		updateMergeSegInfoAttributes(mergedSegment, mergeAcrossParagraph);
		new XliffSegmentWrapper(mergedSegment).updateSplitMergeTempAttribute();
		// Merge updates the whole altered-paragraph result, while split updates only its first
		// paragraph.
		alteredParagraphs.update();
		return alteredParagraphs;
	}

	/**
	 * Splits the segment at documentOrdinal at the position built from numberOfTags and
	 * numberOfCharacters, then repairs the target tags against the new source;
	 * allowDuplicatePhTags is passed through to that repair.
	 */
	public AlteredParagraphs split(XliffDocumentHolder holder, int documentOrdinal, int numberOfTags,
			int numberOfCharacters, boolean allowDuplicatePhTags) throws SegmentSplitMergerException {
		XliffSegment segmentBeforeSplit = holder.getDocument().getSegment(documentOrdinal);
		XliffSegment splittingSegment = holder.getDocument().getSegment(documentOrdinal);
		AlteredParagraphs alteredParagraphs = splitSegment(splittingSegment, numberOfTags, numberOfCharacters);
		// Tag repair runs before createRevision, so the recorded revision already holds the
		// repaired target.
		fixTargetTags(splittingSegment, allowDuplicatePhTags);
		boolean splitOperation = true;
		getSplitMergeRevisionCreator().createRevision(segmentBeforeSplit, splittingSegment, splitOperation);
		splittingSegment.getSource().updateSplitMergeType(SegmentSplitMergeType.SPLIT);
		new XliffSegmentWrapper(splittingSegment).updateSplitMergeTempAttribute();
		alteredParagraphs.getFirstParagraph().update();
		return alteredParagraphs;

	}

	/**
	 * Rebuilds the target from its content items, checked against the source tags with error
	 * fixing switched on. The target is replaced only when the tag handler reports that it fixed
	 * errors, and a segment without a target is skipped.
	 */
	private void fixTargetTags(XliffSegment segment, boolean allowDuplicatePhTags) {
		if (segment.getTarget() != null) {
			TranslatableContentItem[] items = new TranslatableContentItemConverter().convert(segment.getTarget());
			boolean fixErrors = true;
			TagHandlerResult tagHandlerResult = new TagHandler().createTranslatableContent(items, segment.getSource(),
					fixErrors, allowDuplicatePhTags);
			if (tagHandlerResult.isFixedTagErrors()) {
				segment.updateTarget(tagHandlerResult.getCreatedContent());
			}
		}
	}

	private SegmentationConfigurationPreparator getSegmentationPreparator() {
		return _segmentationPreparator;
	}

	private SplitMergeRevisionCreator getSplitMergeRevisionCreator() {
		return _splitMergeRevisionCreator;
	}

	/**
	 * Loads the segmenter configuration from the project, gets the matching simplifier from
	 * SegmenterFactory, and gives XliffSegment.merge a callback that simplifies the merged
	 * segments and whitespaces.
	 */
	private AlteredParagraphs mergeSegment(XliffDocumentHolder holder, XliffSegment segment)
			throws SegmentSplitMergerException {
		Configuration segmenterConfiguration = provideSegmenterConfiguration(holder);
		SegmentSimplifierStrategy simplifier = new SegmenterFactory().getSegmentSimplifier(segmenterConfiguration);
		try {
			return segment
					.merge(simplifiedSegments -> simplifier.simplifySegments(simplifiedSegments.getSegmentsAndWhitespaces()));
		} catch (UnsupportedOperationException | SplitMergeException e) {
			throw new SegmentSplitMergerException(e.getMessage(), e);
		} catch (RuntimeException e) {
			throw new SegmentSplitMergerException(ERROR_OCCURRED_WHILE_MERGING_SEGMENTS_VIEWABLE,
					e);
		}
	}

	/**
	 * Reads the project's SegmentationConfigurationItem and source language and lets the
	 * preparator turn them into a segmenter Configuration.
	 */
	private Configuration provideSegmenterConfiguration(XliffDocumentHolder xliffDocument)
			throws BlProjectException, ControllerServiceException {
		BlProject blProject = xliffDocument.getBlProject();
		SegmentationConfigurationItem segmentationItem = blProject.getMlProject()
				.getProjectConfigurationItem(SegmentationConfigurationItem.class);
		Locale sourceLanguage = blProject.getSourceLanguage();
		return getSegmentationPreparator().createSegmenterConfiguration(segmentationItem, sourceLanguage);
	}

	/**
	 * Builds a SegmentSimplifierSplitMerge directly rather than going through the factory; its
	 * callback has the same shape as the one on the merge path.
	 */
	private AlteredParagraphs splitSegment(XliffSegment splittingSegment, int numberOfTags, int numberOfCharacters)
			throws SegmentSplitMergerException {
		SplitPosition splitPositionConfig = new SplitPosition(numberOfTags, numberOfCharacters);
		Configuration segmenterConfiguration = null;

		SegmentSimplifierStrategy simplifier = new SegmentSimplifierSplitMerge(segmenterConfiguration);
		SimplifierCallback simplifierCallback = simplifiedSegments -> simplifier.simplifySegments(simplifiedSegments.getSegmentsAndWhitespaces());
		try {
			return splittingSegment.split(splitPositionConfig, simplifierCallback);

		} catch (RuntimeException e) {
			throw new SegmentSplitMergerException(ERROR_OCCURRED_WHILE_SPLITTING_SEGMENT_VIEWABLE, e);
		} catch (SplitMergeException e) {
			throw new SegmentSplitMergerException(e.getMessage(), e);
		}
	}

	/**
	 * Marks the source and target as MERGE_PARAGRAPH or MERGE; for example, true marks both with
	 * MERGE_PARAGRAPH. On the target it also clears the replacements and removes the actionid,
	 * profileid and profileName seg-info attributes. A missing target leaves only the source
	 * marked.
	 */
	private void updateMergeSegInfoAttributes(XliffSegment mergedSegment, boolean mergeAcrossParagraph) {
		SegmentSplitMergeType splitMergeType = mergeAcrossParagraph ? SegmentSplitMergeType.MERGE_PARAGRAPH
				: SegmentSplitMergeType.MERGE;
		mergedSegment.getSource().updateSplitMergeType(splitMergeType);
		XliffTarget mergedTarget = mergedSegment.getTarget();
		if (mergedTarget != null) {
			mergedTarget.updateSplitMergeType(splitMergeType);
			mergedTarget.updateReplacement(new ArrayList<>());
			mergedTarget.getSegInfo().removeSegInfoAttribute("actionid"); //$NON-NLS-1$
			mergedTarget.getSegInfo().removeSegInfoAttribute("profileid"); //$NON-NLS-1$
			mergedTarget.getSegInfo().removeSegInfoAttribute("profileName"); //$NON-NLS-1$
		}
	}

}
