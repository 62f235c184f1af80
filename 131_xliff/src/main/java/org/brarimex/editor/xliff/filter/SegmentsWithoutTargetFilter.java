/*
 * Keeps segments with no target content. It declares the target text and COMBINED_INT_2 as
 * required fields.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.index.services.AbstractIndexFilter;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentField;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;

public class SegmentsWithoutTargetFilter extends AbstractIndexFilter {

    @Override
    public boolean filter(SegmentContent segmentContent,
            SegmentFiltersProjectConfigurationItem config,
            SegmentFiltersProjectConfig filterConfig) {
        // Both conditions must hold. A target that holds only tags and no text counts as having a
        // target and is rejected.
        return StringUtils.isEmpty(segmentContent.getTarget())
                && segmentContent.getTargetTagsCount() == 0;
    }

    @Override
    public SegmentField[] getRequiredFields() {
        return new SegmentField[] { SegmentField.TARGET, SegmentField.COMBINED_INT_2 };
    }
}
