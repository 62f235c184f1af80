/*
 * Selects uncommitted leveraged segments whose target state qualifier is an exact or golden match.
 * Both qualifier codes are computed through IndexContentCreator, so they equal what is stored in
 * the index.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;

public class Match100Filter extends SegmentStateQualifierFilters
{
    /**
     * EXACT_MATCH maps to 1 and GOLDEN_MATCH to 5. A leveraged, uncommitted segment with stored
     * qualifier 5 passes, while one with 2 (FUZZY_MATCH) does not.
     */
    protected static final int MATCH_STATUS_EXACT_MATCH = IndexContentCreator.getInstance()
            .xliffTargetStateQualifier2Int(XliffTargetStateQualifierEnum.EXACT_MATCH);

    protected static final int MATCH_STATUS_GOLDEN_MATCH = IndexContentCreator.getInstance()
            .xliffTargetStateQualifier2Int(XliffTargetStateQualifierEnum.GOLDEN_MATCH);

    public boolean filter(SegmentContent segmentContent, SegmentFiltersProjectConfigurationItem config,
            SegmentFiltersProjectConfig filterConfig)
    {
        return segmentContent.getEditStatus() == LEVERAGED_STATUS
                && (segmentContent.getTargetStateQualifier() == MATCH_STATUS_EXACT_MATCH
                        || segmentContent.getTargetStateQualifier() == MATCH_STATUS_GOLDEN_MATCH)
                && !segmentContent.isCommited();
    }
}
