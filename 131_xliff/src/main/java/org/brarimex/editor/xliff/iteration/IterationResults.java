/*
 * Mutable holder that a segment iteration fills for its caller. It carries start, end and current
 * index positions, the last SegmentProcessResult, and error and restriction messages. It also
 * holds collections for per-run data, SegmentError entries, AutopropagatedSegmentsHolder objects
 * and tmIds strings. The collections are created empty and returned live by their getters, so
 * callers add entries through those getters rather than through setters.
 */
package org.brarimex.editor.xliff.iteration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brarimex.editor.xliff.autopropagator.AutopropagatedSegmentsHolder;
import org.brarimex.tm3.api.transcheck.SegmentError;

public class IterationResults {

    private final List<AutopropagatedSegmentsHolder> _autopropagatedSegments;

    private Integer _currentSegmentIndex;

    private Integer _endingSegmentIndex;

    private String _errorMessage;

    private final Map<String, Object> _iterationData;

    private final List<SegmentError> _iterationExtraInfo;

    private SegmentProcessResult _lastSegmentProcessResult;

    private String _restrictionMessage;

    private Integer _startingSegmentIndex;

    private Set<String> _tmIds;

    /**
     * All scalar values start as null, but the collections are still created empty.
     */
    public IterationResults() {
        this(null, null, null, null, null);
    }

    /**
     * The four collections are created fresh whatever the arguments, so their getters return null
     * only if setTmIds later stores null.
     */
    public IterationResults(SegmentProcessResult segmentProcessResult, Integer startingSegmentIndex,
            Integer endingSegmentIndex, Integer currentSegmentIndex, String errorMessage) {
        _lastSegmentProcessResult = segmentProcessResult;
        _startingSegmentIndex = startingSegmentIndex;
        _endingSegmentIndex = endingSegmentIndex;
        _currentSegmentIndex = currentSegmentIndex;
        _errorMessage = errorMessage;
        _iterationData = new HashMap<String, Object>();
        _iterationExtraInfo = new ArrayList<>();
        _autopropagatedSegments = new ArrayList<>();
        _tmIds = new HashSet<String>();
    }

    public List<AutopropagatedSegmentsHolder> getAutopropagatedSegments() {
        return _autopropagatedSegments;
    }

    public Integer getCurrentSegmentIndex() {
        return _currentSegmentIndex;
    }

    public Integer getEndingSegmentIndex() {
        return _endingSegmentIndex;
    }

    public String getErrorMessage() {
        return _errorMessage;
    }

    /**
     * Live map keyed by string; entries put into the returned map are what later readers see,
     * since no copy is made.
     */
    public Map<String, Object> getIterationData() {
        return _iterationData;
    }

    public List<SegmentError> getIterationExtraInfo() {
        return _iterationExtraInfo;
    }

    public SegmentProcessResult getLastSegmentProcessResult() {
        return _lastSegmentProcessResult;
    }

    public String getRestrictionMessage() {
        return _restrictionMessage;
    }

    public Integer getStartingSegmentIndex() {
        return _startingSegmentIndex;
    }

    public Set<String> getTmIds() {
        return _tmIds;
    }

    public void setCurrentSegmentIndex(Integer currentSegmentIndex) {
        _currentSegmentIndex = currentSegmentIndex;
    }

    public void setEndingSegmentIndex(Integer endingSegmentIndex) {
        _endingSegmentIndex = endingSegmentIndex;
    }

    public void setErrorMessage(String errorMessage) {
        _errorMessage = errorMessage;
    }

    public void setLastSegmentProcessResult(SegmentProcessResult segmentProcessResult) {
        _lastSegmentProcessResult = segmentProcessResult;
    }

    public void setRestrictionMessage(String restrictionMessage) {
        _restrictionMessage = restrictionMessage;
    }

    public void setStartingSegmentIndex(Integer startingSegmentIndex) {
        _startingSegmentIndex = startingSegmentIndex;
    }

    /**
     * Replaces the set object itself. Unlike the other collections this one is not final, so a set
     * taken earlier from getTmIds no longer reflects later contents.
     */
    public void setTmIds(Set<String> tmIds) {
        _tmIds = tmIds;
    }
}
