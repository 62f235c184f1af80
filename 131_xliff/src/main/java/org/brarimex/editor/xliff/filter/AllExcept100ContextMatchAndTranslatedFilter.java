package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentField;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;
import org.brarimex.foundation3.xliff.model.XliffTargetStateEnum;

/**
 * Like AllExcept100AndContextMatchFilter, and also leaves out segments whose target state is
 * TRANSLATED. The target state is stored in COMBINED_INT_2, the match data in COMBINED_INT_1.
 */
public class AllExcept100ContextMatchAndTranslatedFilter extends AllExcept100AndContextMatchFilter {

	/**
	 * Encoded once at class load with the index converter, so it compares directly against the
	 * stored target state integer.
	 */
	protected static final int TRANSLATED = IndexContentCreator.getInstance()
			.xliffTargetState2Int(XliffTargetStateEnum.TRANSLATED);

	@Override
	public SegmentField[] getRequiredFields() {
		// Both fields are requested: one for the inherited match checks, the other for the target
		// state read in isExcluded.
		return new SegmentField[] { SegmentField.COMBINED_INT_1, SegmentField.COMBINED_INT_2 };
	}

	@Override
	protected boolean isExcluded(SegmentContent segmentContent, SegmentFiltersProjectConfigurationItem config,
			SegmentFiltersProjectConfig filterConfig) {
		return segmentContent.getTargetState() == TRANSLATED;
	}
}
