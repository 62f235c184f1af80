/*
 * Index filter that selects segments whose splitMergeStatus attribute equalled
 * SplitMergeSegmentStatus.MERGE when indexed. MERGE_PARAGRAPH sets a separate flag that this
 * filter ignores. It requests the COMBINED_INT_2 field.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.AbstractIndexFilter;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentField;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;

public class MergedSegmentsFilter extends AbstractIndexFilter
{

    @Override
    public boolean filter(SegmentContent segmentContent, SegmentFiltersProjectConfigurationItem configItem,
            SegmentFiltersProjectConfig filterConfig)
    {
        return segmentContent.isSegmentMerged();
    }

    @Override
    public SegmentField[] getRequiredFields()
    {
        return new SegmentField[] { SegmentField.COMBINED_INT_2 };
    }

}
