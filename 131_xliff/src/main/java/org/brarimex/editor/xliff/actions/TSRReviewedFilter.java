/*
 * Index filter that accepts only segments whose target state equals the index's integer code for
 * TSRREVIEWED. Both configuration arguments are ignored, so the result depends only on the
 * segment.
 */
package org.brarimex.editor.xliff.actions;

import org.brarimex.editor.index.services.AbstractIndexFilter;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentField;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;
import org.brarimex.editor.xliff.filter.IndexContentCreator;
import org.brarimex.foundation3.xliff.model.XliffTargetStateEnum;

public class TSRReviewedFilter extends AbstractIndexFilter {

    /**
     * Computed once at class load through IndexContentCreator, so the value matches how target
     * states are encoded in the index.
     */
    protected static final int TSRREVIEWED = //
            IndexContentCreator //
                    .getInstance() //
                    .xliffTargetState2Int(XliffTargetStateEnum.TSRREVIEWED);

    public TSRReviewedFilter() {
    }

    @Override
    public SegmentField[] getRequiredFields() {
        // Asks for a single field, COMBINED_INT_2, to be loaded from the index.
        return new SegmentField[] { SegmentField.COMBINED_INT_2 };
    }

    public boolean filter(SegmentContent segmentContent, SegmentFiltersProjectConfigurationItem filtersConfig,
            SegmentFiltersProjectConfig filterConfig) {
        // A plain int comparison: any other target state is rejected.
        return (segmentContent.getTargetState() == TSRREVIEWED);
    }

}
