/*
 * Holds the options for building a segment changes report: which files, phases and processes to
 * include, where to write the report, and a set of display flags; it is the argument to
 * SegmentChangesReportCreatorService.createReport. The three lists are final, start empty and have
 * no setters, so callers add entries through the lists the getters return. Every boolean starts
 * false, and the highlight option and report location start null.
 */
package org.brarimex.editor.xliff.services;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.project.services.item.SegmentChangesDescriptorDifferenceHighlightOption;
import org.brarimex.tm3.transcheck.segmentchanges.FileData;

public class SegmentChangesReportCreatorConfiguration {

    /**
     * Null until set; SegmentChangesDescriptorDifferenceHighlightOptionUtils turns it into the
     * transcheck option and gives null for null.
     */
    private SegmentChangesDescriptorDifferenceHighlightOption _diffHighlightOption;
    /**
     * Kept apart from the option above, so highlighting can be off while an option is still
     * stored.
     */
    private boolean                                          _enableDiffHighlight;
    /**
     * Final and created here, so getFiles never returns null and returns the same list on every
     * call; entries added to it go straight into this configuration.
     */
    private final List<FileData>                             _files               = new ArrayList<FileData>();
    private boolean                                          _hideMtScore;
    private boolean                                          _includeAllPhasesBefore;
    private boolean                                          _includeStateOnlyChanges;
    /**
     * Filled the same way as the file list and empty until a caller adds names.
     */
    private final List<String>                               _phaseNames          = new ArrayList<String>();
    private final List<String>                               _processNames        = new ArrayList<String>();
    /**
     * No default location: null until set, and the path is not checked here.
     */
    private String                                           _reportFileLocation;
    /**
     * Each show and hide flag from here on is an independent primitive, false by default, so a
     * fresh configuration shows none of these extras and does not hide the MT score.
     */
    private boolean                                          _showAllSegments;
    private boolean                                          _showComments;
    private boolean                                          _showLatestRevision;
    private boolean                                          _showNotes;
    private boolean                                          _showPostEditDistance;
    private boolean                                          _showRatings;
    private boolean                                          _showSegmentState;

    public SegmentChangesDescriptorDifferenceHighlightOption getDiffHighlightOption() {
        return _diffHighlightOption;
    }

    public List<FileData> getFiles() {
        return _files;
    }

    public List<String> getPhaseNames() {
        return _phaseNames;
    }

    public List<String> getProcessNames() {
        return _processNames;
    }

    public String getReportFileLocation() {
        return _reportFileLocation;
    }

    public boolean isEnableDiffHighlight() {
        return _enableDiffHighlight;
    }

    public boolean isHideMtScore() {
        return _hideMtScore;
    }

    public boolean isIncludeAllPhasesBefore() {
        return _includeAllPhasesBefore;
    }

    public boolean isIncludeStateOnlyChanges() {
        return _includeStateOnlyChanges;
    }

    public boolean isShowAllSegments() {
        return _showAllSegments;
    }

    public boolean isShowComments() {
        return _showComments;
    }

    public boolean isShowLatestRevision() {
        return _showLatestRevision;
    }

    public boolean isShowNotes() {
        return _showNotes;
    }

    public boolean isShowPostEditDistance() {
        return _showPostEditDistance;
    }

    public boolean isShowRatings() {
        return _showRatings;
    }

    public boolean isShowSegmentState() {
        return _showSegmentState;
    }

    public void setDiffHighlightOption(SegmentChangesDescriptorDifferenceHighlightOption diffHighlightOption) {
        _diffHighlightOption = diffHighlightOption;
    }

    public void setEnableDiffHighlight(boolean enableDiffHighlight) {
        this._enableDiffHighlight = enableDiffHighlight;
    }

    public void setHideMtScore(boolean hideMtScore) {
        _hideMtScore = hideMtScore;
    }

    public void setIncludeAllPhasesBefore(boolean includeAllPhasesBefore) {
        this._includeAllPhasesBefore = includeAllPhasesBefore;
    }

    public void setIncludeStateOnlyChanges(boolean includeStateOnlyChanges) {
        this._includeStateOnlyChanges = includeStateOnlyChanges;
    }

    public void setReportFileLocation(String reportFileLocation) {
        _reportFileLocation = reportFileLocation;
    }

    public void setShowAllSegments(boolean showAllSeg) {
        _showAllSegments = showAllSeg;
    }

    public void setShowComments(boolean showComments) {
        _showComments = showComments;
    }

    public void setShowLatestRevision(boolean showLatestRevision) {
        _showLatestRevision = showLatestRevision;
    }

    public void setShowNotes(boolean showNotes) {
        _showNotes = showNotes;
    }

    public void setShowPostEditDistance(boolean showPostEditDistance) {
        _showPostEditDistance = showPostEditDistance;
    }

    public void setShowRatings(boolean showRatings) {
        _showRatings = showRatings;
    }

    public void setShowSegmentState(boolean showSegmentState) {
        _showSegmentState = showSegmentState;
    }

}
