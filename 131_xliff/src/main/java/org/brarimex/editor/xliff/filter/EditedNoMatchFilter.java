/*
 * Index filter that accepts segments whose target state qualifier is the NO_MATCH code and whose
 * edit status equals MODIFIED_STATUS, which is inherited from SegmentStateQualifierFilters rather
 * than declared here.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;

public class EditedNoMatchFilter extends SegmentStateQualifierFilters {

    protected static final int MATCH_STATUS = IndexContentCreator.getInstance().xliffTargetStateQualifier2Int(XliffTargetStateQualifierEnum.NO_MATCH);

    @Override
    public boolean filter(SegmentContent segmentContent, SegmentFiltersProjectConfigurationItem config, SegmentFiltersProjectConfig filterConfig) {
        return segmentContent.getEditStatus() == MODIFIED_STATUS && segmentContent.getTargetStateQualifier() == MATCH_STATUS;
    }
}
