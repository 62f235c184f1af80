package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.AbstractIndexFilter;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;

/**
 * Keeps every segment that is neither a 100% match (Match100Filter) nor an in-context match
 * (InContextMatchFilter). The narrower "all except" filters of this package add further
 * exclusions through {@link #isExcluded}.
 */
public class AllExcept100AndContextMatchFilter extends AbstractIndexFilter {

	/**
	 * Each instance holds its own delegates, and every call passes the same config arguments
	 * through unchanged.
	 */
	private final Match100Filter _match100Filter = new Match100Filter();

	private final InContextMatchFilter _inContextMatchFilter = new InContextMatchFilter();

	@Override
	public boolean filter(SegmentContent segmentContent, SegmentFiltersProjectConfigurationItem config,
			SegmentFiltersProjectConfig filterConfig) {
		// The two match filters are checked first; short-circuit evaluation means isExcluded runs
		// only for segments neither of them keeps.
		return !_match100Filter.filter(segmentContent, config, filterConfig)
				&& !_inContextMatchFilter.filter(segmentContent, config, filterConfig)
				&& !isExcluded(segmentContent, config, filterConfig);
	}

	/**
	 * Further segments to leave out; none here.
	 */
	protected boolean isExcluded(SegmentContent segmentContent, SegmentFiltersProjectConfigurationItem config,
			SegmentFiltersProjectConfig filterConfig) {
		return false;
	}
}
