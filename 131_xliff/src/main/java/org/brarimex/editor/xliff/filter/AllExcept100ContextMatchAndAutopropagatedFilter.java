/*
 * Plugs the auto-propagated test into the parent's exclusion hook, so a segment passes only when
 * it is not a 100% match, not an in-context match and not auto-propagated.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;

/**
 * Like AllExcept100AndContextMatchFilter, and also leaves out auto-propagated segments.
 */
public class AllExcept100ContextMatchAndAutopropagatedFilter extends AllExcept100AndContextMatchFilter {

	/**
	 * Created once for each filter object and reused for every segment it tests.
	 */
	private final AutopropagatedSegmentsFilter _autopropagatedFilter = new AutopropagatedSegmentsFilter();

	@Override
	protected boolean isExcluded(SegmentContent segmentContent, SegmentFiltersProjectConfigurationItem config,
			SegmentFiltersProjectConfig filterConfig) {
		return _autopropagatedFilter.filter(segmentContent, config, filterConfig);
	}
}
