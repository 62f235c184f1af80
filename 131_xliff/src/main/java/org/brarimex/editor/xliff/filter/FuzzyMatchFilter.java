/*
 * Index filter that selects uncommitted segments with a leveraged edit status whose target state
 * qualifier is fuzzy match.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;

public class FuzzyMatchFilter extends SegmentStateQualifierFilters {
	/**
	 * Resolved once at class load through the IndexContentCreator singleton, so each filter call
	 * compares plain ints.
	 */
	protected static final int QUALIFIER_STATUS = IndexContentCreator.getInstance()
			.xliffTargetStateQualifier2Int(XliffTargetStateQualifierEnum.FUZZY_MATCH);

	@Override
	public boolean filter(SegmentContent segmentContent, SegmentFiltersProjectConfigurationItem config,
			SegmentFiltersProjectConfig filterConfig) {
		// All three conditions must hold, so a committed fuzzy match is excluded.
		return segmentContent.getEditStatus() == LEVERAGED_STATUS
				&& segmentContent.getTargetStateQualifier() == QUALIFIER_STATUS && !segmentContent.isCommited();
	}
}
