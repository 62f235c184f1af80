// Stand-in for the maker's foundation library (XLIFF split/merge): how a segment came about by splitting
// or merging, as stored in its tx:split-merge attribute.
package org.brarimex.foundation3.xliff.splitmerge;

public enum SegmentSplitMergeType {
	SPLIT("split"), MERGE("merge"), MERGE_PARAGRAPH("merge-paragraph");

	private final String _type;

	SegmentSplitMergeType(String type) {
		_type = type;
	}

	public String getType() {
		return _type;
	}
}
