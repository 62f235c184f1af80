/*
 * Index filter that accepts a segment exactly when it reports isUnconfirmed; the configuration
 * item and the project filter configuration are ignored, so the result depends on the segment
 * alone.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.AbstractIndexFilter;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;

public class DontWriteToTMSegmentsFilter extends AbstractIndexFilter {

	@Override
	public boolean filter(final SegmentContent segmentContent,
			final SegmentFiltersProjectConfigurationItem config, final SegmentFiltersProjectConfig filterConfig) {
		return segmentContent.isUnconfirmed();
	}
}
