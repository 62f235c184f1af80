/*
 * Index filter that accepts a segment exactly when it reports isCommited; neither the
 * configuration item nor the project filter configuration affects the result.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.AbstractIndexFilter;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;

public class CommitedSegmentsFilter extends AbstractIndexFilter {

	@Override
	public boolean filter(final SegmentContent segmentContent,
			final SegmentFiltersProjectConfigurationItem config, final SegmentFiltersProjectConfig filterConfig) {
		return segmentContent.isCommited();
	}
}
