/*
 * Index filter that accepts a segment only when its target state is needs-translation; both
 * configuration arguments are ignored.
 */
package org.brarimex.editor.xliff.actions;

import org.brarimex.editor.index.services.AbstractIndexFilter;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentField;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;
import org.brarimex.editor.xliff.filter.IndexContentCreator;
import org.brarimex.foundation3.xliff.model.XliffTargetStateEnum;

public class NeedsTranslationFilter extends AbstractIndexFilter {

	/**
	 * Integer code for the needs-translation state, computed once at class load by the index
	 * content creator, so filter compares against that same mapping with a plain equality test.
	 */
	protected static final int NEEDS_TRANSLATION = IndexContentCreator.getInstance()
	        .xliffTargetState2Int(XliffTargetStateEnum.NEEDS_TRANSLATION);

	@Override
	public SegmentField[] getRequiredFields() {
		return new SegmentField[] { SegmentField.COMBINED_INT_2 };
	}

	@Override
	public boolean filter(SegmentContent segmentContent, SegmentFiltersProjectConfigurationItem configItem,
	        SegmentFiltersProjectConfig filterConfig) {
		return segmentContent.getTargetState() == NEEDS_TRANSLATION;
	}
}
