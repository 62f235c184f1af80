/*
 * Index filter that keeps only the first occurrence among duplicate segments, reading both
 * COMBINED_INT_1 and COMBINED_INT_2.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.AbstractIndexFilter;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentField;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;

public class FirstDuplicatesFilter extends AbstractIndexFilter {
	@Override
	public SegmentField[] getRequiredFields() {
		return new SegmentField[] { SegmentField.COMBINED_INT_1, SegmentField.COMBINED_INT_2 };
	}

	@Override
	public boolean filter(SegmentContent segmentContent, SegmentFiltersProjectConfigurationItem config,
			SegmentFiltersProjectConfig filterConfig) {
		// A segment that is not a duplicate yields false without isFirstDuplicate being asked; a
		// duplicate passes only if it is the first one.
		return segmentContent.isDuplicate() ? segmentContent.isFirstDuplicate() : false;
	}
}
