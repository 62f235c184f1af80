/*
 * Sorts segment term hits in place by ascending range offset, either for one list or for the list
 * inside each holder; null or empty input is left untouched.
 */
package org.brarimex.editor.glossary.services.impl;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.brarimex.editor.glossary.services.XliffSegmentTermHitsHolder;
import org.brarimex.tm3.api.glossary.SegmentTermHit;

public class SegmentTermHitsSorter {

	public void sortHoldersSegmentsTermHits(List<XliffSegmentTermHitsHolder> segmentsWithHits) {
		if (segmentsWithHits != null && !segmentsWithHits.isEmpty()) {
			for (XliffSegmentTermHitsHolder termHitHolder : segmentsWithHits) {
				sortSegmentTermHitsInternal(termHitHolder.getSegmentTermHits());
			}
		}
	}

	public void sortSegmentTermHits(List<SegmentTermHit> segmentTermHits) {
		if (segmentTermHits != null && !segmentTermHits.isEmpty()) {
			sortSegmentTermHitsInternal(segmentTermHits);
		}
	}

	private void sortSegmentTermHitsInternal(List<SegmentTermHit> segmentTermHits) {
		Collections.sort(segmentTermHits, new Comparator<SegmentTermHit>() {
			@Override
			public int compare(SegmentTermHit o1, SegmentTermHit o2) {
				// Subtraction orders by offset, so offsets 12 and 4 give 8 and put the second hit
				// first; Collections.sort is stable, so equal offsets keep their order.
				return o1.getRange().getOffset() - o2.getRange().getOffset();
			}
		});
	}

}
