/*
 * Turns translation memory concordance search results into a list of nested maps, one per segment,
 * for a table view. Each segment map holds "primaryData", "attributes", "matches", "source" and
 * "target". The primary data, attributes and content come from the inherited provide methods. The
 * score is always "-" and the matched ranges come from the segment's concordance match.
 */
package org.brarimex.editor.transform.commons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.transform.services.TmTableTransformConfiguration;
import org.brarimex.foundation3.xliff.differences.Range;
import org.brarimex.tm3.api.ConcordanceMatch;
import org.brarimex.tm3.api.XliffTmSegment;

public class TmTableConcordanceTransformCommon extends TmTableTransformMutualData {

	/**
	 * Segments are numbered from 1 in list order: three segments get indices 1, 2 and 3.
	 */
	public List<Object> transformTmConcordanceData(List<XliffTmSegment> tmSegments,
			TmTableTransformConfiguration configuration) {
		List<Object> segmentsData = new ArrayList<Object>();
		int segmentIndex = 1;
		for (XliffTmSegment tmSegment : tmSegments) {
			segmentsData.add(getTmConcordanceSegmentData(tmSegment, configuration, segmentIndex));
			segmentIndex++;
		}
		return segmentsData;
	}

	/**
	 * A null range list leaves its key out, so both lists null give an empty map.
	 */
	private Map<String, Object> addMatches(List<Range> sourceMatches, List<Range> targetMatches) {
		Map<String, Object> matchesData = new HashMap<String, Object>();
		List<Object> sourceRanges;
		if (sourceMatches != null) {
			sourceRanges = getRangeData(sourceMatches);
			matchesData.put("sourceMatch", sourceRanges);
		}
		if (targetMatches != null) {
			List<Object> targetRanges = getRangeData(targetMatches);
			matchesData.put("targetMatch", targetRanges);
		}
		return matchesData;
	}

	private void addScoreAndSecondaryTmInfo(XliffTmSegment tmSegment, Map<String, Object> primaryTmData) {
		// Always the placeholder "-", never a number.
		primaryTmData.put("score", "-");
		boolean isSecondaryTm = isSecondaryTm(tmSegment);
		primaryTmData.put("secondaryTm", isSecondaryTm);
	}

	/**
	 * Returns null when the segment has no concordance match, and "matches" then holds null.
	 */
	private Map<String, Object> addTmConcordanceMatch(XliffTmSegment tmSegment) {
		ConcordanceMatch concordanceMatch = tmSegment.getConcordanceMatch();
		Map<String, Object> matches = null;
		if (concordanceMatch != null) {
			List<Range> sourceRanges = concordanceMatch.getSourceRanges();
			List<Range> targetRanges = concordanceMatch.getTargetRanges();
			matches = addMatches(sourceRanges, targetRanges);
		}
		return matches;
	}

	private Map<String, Object> getConcordancePrimaryTmData(XliffTmSegment tmSegment,
			TmTableTransformConfiguration configuration, int segmentIndex) {
		Map<String, Object> primaryTmData = providePrimaryTmData(tmSegment, configuration, segmentIndex);
		addScoreAndSecondaryTmInfo(tmSegment, primaryTmData);

		Map<String, Object> tmData = new HashMap<String, Object>();
		tmData.put("primaryData", primaryTmData);
		return tmData;
	}

	private Map<String, Object> getTmConcordanceSegmentData(XliffTmSegment tmSegment,
			TmTableTransformConfiguration configuration, int segmentIndex) {
		Map<String, Object> collectedTmSegmentData = getConcordancePrimaryTmData(tmSegment, configuration, segmentIndex);

		Map<String, Object> tmAttributesData = provideTmAttributesData(tmSegment, configuration);
		collectedTmSegmentData.put("attributes", tmAttributesData);

		Map<String, Object> tmConcordanceMatchData = addTmConcordanceMatch(tmSegment);
		collectedTmSegmentData.put("matches", tmConcordanceMatchData);

		List<Object> sourceContent = provideSourceContent(tmSegment.getSource());
		// Target content is built from both the source and the target of the segment.
		List<Object> targetContent = provideTargetContent(tmSegment.getSource(), tmSegment.getTarget());
		collectedTmSegmentData.put("source", sourceContent);
		collectedTmSegmentData.put("target", targetContent);

		return collectedTmSegmentData;
	}
}
