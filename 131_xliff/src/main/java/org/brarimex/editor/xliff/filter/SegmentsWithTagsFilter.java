/*
 * Keeps segments that have tags on either side. Only the COMBINED_INT_2 field is declared as
 * required.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.AbstractIndexFilter;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentField;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;

public class SegmentsWithTagsFilter extends AbstractIndexFilter {

    @Override
    public boolean filter(SegmentContent segmentContent,
            SegmentFiltersProjectConfigurationItem config,
            SegmentFiltersProjectConfig filterConfig) {
        // One tag in the source alone is enough, even when the target has no tags, and the same
        // holds the other way.
        return segmentContent.getSourceTagsCount() > 0
                || segmentContent.getTargetTagsCount() > 0;
    }

    @Override
    public SegmentField[] getRequiredFields() {
        return new SegmentField[] { SegmentField.COMBINED_INT_2 };
    }

}
