/*
 * Index filter that accepts only segments whose target state equals the index's integer code for
 * SIGNED_OFF. Both configuration arguments are ignored, so the result depends only on the segment.
 */
package org.brarimex.editor.xliff.actions;

import org.brarimex.editor.index.services.AbstractIndexFilter;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentField;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;
import org.brarimex.editor.xliff.filter.IndexContentCreator;
import org.brarimex.foundation3.xliff.model.XliffTargetStateEnum;

public class SignedOffFilter extends AbstractIndexFilter {

    /**
     * Computed once at class load with the same IndexContentCreator mapping, so the comparison
     * uses the index's own encoding of target states.
     */
    protected static final int SIGNED_OFF = //
            IndexContentCreator //
                    .getInstance() //
                    .xliffTargetState2Int(XliffTargetStateEnum.SIGNED_OFF);

    public SignedOffFilter() {
    }

    @Override
    public SegmentField[] getRequiredFields() {
        // Asks for a single field, COMBINED_INT_2, to be loaded from the index.
        return new SegmentField[] { SegmentField.COMBINED_INT_2 };
    }

    public boolean filter(SegmentContent segmentContent, SegmentFiltersProjectConfigurationItem filtersConfig,
            SegmentFiltersProjectConfig filterConfig) {
        // A plain int comparison: any state other than SIGNED_OFF is rejected.
        return (segmentContent.getTargetState() == SIGNED_OFF);
    }
}
