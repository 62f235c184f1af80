/*
 * Keeps leveraged segments whose target state qualifier is a machine translation suggestion.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;

public class UneditedMTSegmentsFilter extends SegmentStateQualifierFilters {

    @Override
    public boolean filter(SegmentContent segmentContent,
            SegmentFiltersProjectConfigurationItem configItem,
            SegmentFiltersProjectConfig filterConfig) {
        // All three conditions must hold. When the filter configuration hides MT scores, no
        // segment matches at all.
        return segmentContent.getEditStatus() == LEVERAGED_STATUS
                && segmentContent.getTargetStateQualifier() == MT_TRANSLATED
                && !filterConfig.isHideMtScore();
    }
}
