/*
 * Flags that one processSegment call reports to AbstractSegmentsProcessor. Final end and break end
 * stop its loop, processDone decides whether the next run advances past or repeats the last
 * segment, and startFromBegining marks a wrap-around. Only finalEnd and startFromBegining can
 * change after construction.
 */
package org.brarimex.editor.xliff.iteration;

public class SegmentProcessResult {

    private final boolean _breakEnd;

    private boolean _finalEnd;

    private final boolean _processDone;

    private final boolean _segmentChanged;

    private boolean _startFromBegining;

    /**
     * Shorthand constructor that reports processDone as true.
     */
    public SegmentProcessResult(boolean finalEnd, boolean breakEnd, boolean startFromBegining, boolean segmentChanged) {
        this(finalEnd, breakEnd, startFromBegining, segmentChanged, true);
    }

    public SegmentProcessResult(boolean finalEnd, boolean breakEnd, boolean startFromBegining, boolean segmentChanged,
            boolean processDone) {
        setFinalEnd(finalEnd);
        setStartFromBegining(startFromBegining);
        _breakEnd = breakEnd;
        _segmentChanged = segmentChanged;
        _processDone = processDone;
    }

    public boolean isBreakEnd() {
        return _breakEnd;
    }

    public boolean isFinalEnd() {
        return _finalEnd;
    }

    public boolean isProcessDone() {
        return _processDone;
    }

    public boolean isSegmentChanged() {
        return _segmentChanged;
    }

    public boolean isStartFromBegining() {
        return _startFromBegining;
    }

    /**
     * Final, so the constructor's call cannot reach a subclass override.
     */
    public final void setFinalEnd(boolean finalEnd) {
        _finalEnd = finalEnd;
    }

    public final void setStartFromBegining(boolean startFromBegining) {
        _startFromBegining = startFromBegining;
    }
}
