/*
 * Groups a flat list of segment term hits into one holder per segment, keeping each segment's hits
 * in input order. Segments are HashMap keys, so grouping follows XliffSegment equality and
 * hashing, and the order of holders follows map iteration rather than input order. Null or empty
 * input yields an empty list, and the private constructor limits use to the static methods.
 */
package org.brarimex.editor.glossary.services.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.glossary.services.XliffSegmentTermHitsHolder;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.glossary.SegmentTermHit;

public class SegmentHitsReorganizer {
	private SegmentHitsReorganizer() {
		throw new IllegalStateException("Utility class");
	}
	
	public static List<XliffSegmentTermHitsHolder> groupHitsBySegment(List<SegmentTermHit> allTermHits) {
		Map<XliffSegment, List<SegmentTermHit>> segmentsWithHits = new HashMap<>();
		if (CollectionUtils.isNotEmpty(allTermHits)) {
			for (SegmentTermHit segmentTermHit : allTermHits) {
				XliffSegment newSegment = segmentTermHit.getSegment();

				// Hits h1(s1), h2(s2), h3(s1) give s1 -> [h1, h3] and s2 -> [h2]; the list for a
				// segment is created on its first hit.
				List<SegmentTermHit> currentTermHits = segmentsWithHits.computeIfAbsent(newSegment,
						k -> new ArrayList<>());
				currentTermHits.add(segmentTermHit);
			}
		}

		return convert(segmentsWithHits);
	}

	private static List<XliffSegmentTermHitsHolder> convert(
			Map<XliffSegment, List<SegmentTermHit>> segmentsWithHits) {

		List<XliffSegmentTermHitsHolder> holders = new ArrayList<>();

		for (Map.Entry<XliffSegment, List<SegmentTermHit>> termEntry : segmentsWithHits.entrySet()) {

			XliffSegmentTermHitsHolder holder = new XliffSegmentTermHitsHolder(termEntry.getKey(), termEntry.getValue());
			holders.add(holder);
		}

		return holders;
	}

}
