/*
 * Highlights matches through a single shared instance that delegates the search within a segment
 * to FindOperator. On a match, it records the offset, length and scope in the segment's
 * findReplaceRange temporary attribute. It also flags the segment and paragraph as modified and
 * rebuilds that segment's plain-index entry. Repeated highlight steps over the same match do not
 * grow the attribute, because an identical range entry is appended only once.
 */
package org.brarimex.editor.xliff.findreplace.impl;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.index.services.PlainIndex;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.filter.IndexContentCreator;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.IteratableProcessorConfig;
import org.brarimex.editor.xliff.services.findreplace.FindReplaceException;
import org.brarimex.editor.xliff.services.findreplace.FindReplaceResult;
import org.brarimex.editor.xliff.services.findreplace.IteratableProcessorResult;
import org.brarimex.editor.xliff.services.findreplace.SegmentOperator;
import org.brarimex.editor.xliff.services.findreplace.SegmentOperatorParameter;
import org.brarimex.editor.xliff.services.findreplace.SegmentOperatorResult;
import org.brarimex.editor.xliff.standalone.SegmentCursorPosition;
import org.brarimex.editor.xliff.standalone.SegmentScopeType;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public class HighlightOperator implements SegmentOperator {

	/**
	 * Ends each range entry and anchors the duplicate check.
	 */
	private static final String FIND_REPLACE_RANGE_SPLITTER = ";";

	private static HighlightOperator instance = null;

	/**
	 * Creates the shared instance on the first call and returns it afterwards.
	 */
	public static HighlightOperator getInstance() {
		if (instance == null) {

			instance = new HighlightOperator();
		}

		return instance;
	}

	private HighlightOperator() {
	}


	/**
	 * The parameter type is checked before anything runs, so any other type aborts with an
	 * exception and leaves the segment untouched; the result object is shared with FindOperator,
	 * which fills in the match and position read below.
	 */
	@Override
	public SegmentOperatorResult operate(DocumentSegmentHolder docSegmentHolder, 
			SegmentCursorPosition segmentStartPosition,
			IteratableProcessorConfig taskConfig,
			SegmentOperatorParameter taskParameter,
			SegmentCursorPosition barrier, IteratableProcessorResult taskResult)
			throws FindReplaceException {

		if (!(taskParameter instanceof HighlightAlParameter)) {
			throw new FindReplaceException(
					"Uncompatible parameter type", false);
		}

		FindReplaceResult result = (FindReplaceResult) taskResult;

		HighlightAlParameter par = (HighlightAlParameter) taskParameter;

		SegmentOperatorResult ret = FindOperator.getInstance().operate(
				docSegmentHolder, segmentStartPosition, taskConfig, par,
				barrier, taskResult);

		
		if (result.getFoundMatch() != null) {

			addTempAttributes(docSegmentHolder.getSegment(), result);
			ret.setSegmentModified(true);
			ret.setParagraphModified(true);
			updateSegmentContent(taskConfig, docSegmentHolder);
		}

		return ret;
	}

	// Appends the match as "offset,length:isTarget;" to the segment's range attribute, skipping duplicates.
	private void addTempAttributes(XliffSegment segment, FindReplaceResult result) {
				
		String tempAttributeString = segment
				.getTempAttribute("findReplaceRange");

		StringBuilder builder = null;
		if (StringUtils.isNotEmpty(tempAttributeString)) {

			builder = new StringBuilder(tempAttributeString);
		} else {

			builder = new StringBuilder();
		}

		// For a match of "cat" at offset 4 in the target, the entry is "4,3:true;"; a match in the
		// source gives false after the colon.
		int startPosition = result.getPosition().getPosition();
		int length = result.getFoundMatch() != null ? result.getFoundMatch()
				.length() : 0;
		boolean inTargetScope = result.getPosition().getScope() == SegmentScopeType.TARGET;

		String newRange = startPosition + "," + length
				+ ":" + inTargetScope + 
				FIND_REPLACE_RANGE_SPLITTER;

		// Whole-entry check: ranges are compared with a leading splitter, so "2,5:true;" is not
		// taken as already present inside an existing "12,5:true;".
		int isThere = (FIND_REPLACE_RANGE_SPLITTER + builder)
				.indexOf(FIND_REPLACE_RANGE_SPLITTER + newRange);
		if (isThere == -1) {

			builder.append(newRange);
		}

		segment.setTempAttribute(
				"findReplaceRange", builder.toString());
	}
	
	/**
	 * Requires the config's holder to be an XliffDocumentHolderExtended. The segment's index
	 * content is recreated with the holder's autopropagator and history option, then passed to
	 * plainIndex.update for the segment's document ordinal.
	 */
	private void updateSegmentContent(IteratableProcessorConfig taskConfig, 
			DocumentSegmentHolder docSegmentHolder) {
		
		XliffDocumentHolderExtended holder = (XliffDocumentHolderExtended) taskConfig
				.getHolder();
		
		PlainIndex plainIndex = holder.getPlainIndex();
		SegmentContent replacedContent = IndexContentCreator.getInstance()
				.createContent(docSegmentHolder.getSegment(), holder.getAutopropagator(), taskConfig.getHolder().getSegmentHistoryOption());
		plainIndex.update(docSegmentHolder.getDocumentOrdinal(),
				replacedContent);
	}
}
