/*
 * Selects uncommitted segments with edit status MODIFIED. It also selects uncommitted leveraged
 * machine-translation segments, but only when the configuration hides MT scores, so with hidden
 * scores those segments appear here instead of in MachineTranslationFilter. All three codes come
 * from IndexContentCreator at class initialization.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.AbstractIndexFilter;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;
import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;

public class ModifiedSegmentsFilter extends AbstractIndexFilter
{
    /**
     * MODIFIED maps to 3 and LEVERAGED to 2 in the edit-status field. MT_SUGGESTION is also 3, but
     * it is compared only against the qualifier field.
     */
    protected static final int MODIFIED_STATUS = IndexContentCreator.getInstance()
            .xliffSegmentEditStatus2Int(XliffSegmentEditStatus.MODIFIED);

    protected static final int MT_TRANSLATED = IndexContentCreator.getInstance()
            .xliffTargetStateQualifier2Int(XliffTargetStateQualifierEnum.MT_SUGGESTION);

    protected static final int LEVERAGED_STATUS = IndexContentCreator.getInstance()
            .xliffSegmentEditStatus2Int(XliffSegmentEditStatus.LEVERAGED);

    @Override
    public boolean filter(SegmentContent segmentContent, SegmentFiltersProjectConfigurationItem config,
            SegmentFiltersProjectConfig filterConfig)
    {
        return isSegmentModified(segmentContent) || isMtSegmentWithHideScore(segmentContent, filterConfig);
    }

    /**
     * All four conditions must hold, so with hideMtScore false this branch never matches and only
     * modified segments pass.
     */
    private boolean isMtSegmentWithHideScore(SegmentContent segmentContent, SegmentFiltersProjectConfig filterConfig)
    {
        return segmentContent.getEditStatus() == LEVERAGED_STATUS
                && segmentContent.getTargetStateQualifier() == MT_TRANSLATED && !segmentContent.isCommited()
                && filterConfig.isHideMtScore();
    }

    private boolean isSegmentModified(SegmentContent segmentContent)
    {
        return segmentContent.getEditStatus() == MODIFIED_STATUS && !segmentContent.isCommited();
    }
}
