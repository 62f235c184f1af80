/*
 * Index filter that selects locked segments, using the flag IndexContentCreator copies from
 * XliffSegment.isLocked. It requests the COMBINED_INT_2 field, as MergedSegmentsFilter does, and
 * reports itself as mandatory.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.AbstractIndexFilter;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentField;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;

public class LockedSegmentsFilter extends AbstractIndexFilter
{
    @Override
    public SegmentField[] getRequiredFields()
    {
        return new SegmentField[] { SegmentField.COMBINED_INT_2 };
    }

    @Override
    public boolean filter(SegmentContent segmentContent, SegmentFiltersProjectConfigurationItem configItem,
            SegmentFiltersProjectConfig filterConfig)
    {
        return segmentContent.isLocked();
    }

    @Override
    public boolean isMandatory()
    {
        return true;
    }
}
