/*
 * Inverts AutopropagatedSegmentsFilter by handing each segment to one held instance and negating
 * its answer, passing both configuration arguments through unchanged.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.AbstractIndexFilter;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;

/**
 * The complement of AutopropagatedSegmentsFilter: keeps every segment that filter leaves out.
 */
public class AllExceptAutopropagatedFilter extends AbstractIndexFilter {

	private final AutopropagatedSegmentsFilter _autopropagatedFilter = new AutopropagatedSegmentsFilter();

	@Override
	public boolean filter(SegmentContent segmentContent, SegmentFiltersProjectConfigurationItem config,
			SegmentFiltersProjectConfig filterConfig) {
		// Whatever the wrapped filter decides from config and filterConfig applies here in
		// reverse, since the arguments go to it as received.
		return !_autopropagatedFilter.filter(segmentContent, config, filterConfig);
	}
}
