/*
 * Index sorter that orders segments by descending source value by swapping the operands of the
 * natural comparison, and needs only the SOURCE field loaded from the index.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.IndexSorter;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentField;

public class DescendingSourceSorter implements IndexSorter {

	@Override
	public int compare(final SegmentContent segmentContent1, final SegmentContent segmentContent2) {
		return segmentContent2.getSource().compareTo(segmentContent1.getSource());
	}

	@Override
	public SegmentField[] getRequiredFields() {
		return new SegmentField[] { SegmentField.SOURCE };
	}
}
