/*
 * Walks document segments in one of two modes fixed at construction. In check mode it only
 * collects segments whose target is missing, or empty with a state outside the finished-phase
 * list, into an EmptyTargetsIterationResult. Otherwise it asks the SegmentUpdaterService to mark
 * each target's state for the configured phase, and records the segments the service reports as
 * modified in an UpdatedStatesIterationResult. The caller must pass the iteration-results subtype
 * matching the mode, because each branch casts it directly.
 */
package org.brarimex.editor.xliff.actions.targetstate;

import java.util.List;
import java.util.Map;

import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.xliff.iteration.AbstractSegmentsProcessor;
import org.brarimex.editor.xliff.iteration.IterationResults;
import org.brarimex.editor.xliff.iteration.SegmentProcessResult;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.DocumentUpdateParameter;
import org.brarimex.editor.xliff.services.UpdateResult;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.editor.xliff.services.targetstate.MarkTargetStatePhaseType;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.foundation3.xliff.model.XliffTargetStateEnum;

public class MarkAllTargetStatesProcessor extends AbstractSegmentsProcessor {

    /**
     * When true, the processor never updates segments; it only gathers those with empty targets.
     */
    private final boolean _checkAnyTargetEmpty;

    /**
     * Target states that exempt an empty target from being reported in check mode.
     */
    private final List<XliffTargetStateEnum> _finishedPhaseStates;

    private final MarkTargetStatePhaseType _phaseType;

    public MarkAllTargetStatesProcessor(boolean checkAnyTargetEmpty,
            MarkTargetStatePhaseType phaseType,
            List<XliffTargetStateEnum> finishedPhaseStates,
            SegmentUpdaterService segmentUpdaterService) {
        super(segmentUpdaterService);
        _checkAnyTargetEmpty = checkAnyTargetEmpty;
        _finishedPhaseStates = finishedPhaseStates;
        _phaseType = phaseType;
    }

    private List<XliffTargetStateEnum> getFinishedPhaseStates() {
        return _finishedPhaseStates;
    }

    private MarkTargetStatePhaseType getPhaseType() {
        return _phaseType;
    }

    private boolean isCheckAnyTargetEmpty() {
        return _checkAnyTargetEmpty;
    }

    /**
     * A null target counts as empty whatever the finished states are. Otherwise both conditions
     * must hold: an empty target whose state is in the finished list returns false, and a
     * non-empty target always returns false.
     */
    protected boolean isTargetEmptyAndNotInFinishedPhase(
            DocumentSegmentHolder segmentHolder) {
        XliffTarget target = segmentHolder.getSegment().getTarget();
        return target == null ? true
                : target.isEmpty()
                        && !getFinishedPhaseStates().contains(target.getState());
    }

    @Override
    protected SegmentProcessResult processSegment(
            DocumentSegmentHolder segmentHolder,
            Map<Class<? extends ConfigurationItem>, ConfigurationItem> items,
            MlProject mlProject, IterationResults iterationResults) {

        boolean segmentChanged = false;

        if (isCheckAnyTargetEmpty()) {
            if (isTargetEmptyAndNotInFinishedPhase(segmentHolder)) {
                // Check mode requires the caller to supply an EmptyTargetsIterationResult; any
                // other subtype throws ClassCastException here.
                EmptyTargetsIterationResult emptyTargetsIterationResult = (EmptyTargetsIterationResult) iterationResults;
                emptyTargetsIterationResult
                        .addSegmentWithEmptyTarget(segmentHolder);
            }
        }
        else {
            // Update mode requires an UpdatedStatesIterationResult for the same reason.
            UpdatedStatesIterationResult updatedStatesIterationResult = (UpdatedStatesIterationResult) iterationResults;
            segmentChanged = updateSegment(segmentHolder,
                    updatedStatesIterationResult);
        }
        // The last flag carries whether the segment changed, so check mode always reports no
        // change.
        return new SegmentProcessResult(false, false, false, segmentChanged);
    }

    protected boolean updateSegment(DocumentSegmentHolder segmentHolder,
            UpdatedStatesIterationResult updatedStatesIterationResult) {

        boolean updatedSeg = false;

        // The parameter binds this segment to the current XLIFF container, and the phase type
        // tells the updater service which target state to apply.
        DocumentUpdateParameter parameter = new DocumentUpdateParameter(
                segmentHolder, getXliffContainer());
        parameter.setMarkTargetStateForPhase(getPhaseType());

        UpdateResult result = getSegmentUpdaterService()
                .updateDocumentSegment(parameter);

        // Only segments the service actually modified are recorded, so the result lists real
        // changes rather than every visited segment.
        if (result.isSegmentModified()) {
            updatedStatesIterationResult.addUpdatedSegment(segmentHolder);
            updatedSeg = true;
        }

        return updatedSeg;
    }
}
