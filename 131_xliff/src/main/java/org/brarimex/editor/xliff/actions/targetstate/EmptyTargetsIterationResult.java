/*
 * Iteration result that collects the segments found to have an empty target during a scan. Both
 * constructors create the list, so it is never null and starts empty. The default constructor
 * passes null for every base field. MarkAllTargetStatesAction uses an empty list to mean that no
 * empty targets were found.
 */
package org.brarimex.editor.xliff.actions.targetstate;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.xliff.iteration.IterationResults;
import org.brarimex.editor.xliff.iteration.SegmentProcessResult;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;

public class EmptyTargetsIterationResult extends IterationResults {

    private List<DocumentSegmentHolder> _segmentsWithEmptyTarget;

    public EmptyTargetsIterationResult() {
        this(null, null, null, null, null);
    }

    public EmptyTargetsIterationResult(SegmentProcessResult segmentProcessResult, Integer startingSegmentIndex,
            Integer endingSegmentIndex, Integer currentSegmentIndex, String restrictionMessage) {
        super(segmentProcessResult, startingSegmentIndex, endingSegmentIndex, currentSegmentIndex, restrictionMessage);

        setSegmentsWithEmptyTarget(new ArrayList<>());
    }

    /**
     * Appends without checking for duplicates or null, so the list keeps each call in order.
     */
    public void addSegmentWithEmptyTarget(DocumentSegmentHolder segmentHolder) {
        getSegmentsWithEmptyTarget().add(segmentHolder);
    }

    public List<DocumentSegmentHolder> getSegmentsWithEmptyTarget() {
        return _segmentsWithEmptyTarget;
    }

    private void setSegmentsWithEmptyTarget(List<DocumentSegmentHolder> segmentsWithEmptyTarget) {
        _segmentsWithEmptyTarget = segmentsWithEmptyTarget;
    }

}
