/*
 * Collects every setting of a segment changes report run on top of the progress action parameter
 * base: file ids, phase and process name lists, report location and naming, diff highlighting, and
 * a set of show and include flags. It carries the same settings as QtSegmentChangesOptions except
 * includeAllPhasesBefore. It adds file ids, phase and process lists, phase filtering,
 * includeOlderPhases, dialog init data and showSegmentState. Nothing here copies between the two
 * classes or checks values, and every accessor just reads or writes its field.
 */
package org.brarimex.editor.quicktools.action;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class QtSegmentChangesActionParameter extends AbstractProgressActionParameter {

    /**
     * Kept as raw text rather than the enum; QtSegmentChangesDiffHighlightUIType.parse turns
     * "diffCharacters" or "diffWords" into a constant and throws IllegalArgumentException on
     * anything else, so check with isValid first.
     */
    private String _diffHighlightOption;

    /**
     * Stored independently of _diffHighlightOption; nothing here clears or requires one when the
     * other changes.
     */
    private boolean _enableDiffHighlight;

    private List<String> _fileIds;

    /**
     * No code in this class links this flag to _phaseNames, so a null or empty phase list can sit
     * beside a true flag.
     */
    private boolean _filterPerPhases;

    /**
     * Its counterpart in QtSegmentChangesOptions is named includeAllPhasesBefore, so code moving
     * values between the two classes cannot match this pair by name.
     */
    private boolean _includeOlderPhases;

    private boolean _includeStateOnlyChanges;

    private InitDialogData _initDialogData;

    private boolean _openReport;

    /**
     * Lists start null and are kept by reference; a setter never copies, so edits to the passed
     * list appear through the getter.
     */
    private List<String> _phaseNames;

    private List<String> _processNames;

    private String _reportLocation;

    /**
     * Kept as raw text; QtReportLocationUIType.parse accepts only "custom" or "original", while
     * _reportLocation holds its own value separately.
     */
    private String _reportLocationOption;

    private String _reportNamePrefix;

    private boolean _showAllSegments;

    private boolean _showComments;

    private boolean _showEditDistance;

    private boolean _showLatestRevision;

    private boolean _showNotes;

    private boolean _showRatings;

    private boolean _showSegmentState;

    /**
     * Every boolean field starts false, so a parameter built without setter calls has all show and
     * include flags off.
     */
    public String getDiffHighlightOption() {
        return _diffHighlightOption;
    }

    public List<String> getFileIds() {
        return _fileIds;
    }

    public InitDialogData getInitDialogData() {
        return _initDialogData;
    }

    public List<String> getPhaseNames() {
        return _phaseNames;
    }

    public List<String> getProcessNames() {
        return _processNames;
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

    public boolean isFilterPerPhases() {
        return _filterPerPhases;
    }

    public boolean isIncludeOlderPhases() {
        return _includeOlderPhases;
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

    public boolean isShowSegmentState() {
        return _showSegmentState;
    }

    public void setDiffHighlightOption(String diffHighlightOption) {
        this._diffHighlightOption = diffHighlightOption;
    }

    public void setEnableDiffHighlight(boolean enableDiffHighlight) {
        this._enableDiffHighlight = enableDiffHighlight;
    }

    public void setFileIds(List<String> fileIds) {
        this._fileIds = fileIds;
    }

    public void setFilterPerPhases(boolean filterPerPhases) {
        this._filterPerPhases = filterPerPhases;
    }

    public void setIncludeOlderPhases(boolean includeOlderPhases) {
        this._includeOlderPhases = includeOlderPhases;
    }

    public void setIncludeStateOnlyChanges(boolean includeStateOnlyChanges) {
        this._includeStateOnlyChanges = includeStateOnlyChanges;
    }

    public void setInitDialogData(InitDialogData initDialogData) {
        this._initDialogData = initDialogData;
    }

    public void setOpenReport(boolean openReport) {
        this._openReport = openReport;
    }

    public void setPhaseNames(List<String> phaseNames) {
        this._phaseNames = phaseNames;
    }

    public void setProcessNames(List<String> processNames) {
        this._processNames = processNames;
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

    public void setShowSegmentState(boolean showSegmentState) {
        this._showSegmentState = showSegmentState;
    }
}
