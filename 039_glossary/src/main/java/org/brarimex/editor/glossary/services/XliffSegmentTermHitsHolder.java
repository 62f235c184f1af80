/*
 * Pairs an XLIFF segment with its term hits. The hit list is copied at construction and again on
 * each get, so callers cannot change the held list, though the hit objects themselves are shared.
 */
package org.brarimex.editor.glossary.services;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.glossary.SegmentTermHit;

public class XliffSegmentTermHitsHolder {

	private final List<SegmentTermHit> _segmentTermHits;

	private final XliffSegment _xliffSegment;

	public XliffSegmentTermHitsHolder(XliffSegment xliffSegment, List<SegmentTermHit> segmentTermHits) {
		_xliffSegment = xliffSegment;
		_segmentTermHits = new ArrayList<>(segmentTermHits);
	}

	public List<SegmentTermHit> getSegmentTermHits() {
		return new ArrayList<>(getSegmentTermHitsInternal());
	}

	public XliffSegment getXliffSegment() {
		return _xliffSegment;
	}

	private List<SegmentTermHit> getSegmentTermHitsInternal() {
		return _segmentTermHits;
	}

}
