/*
 * Keeps segments that carry at least one note.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.AbstractIndexFilter;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;

public class SegmentsWithNotesFilter extends AbstractIndexFilter {

    @Override
    public boolean filter(SegmentContent segmentContent,
            SegmentFiltersProjectConfigurationItem config,
            SegmentFiltersProjectConfig filterConfig) {
        // A segment with a notes count of zero is rejected.
        return segmentContent.getNotesCount() > 0;
    }
}
