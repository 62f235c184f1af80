/*
 * Selects uncommitted segments whose edit status equals the inherited LEVERAGED_STATUS and whose
 * qualifier equals the inherited MT_TRANSLATED, but only while hideMtScore is off.
 * ModifiedSegmentsFilter takes such segments when the score is hidden.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;

public class MachineTranslationFilter extends SegmentStateQualifierFilters
{
    @Override
    public boolean filter(SegmentContent segmentContent, SegmentFiltersProjectConfigurationItem config,
            SegmentFiltersProjectConfig filterConfig)
    {
        return segmentContent.getEditStatus() == LEVERAGED_STATUS &&
                segmentContent.getTargetStateQualifier() == MT_TRANSLATED && !segmentContent.isCommited() &&
                !filterConfig.isHideMtScore();

    }

}
