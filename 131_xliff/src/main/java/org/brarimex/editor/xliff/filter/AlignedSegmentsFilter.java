/*
 * Compares each indexed segment's integer edit status and target state qualifier with constants,
 * and checks its commit flag, to pick aligned segments that are still open for work.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;

/**
 * Keeps segments that are untouched (status 0) or leveraged, whose target comes from alignment and
 * which are not committed yet.
 */
public class AlignedSegmentsFilter extends SegmentStateQualifierFilters {

	/**
	 * Resolved once at class load through the index content creator, so the test compares the
	 * integer code stored in the index rather than the enum itself.
	 */
	protected static final int ALIGNED_QUALIFIER = IndexContentCreator.getInstance()
			.xliffTargetStateQualifier2Int(XliffTargetStateQualifierEnum.ALIGNED);

	@Override
	public boolean filter(SegmentContent segmentContent, SegmentFiltersProjectConfigurationItem configItem,
			SegmentFiltersProjectConfig filterConfig) {
		// Status 0 or LEVERAGED_STATUS, which comes from SegmentStateQualifierFilters, passes the
		// first test; the qualifier must then be aligned and the segment uncommitted, so a
		// committed aligned segment is dropped.
		return (segmentContent.getEditStatus() == 0 || segmentContent.getEditStatus() == LEVERAGED_STATUS)
				&& segmentContent.getTargetStateQualifier() == ALIGNED_QUALIFIER
				&& !segmentContent.isCommited();
	}
}
