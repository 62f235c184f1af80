/*
 * Index filter that accepts a segment exactly when it reports isDuplicate, regardless of its
 * commit state or of either configuration argument.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.AbstractIndexFilter;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;

public class DuplicateFilter extends AbstractIndexFilter {

	@Override
	public boolean filter(final SegmentContent segmentContent,
			final SegmentFiltersProjectConfigurationItem config, final SegmentFiltersProjectConfig filterConfig) {
		return segmentContent.isDuplicate();
	}
}
