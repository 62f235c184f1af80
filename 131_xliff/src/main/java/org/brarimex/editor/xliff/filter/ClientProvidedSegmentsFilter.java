/*
 * Index filter that accepts uncommitted segments whose target state qualifier is CLIENT_PROVIDED
 * and whose edit status is either 0 or the LEVERAGED_STATUS code inherited from
 * SegmentStateQualifierFilters; the configuration arguments are not consulted.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;

public class ClientProvidedSegmentsFilter extends SegmentStateQualifierFilters {

	/**
	 * Computed once, at class initialisation, through the IndexContentCreator singleton.
	 */
	protected static final int CLIENT_PROVIDED_QUALIFIER = IndexContentCreator.getInstance().xliffTargetStateQualifier2Int(
			XliffTargetStateQualifierEnum.CLIENT_PROVIDED);

	@Override
	public boolean filter(final SegmentContent segmentContent,
			final SegmentFiltersProjectConfigurationItem configItem, final SegmentFiltersProjectConfig filterConfig) {
		return (segmentContent.getEditStatus() == 0 || segmentContent.getEditStatus() == LEVERAGED_STATUS)
				&& segmentContent.getTargetStateQualifier() == CLIENT_PROVIDED_QUALIFIER
				&& !segmentContent.isCommited();
	}
}
