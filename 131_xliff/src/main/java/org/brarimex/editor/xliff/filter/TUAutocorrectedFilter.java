/*
 * Keeps segments whose content reports a replacement. The filter declares COMBINED_INT_2 as its
 * only required field and marks itself mandatory.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.AbstractIndexFilter;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentField;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;

public class TUAutocorrectedFilter extends AbstractIndexFilter {
    @Override
    public SegmentField[] getRequiredFields() {
        return new SegmentField[] { SegmentField.COMBINED_INT_2 };
    }

    @Override
    public boolean filter(SegmentContent segmentContent,
            SegmentFiltersProjectConfigurationItem config,
            SegmentFiltersProjectConfig filterConfig) {
        // The configuration arguments are ignored; the result depends only on isReplacement().
        return segmentContent.isReplacement();
    }

    @Override
    public boolean isMandatory() {
        return true;
    }
}
