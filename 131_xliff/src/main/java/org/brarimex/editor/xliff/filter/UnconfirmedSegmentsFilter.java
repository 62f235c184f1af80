/*
 * Index filter test that answers true for segments whose content is unconfirmed.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.AbstractIndexFilter;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;

public class UnconfirmedSegmentsFilter extends AbstractIndexFilter {

    /**
     * The result depends only on the segment's isUnconfirmed flag; neither configuration argument
     * affects it.
     */
    @Override
    public boolean filter(SegmentContent segmentContent, SegmentFiltersProjectConfigurationItem config,
            SegmentFiltersProjectConfig projectConfig) {
        return segmentContent.isUnconfirmed();
    }

}
