/*
 * Index filter that selects segments whose content reports an edited source, using nothing else.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.AbstractIndexFilter;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;

public class EditedSourceFilter extends AbstractIndexFilter {
	@Override
	public boolean filter(SegmentContent segmentContent,
			SegmentFiltersProjectConfigurationItem config, SegmentFiltersProjectConfig filterConfig) {
		// Both configuration arguments are ignored, so the result depends on the segment alone.
		return segmentContent.isEditedSource();
	}
}
