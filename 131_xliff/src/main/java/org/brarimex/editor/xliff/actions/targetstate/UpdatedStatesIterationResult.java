/*
 * Accumulates the segments whose target state was changed during an iteration, in the order they
 * were added. The list is created in the constructor and has only a private setter, so it is never
 * null and addUpdatedSegment works right away. getUpdatedSegments returns that same list, not a
 * copy.
 */
package org.brarimex.editor.xliff.actions.targetstate;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.xliff.iteration.IterationResults;
import org.brarimex.editor.xliff.iteration.SegmentProcessResult;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;

public class UpdatedStatesIterationResult extends IterationResults {

    private List<DocumentSegmentHolder> _updatedSegments;

    public UpdatedStatesIterationResult() {
        // Passes null for every base-class value, leaving the segment result, index range and
        // restriction message unset.
        this(null, null, null, null, null);
    }

    public UpdatedStatesIterationResult(
            SegmentProcessResult segmentProcessResult,
            Integer startingSegmentIndex, Integer endingSegmentIndex,
            Integer currentSegmentIndex, String restrictionMessage) {
        super(segmentProcessResult, startingSegmentIndex, endingSegmentIndex,
                currentSegmentIndex, restrictionMessage);
        // Each instance starts with its own empty list, so separate iterations never share
        // recorded segments.
        setUpdatedSegments(new ArrayList<DocumentSegmentHolder>());
    }

    public void addUpdatedSegment(DocumentSegmentHolder segmentHolder) {
        getUpdatedSegments().add(segmentHolder);
    }

    public List<DocumentSegmentHolder> getUpdatedSegments() {
        return _updatedSegments;
    }

    private void setUpdatedSegments(
            List<DocumentSegmentHolder> updatedSegments) {
        _updatedSegments = updatedSegments;
    }
}
