/*
 * Chains two exclusions in the parent's hook: the inherited translated-state test and the
 * auto-propagated test, so either one drops the segment after the match checks pass.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;

/**
 * Like AllExcept100ContextMatchAndTranslatedFilter, and also leaves out auto-propagated segments.
 */
public class AllExcept100ContextMatchAutopropagatedAndTranslatedSegmentsFilter
		extends AllExcept100ContextMatchAndTranslatedFilter {

	private final AutopropagatedSegmentsFilter _autopropagatedFilter = new AutopropagatedSegmentsFilter();

	@Override
	protected boolean isExcluded(SegmentContent segmentContent, SegmentFiltersProjectConfigurationItem config,
			SegmentFiltersProjectConfig filterConfig) {
		// The super call keeps the TRANSLATED check. Because of short-circuiting, the
		// auto-propagated filter runs only for segments that are not translated.
		return super.isExcluded(segmentContent, config, filterConfig)
				|| _autopropagatedFilter.filter(segmentContent, config, filterConfig);
	}
}
