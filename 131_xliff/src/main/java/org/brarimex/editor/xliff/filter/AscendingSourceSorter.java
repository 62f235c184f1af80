/*
 * Index sorter that orders segments by the natural ascending order of their source values, and
 * tells the index that only the SOURCE field must be loaded for it.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.IndexSorter;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentField;

public class AscendingSourceSorter implements IndexSorter {

	@Override
	public int compare(final SegmentContent segmentContent1, final SegmentContent segmentContent2) {
		return segmentContent1.getSource().compareTo(segmentContent2.getSource());
	}

	@Override
	public SegmentField[] getRequiredFields() {
		return new SegmentField[] { SegmentField.SOURCE };
	}
}
