/*
 * Decides each segment from its duplicate flag alone and ignores both configuration arguments.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.AbstractIndexFilter;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;

/**
 * The complement of DuplicateFilter: keeps segments not flagged as duplicates.
 */
public class AllExceptDuplicateFilter extends AbstractIndexFilter {

	/**
	 * Does not override getRequiredFields, so the base class's default field set applies to this
	 * filter.
	 */
	@Override
	public boolean filter(SegmentContent segmentContent, SegmentFiltersProjectConfigurationItem config,
			SegmentFiltersProjectConfig filterConfig) {
		return !segmentContent.isDuplicate();
	}
}
