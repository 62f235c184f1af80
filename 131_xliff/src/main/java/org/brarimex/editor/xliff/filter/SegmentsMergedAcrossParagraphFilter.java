/*
 * Keeps segments whose content reports them as merged across a paragraph. The COMBINED_INT_2
 * segment field is declared as the only field needed for this check.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.AbstractIndexFilter;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentField;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;

public class SegmentsMergedAcrossParagraphFilter extends AbstractIndexFilter {

    @Override
    public boolean filter(SegmentContent segmentContent,
            SegmentFiltersProjectConfigurationItem configItem,
            SegmentFiltersProjectConfig filterConfig) {
        // The project and filter configuration are ignored; the result depends only on the
        // segment.
        return segmentContent.isSegmentMergedAcrossParagraph();
    }

    @Override
    public SegmentField[] getRequiredFields() {
        return new SegmentField[] { SegmentField.COMBINED_INT_2 };
    }
}
