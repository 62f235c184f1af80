/*
 * Index filter that accepts a segment only when its edit status equals the integer code for
 * AUTO_PROPAGATED and it has not been committed; the configuration arguments are not consulted.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.AbstractIndexFilter;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;
import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;

public class AutopropagatedSegmentsFilter extends AbstractIndexFilter {

	/**
	 * Resolved once, at class initialisation, through the IndexContentCreator singleton.
	 */
	private static final int AP_STATUS = IndexContentCreator.getInstance().xliffSegmentEditStatus2Int(
			XliffSegmentEditStatus.AUTO_PROPAGATED);

	@Override
	public boolean filter(final SegmentContent segmentContent, final SegmentFiltersProjectConfigurationItem config,
			final SegmentFiltersProjectConfig filterConfig) {
		return segmentContent.getEditStatus() == AP_STATUS && !segmentContent.isCommited();
	}
}
