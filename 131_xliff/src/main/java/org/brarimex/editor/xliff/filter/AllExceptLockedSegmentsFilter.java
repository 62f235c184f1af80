/*
 * Reads only the locked flag of each segment and passes the segments that are not locked, ignoring
 * both configuration arguments.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.AbstractIndexFilter;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentField;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;

/**
 * The complement of LockedSegmentsFilter: keeps unlocked segments. The locked flag is stored in
 * COMBINED_INT_2.
 */
public class AllExceptLockedSegmentsFilter extends AbstractIndexFilter {

	/**
	 * Requests just COMBINED_INT_2, the field holding the locked flag, so the index has to supply
	 * nothing else for this filter.
	 */
	@Override
	public SegmentField[] getRequiredFields() {
		return new SegmentField[] { SegmentField.COMBINED_INT_2 };
	}

	@Override
	public boolean filter(SegmentContent segmentContent, SegmentFiltersProjectConfigurationItem configItem,
			SegmentFiltersProjectConfig filterConfig) {
		return !segmentContent.isLocked();
	}
}
