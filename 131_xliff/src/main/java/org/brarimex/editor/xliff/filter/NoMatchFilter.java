/*
 * Selects uncommitted leveraged segments whose target state qualifier is NO_MATCH.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;

public class NoMatchFilter extends SegmentStateQualifierFilters
{
    /**
     * NO_MATCH maps to 4 through IndexContentCreator. A leveraged, uncommitted segment indexed
     * with qualifier 4 passes, while one with 0, the code for a null qualifier, does not.
     */
    private static final int MATCH_STATUS = IndexContentCreator.getInstance()
            .xliffTargetStateQualifier2Int(XliffTargetStateQualifierEnum.NO_MATCH);

    @Override
    public boolean filter(SegmentContent segmentContent, SegmentFiltersProjectConfigurationItem config,
            SegmentFiltersProjectConfig filterConfig)
    {
        return segmentContent.getEditStatus() == LEVERAGED_STATUS
                && segmentContent.getTargetStateQualifier() == MATCH_STATUS && !segmentContent.isCommited();
    }
}
