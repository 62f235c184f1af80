/*
 * Index filter that selects uncommitted segments with a leveraged edit status and an in-context
 * match target state qualifier.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;

public class InContextMatchFilter extends SegmentStateQualifierFilters {
	/**
	 * The enum is mapped to its int once at class load, matching the int form that segment content
	 * returns for the qualifier.
	 */
	protected static final int MATCH_STATUS_IN_CONTEXT_MATCH = IndexContentCreator.getInstance()
			.xliffTargetStateQualifier2Int(XliffTargetStateQualifierEnum.IN_CONTEXT_MATCH);

	@Override
	public boolean filter(SegmentContent segmentContent, SegmentFiltersProjectConfigurationItem config,
			SegmentFiltersProjectConfig filterConfig) {
		// LEVERAGED_STATUS comes from SegmentStateQualifierFilters; committed segments are
		// rejected even when both status checks match.
		return segmentContent.getEditStatus() == LEVERAGED_STATUS
				&& segmentContent.getTargetStateQualifier() == MATCH_STATUS_IN_CONTEXT_MATCH
				&& !segmentContent.isCommited();
	}
}
