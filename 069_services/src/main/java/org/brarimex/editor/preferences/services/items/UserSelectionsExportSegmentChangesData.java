/*
 * Holds ten boolean choices as a configuration item that tracks whether it has been modified. The
 * constructor turns on comments, ratings and diff highlighting. Every setter writes its value and
 * marks the item modified only when the value actually changes, so setting the current value
 * leaves the flag alone. Only clearModified resets the flag.
 */
package org.brarimex.editor.preferences.services.items;

import org.brarimex.editor.project.services.ConfigurationItemDescriptor;

public class UserSelectionsExportSegmentChangesData implements
        ConfigurationItemDescriptor {

    private boolean _enableDiffHighlight;

    private boolean _includeAllPhasesBefore;

    /**
     * Set by any setter that changes a value. Once set, it stays true, even if a value is later
     * changed back, until clearModified is called.
     */
    private boolean _modified;

    private boolean _openReport;

    private boolean _showAllSegments;

    private boolean _showComments;

    private boolean _showEditDistance;

    private boolean _showLatestRevision;

    private boolean _showNotes;

    private boolean _showRatings;

    /**
     * The other seven flags, including _modified, keep Java's default of false, so a new instance
     * reports no modification.
     */
    public UserSelectionsExportSegmentChangesData() {
        _showComments = true;
        _showRatings = true;
        _enableDiffHighlight = true;
    }

    /**
     * Resets only the flag and leaves every value as it is, so a later change is reported again.
     */
    @Override
    public void clearModified() {
        setModified(false);
    }

    public boolean isEnableDiffHighlight() {
        return _enableDiffHighlight;
    }

    public boolean isIncludeAllPhasesBefore() {
        return _includeAllPhasesBefore;
    }

    @Override
    public boolean isModified() {
        return _modified;
    }

    public boolean isOpenReport() {
        return _openReport;
    }

    public boolean isShowAllSegments() {
        return _showAllSegments;
    }

    public boolean isShowComments() {
        return _showComments;
    }

    public boolean isShowEditDistance() {
        return _showEditDistance;
    }

    public boolean isShowLatestRevision() {
        return _showLatestRevision;
    }

    public boolean isShowNotes() {
        return _showNotes;
    }

    public boolean isShowRatings() {
        return _showRatings;
    }

    public void setEnableDiffHighlight(boolean enableDiffHighlight) {
        // Example: a new instance has highlighting on. Calling setEnableDiffHighlight(true) leaves
        // modified false, while setEnableDiffHighlight(false) sets it true. Setting it back to
        // true afterwards keeps modified true.
        if (enableDiffHighlight != isEnableDiffHighlight()) {
            _enableDiffHighlight = enableDiffHighlight;
            setModified(true);
        }
    }

    public void setIncludeAllPhasesBefore(boolean includeAllPhasesBefore) {
        if (includeAllPhasesBefore != isIncludeAllPhasesBefore()) {
            _includeAllPhasesBefore = includeAllPhasesBefore;
            setModified(true);
        }
    }

    public void setOpenReport(boolean openReport) {
        if (openReport != isOpenReport()) {
            _openReport = openReport;
            setModified(true);
        }
    }

    public void setShowAllSegments(boolean showAllSegments) {
        if (showAllSegments != isShowAllSegments()) {
            _showAllSegments = showAllSegments;
            setModified(true);
        }
    }

    public void setShowComments(boolean showComments) {
        if (showComments != isShowComments()) {
            _showComments = showComments;
            setModified(true);
        }
    }

    public void setShowEditDistance(boolean showEditDistance) {
        if (showEditDistance != isShowEditDistance()) {
            _showEditDistance = showEditDistance;
            setModified(true);
        }
    }

    public void setShowLatestRevision(boolean showLatestRevision) {
        if (showLatestRevision != isShowLatestRevision()) {
            _showLatestRevision = showLatestRevision;
            setModified(true);
        }
    }

    public void setShowNotes(boolean showNotes) {
        if (showNotes != isShowNotes()) {
            _showNotes = showNotes;
            setModified(true);
        }
    }

    public void setShowRatings(boolean showRatings) {
        if (showRatings != isShowRatings()) {
            _showRatings = showRatings;
            setModified(true);
        }
    }

    /**
     * Private, so outside code can clear the flag only through clearModified and cannot set it
     * directly.
     */
    private void setModified(boolean modified) {
        _modified = modified;
    }
}
