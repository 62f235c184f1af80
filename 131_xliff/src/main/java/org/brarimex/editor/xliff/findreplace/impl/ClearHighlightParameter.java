package org.brarimex.editor.xliff.findreplace.impl;

import org.brarimex.editor.xliff.services.findreplace.SegmentOperatorParameter;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;

/**
 * Parameter for segment operator which clear the search result from the current segment.
 */
public class ClearHighlightParameter extends SegmentOperatorParameter {

    /**
     * Creates new ClearHighlightParameter
     *
     * @param segmentUpdaterService object to update segement in memory and into another storage (if needed)
     */
    public ClearHighlightParameter(SegmentUpdaterService segmentUpdaterService) {
        // This parameter adds nothing to its base class; it only carries the updater service the
        // operator may need.
        super(segmentUpdaterService);
    }
}
