/*
 * Index filter that accepts segments whose edit status is the MODIFIED code and whose target state
 * qualifier is the FUZZY_MATCH code; the commit state and the configuration arguments do not
 * affect the result.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;
import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;

public class EditedFuzzyMatchFilter extends SegmentStateQualifierFilters {

    /**
     * Both codes are taken from the IndexContentCreator singleton once, when the class is
     * initialised.
     */
    protected static final int MODIFIED_STATUS = IndexContentCreator.getInstance().xliffSegmentEditStatus2Int(XliffSegmentEditStatus.MODIFIED);

    protected static final int QUALIFIER_STATUS = IndexContentCreator.getInstance().xliffTargetStateQualifier2Int(XliffTargetStateQualifierEnum.FUZZY_MATCH);

    @Override
    public boolean filter(SegmentContent segmentContent, SegmentFiltersProjectConfigurationItem config, SegmentFiltersProjectConfig filterConfig) {
        return segmentContent.getEditStatus() == MODIFIED_STATUS && segmentContent.getTargetStateQualifier() == QUALIFIER_STATUS;
    }
}
