/*
 * Index filter that accepts segments whose edit status is the MODIFIED or the AUTO_PROPAGATED code
 * and whose target state qualifier equals MT_TRANSLATED, which is inherited from
 * SegmentStateQualifierFilters.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;
import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;

public class EditedMachineTranslationFilter extends SegmentStateQualifierFilters {

    protected static final int MODIFIED_STATUS = IndexContentCreator.getInstance().xliffSegmentEditStatus2Int(XliffSegmentEditStatus.MODIFIED);

    protected static final int AUTO_PROPAGATED_STATUS = IndexContentCreator.getInstance().xliffSegmentEditStatus2Int(
            XliffSegmentEditStatus.AUTO_PROPAGATED);

    @Override
    public boolean filter(SegmentContent segmentContent, SegmentFiltersProjectConfigurationItem config, SegmentFiltersProjectConfig filterConfig) {
        // When the project filter configuration reports isHideMtScore, this filter accepts no
        // segment at all, whatever its status or qualifier.
        return (segmentContent.getEditStatus() == MODIFIED_STATUS || segmentContent.getEditStatus() == AUTO_PROPAGATED_STATUS)
                && segmentContent.getTargetStateQualifier() == MT_TRANSLATED && !filterConfig.isHideMtScore();
    }
}
