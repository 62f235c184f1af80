// Stand-in for the maker's tm3 transcheck library: what a segment changes report shows.
package org.brarimex.tm3.transcheck.segmentchanges;

import java.util.ArrayList;
import java.util.List;

public class SegmentChangesReporterConfiguration {

    private List<String> _phases = new ArrayList<>();
    private boolean _includeAllPhasesBefore;
    private List<String> _processes = new ArrayList<>();
    private boolean _showNotes;
    private boolean _showComments;
    private boolean _showRatings;
    private boolean _showEditDistance;
    private boolean _showDiffHighlight;
    private SegmentChangesDifferenceHighlightOption _diffHighlightOption;
    private boolean _showOnlyLastRevision;
    private boolean _showAllSegments;
    private boolean _hideMtScore;
    private boolean _includeHiddenSegments;
    private boolean _showSegmentState;
    private boolean _includeStateOnlyChanges;

    /** The phases whose changes are shown; none means every change. */
    public List<String> getPhases() {
        return _phases;
    }

    public void setPhases(List<String> phases) {
        _phases = phases == null ? new ArrayList<>() : phases;
    }

    /** The changes of every phase up to the last one named are shown too. */
    public boolean isIncludeAllPhasesBefore() {
        return _includeAllPhasesBefore;
    }

    public void setIncludeAllPhasesBefore(boolean includeAllPhasesBefore) {
        _includeAllPhasesBefore = includeAllPhasesBefore;
    }

    /** The processes (tools) whose changes are shown; none means all. */
    public List<String> getProcesses() {
        return _processes;
    }

    public void setProcesses(List<String> processes) {
        _processes = processes == null ? new ArrayList<>() : processes;
    }

    public boolean isShowNotes() {
        return _showNotes;
    }

    public void setShowNotes(boolean showNotes) {
        _showNotes = showNotes;
    }

    public boolean isShowComments() {
        return _showComments;
    }

    public void setShowComments(boolean showComments) {
        _showComments = showComments;
    }

    public boolean isShowRatings() {
        return _showRatings;
    }

    public void setShowRatings(boolean showRatings) {
        _showRatings = showRatings;
    }

    public boolean isShowEditDistance() {
        return _showEditDistance;
    }

    public void setShowEditDistance(boolean showEditDistance) {
        _showEditDistance = showEditDistance;
    }

    public boolean isShowDiffHighlight() {
        return _showDiffHighlight;
    }

    public void setShowDiffHighlight(boolean showDiffHighlight) {
        _showDiffHighlight = showDiffHighlight;
    }

    /** Word or character based; null means word based. */
    public SegmentChangesDifferenceHighlightOption getDiffHighlightOption() {
        return _diffHighlightOption;
    }

    public void setDiffHighlightOption(SegmentChangesDifferenceHighlightOption diffHighlightOption) {
        _diffHighlightOption = diffHighlightOption;
    }

    public boolean isShowOnlyLastRevision() {
        return _showOnlyLastRevision;
    }

    public void setShowOnlyLastRevision(boolean showOnlyLastRevision) {
        _showOnlyLastRevision = showOnlyLastRevision;
    }

    public boolean isShowAllSegments() {
        return _showAllSegments;
    }

    public void setShowAllSegments(boolean showAllSegments) {
        _showAllSegments = showAllSegments;
    }

    public boolean isHideMtScore() {
        return _hideMtScore;
    }

    public void setHideMtScore(boolean hideMtScore) {
        _hideMtScore = hideMtScore;
    }

    public boolean isIncludeHiddenSegments() {
        return _includeHiddenSegments;
    }

    public void setIncludeHiddenSegments(boolean includeHiddenSegments) {
        _includeHiddenSegments = includeHiddenSegments;
    }

    public boolean isShowSegmentState() {
        return _showSegmentState;
    }

    public void setShowSegmentState(boolean showSegmentState) {
        _showSegmentState = showSegmentState;
    }

    public boolean isIncludeStateOnlyChanges() {
        return _includeStateOnlyChanges;
    }

    public void setIncludeStateOnlyChanges(boolean includeStateOnlyChanges) {
        _includeStateOnlyChanges = includeStateOnlyChanges;
    }
}
