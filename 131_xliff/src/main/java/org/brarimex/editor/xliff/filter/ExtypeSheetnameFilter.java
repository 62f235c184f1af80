/*
 * Index filter that selects segments flagged as extype sheetname, declaring COMBINED_INT_2 as the
 * only field it requires.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.AbstractIndexFilter;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentField;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;

public class ExtypeSheetnameFilter extends AbstractIndexFilter {
	@Override
	public SegmentField[] getRequiredFields() {
		// A new array is built on each call, so a caller changing it does not affect later calls.
		return new SegmentField[] { SegmentField.COMBINED_INT_2 };
	}

	@Override
	public boolean filter(SegmentContent segmentContent, SegmentFiltersProjectConfigurationItem configItem,
			SegmentFiltersProjectConfig filterConfig) {
		// The config item and the project filter config are not consulted; only the sheetname flag
		// decides.
		return segmentContent.isExtypeSheetname();
	}
}
