/*
 * Keeps segments whose content reports them as split. The COMBINED_INT_2 field is declared as the
 * only field needed.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.AbstractIndexFilter;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentField;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;

public class SplitedSegmentsFilter extends AbstractIndexFilter {

    @Override
    public boolean filter(SegmentContent segmentContent,
            SegmentFiltersProjectConfigurationItem config,
            SegmentFiltersProjectConfig filterConfig) {
        // The result depends only on the segment; the configuration arguments are not used.
        return segmentContent.isSegmentSplited();
    }

    @Override
    public SegmentField[] getRequiredFields() {
        return new SegmentField[] { SegmentField.COMBINED_INT_2 };
    }
}
