/*
 * Holds segment changes report choices as independent fields. These are the report location,
 * location option and name prefix, a diff highlight option with its enable flag, and flags for
 * phases, state-only changes, opening the report and which details to show. No member checks a
 * value or relates fields, and every accessor just reads or writes its field.
 */
package org.brarimex.editor.quicktools.action;

public class QtSegmentChangesOptions {

    /**
     * Kept as raw text; QtSegmentChangesDiffHighlightUIType.parse accepts "diffCharacters" and
     * "diffWords" and throws on anything else.
     */
    private String _diffHighlightOption;

    /**
     * Kept apart from _diffHighlightOption, so a true flag may sit beside a null option; nothing
     * here prevents that.
     */
    private boolean _enableDiffHighlight;

    /**
     * The matching field in QtSegmentChangesActionParameter is named includeOlderPhases, so values
     * moved between the two classes cannot be matched by name for this field.
     */
    private boolean _includeAllPhasesBefore;

    private boolean _includeStateOnlyChanges;

    private boolean _openReport;

    private String _reportLocation;

    /**
     * Kept as raw text; QtReportLocationUIType.parse maps "custom" and "original" to constants and
     * throws for other text. It is separate from _reportLocation.
     */
    private String _reportLocationOption;

    private String _reportNamePrefix;

    /**
     * Like every boolean here, it starts false, so a fresh instance has all show flags off until
     * they are set.
     */
    private boolean _showAllSegments;

    private boolean _showComments;

    private boolean _showEditDistance;

    private boolean _showLatestRevision;

    private boolean _showNotes;

    private boolean _showRatings;

    public String getDiffHighlightOption() {
        return _diffHighlightOption;
    }

    public String getReportLocation() {
        return _reportLocation;
    }

    public String getReportLocationOption() {
        return _reportLocationOption;
    }

    public String getReportNamePrefix() {
        return _reportNamePrefix;
    }

    public boolean isEnableDiffHighlight() {
        return _enableDiffHighlight;
    }

    public boolean isIncludeAllPhasesBefore() {
        return _includeAllPhasesBefore;
    }

    public boolean isIncludeStateOnlyChanges() {
        return _includeStateOnlyChanges;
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

    public void setDiffHighlightOption(String diffHighlightOption) {
        this._diffHighlightOption = diffHighlightOption;
    }

    public void setEnableDiffHighlight(boolean enableDiffHighlight) {
        this._enableDiffHighlight = enableDiffHighlight;
    }

    public void setIncludeAllPhasesBefore(boolean includeAllPhasesBefore) {
        this._includeAllPhasesBefore = includeAllPhasesBefore;
    }

    public void setIncludeStateOnlyChanges(boolean includeStateOnlyChanges) {
        this._includeStateOnlyChanges = includeStateOnlyChanges;
    }

    public void setOpenReport(boolean openReport) {
        this._openReport = openReport;
    }

    public void setReportLocation(String reportLocation) {
        this._reportLocation = reportLocation;
    }

    public void setReportLocationOption(String reportLocationOption) {
        this._reportLocationOption = reportLocationOption;
    }

    public void setReportNamePrefix(String reportNamePrefix) {
        this._reportNamePrefix = reportNamePrefix;
    }

    public void setShowAllSegments(boolean showAllSegments) {
        this._showAllSegments = showAllSegments;
    }

    public void setShowComments(boolean showComments) {
        this._showComments = showComments;
    }

    public void setShowEditDistance(boolean showEditDistance) {
        this._showEditDistance = showEditDistance;
    }

    public void setShowLatestRevision(boolean showLatestRevision) {
        this._showLatestRevision = showLatestRevision;
    }

    public void setShowNotes(boolean showNotes) {
        this._showNotes = showNotes;
    }

    public void setShowRatings(boolean showRatings) {
        this._showRatings = showRatings;
    }
}
