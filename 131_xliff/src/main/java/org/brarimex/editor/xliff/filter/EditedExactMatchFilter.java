/*
 * Index filter that accepts segments whose edit status is the MODIFIED code and whose target state
 * qualifier is either the EXACT_MATCH or the GOLDEN_MATCH code, whether the segment is committed
 * or not; the configuration arguments are ignored.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;
import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;

public class EditedExactMatchFilter extends SegmentStateQualifierFilters {

    /**
     * All three codes are resolved once, at class initialisation, through the IndexContentCreator
     * singleton, so filter only compares integers.
     */
    protected static final int MATCH_STATUS_EXACT_MATCH = IndexContentCreator.getInstance().xliffTargetStateQualifier2Int(XliffTargetStateQualifierEnum.EXACT_MATCH);

    protected static final int MATCH_STATUS_GOLDEN_MATCH = IndexContentCreator.getInstance().xliffTargetStateQualifier2Int(XliffTargetStateQualifierEnum.GOLDEN_MATCH);

    protected static final int MODIFIED_STATUS = IndexContentCreator.getInstance().xliffSegmentEditStatus2Int(XliffSegmentEditStatus.MODIFIED);

    @Override
    public boolean filter(SegmentContent segmentContent, SegmentFiltersProjectConfigurationItem config, SegmentFiltersProjectConfig filterConfig) {
        return segmentContent.getEditStatus() == MODIFIED_STATUS && (segmentContent.getTargetStateQualifier() == MATCH_STATUS_EXACT_MATCH || segmentContent.getTargetStateQualifier() == MATCH_STATUS_GOLDEN_MATCH);
    }
}
