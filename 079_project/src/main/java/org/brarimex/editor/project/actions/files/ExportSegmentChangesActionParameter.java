/*
 * Holds the settings for exporting a segment changes report on top of SaveDirtyFilesParameter: the
 * chosen files, the phase and process filters, which details to show, diff highlighting, and the
 * report name, location and whether to open it. Every accessor only stores or returns its field,
 * with no validation, copying or defaults beyond Java's, so unset flags read false and unset
 * objects read null.
 */
package org.brarimex.editor.project.actions.files;

import java.util.List;

import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.project.services.model.GridItem;

public class ExportSegmentChangesActionParameter extends SaveDirtyFilesParameter {

	private String _dialogId;

	/**
	 * Free-form text with no check here; the dialog data built by LoadSegmentChangesDialogAction
	 * carries its value under the key diffHighlightOption, and that value is null when the saved
	 * descriptor has no option.
	 */
	private String _diffHighlightOption;

	private boolean _enableDiffHighlight;

	/**
	 * The array reference is kept as passed, so any change the caller makes to it after setFiles
	 * shows up through getFiles.
	 */
	private GridItem[] _files;

	/**
	 * LoadSegmentChangesDialogAction always offers this as true in the dialog data, not as a value
	 * from the saved descriptor.
	 */
	private boolean _filterPerPhases;

	/**
	 * Corresponds to the dialog key includeOlderPhases, whose text differs from this field's name.
	 */
	private boolean _includeAllPhasesBefore;

	private boolean _includeStateOnlyChanges;

	private InitDialogData _initDialogData;

	/**
	 * A wrapper Boolean, unlike the other flags, so it stays null when never set, and callers that
	 * unbox isOpenReportAfterExport must allow for that. The dialog offers it under the key
	 * openReport only when report settings are shown.
	 */
	private Boolean _openReportAfterExport;

	/**
	 * The phase and process name lists are kept by reference, like the files array.
	 */
	private List<String> _phaseNames;

	private List<String> _processNames;

	private String _reportLocation;

	private String _reportName;

	private boolean _showAllSegments;

	private boolean _showComments;

	private boolean _showLatestRevision;

	private boolean _showNotes;

	/**
	 * Corresponds to the dialog key showEditDistance.
	 */
	private boolean _showPostEditDistance;

	private boolean _showRatings;

	private boolean _showSegmentState;

	public String getDialogId() {
		return _dialogId;
	}

	public String getDiffHighlightOption() {
		return _diffHighlightOption;
	}

	public GridItem[] getFiles() {
		return _files;
	}

	/**
	 * @return the initDialogData
	 */
	public InitDialogData getInitDialogData() {
		return _initDialogData;
	}

	/**
	 * @return the phaseNames
	 */
	public List<String> getPhaseNames() {
		return _phaseNames;
	}

	public List<String> getProcessNames() {
		return _processNames;
	}

	public String getReportLocation() {
		return _reportLocation;
	}

	public String getReportName() {
		return _reportName;
	}

	public boolean isEnableDiffHighlight() {
		return _enableDiffHighlight;
	}

	public boolean isFilterPerPhases() {
		return _filterPerPhases;
	}

	public boolean isIncludeAllPhasesBefore() {
		return _includeAllPhasesBefore;
	}

	public boolean isIncludeStateOnlyChanges() {
		return _includeStateOnlyChanges;
	}

	public Boolean isOpenReportAfterExport() {
		return _openReportAfterExport;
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

	public void setDialogId(String dialogId) {
		_dialogId = dialogId;
	}

	public void setDiffHighlightOption(String diffHighlightOption) {
		_diffHighlightOption = diffHighlightOption;
	}

	public void setEnableDiffHighlight(boolean enableDiffHighlight) {
		_enableDiffHighlight = enableDiffHighlight;
	}

	public void setFiles(GridItem[] files) {
		_files = files;
	}

	public void setFilterPerPhases(boolean filterPerPhases) {
		_filterPerPhases = filterPerPhases;
	}

	public void setIncludeAllPhasesBefore(boolean includeAllPhasesBefore) {
		_includeAllPhasesBefore = includeAllPhasesBefore;
	}

	public void setIncludeStateOnlyChanges(boolean includeStateOnlyChanges) {
		_includeStateOnlyChanges = includeStateOnlyChanges;
	}

	/**
	 * @param initDialogData the initDialogData to set
	 */
	public void setInitDialogData(InitDialogData initDialogData) {
		_initDialogData = initDialogData;
	}

	public void setOpenReportAfterExport(Boolean openReportAfterExport) {
		_openReportAfterExport = openReportAfterExport;
	}

	/**
	 * @param phaseNames the phaseNames to set
	 */
	public void setPhaseNames(List<String> phaseNames) {
		_phaseNames = phaseNames;
	}

	public void setProcessNames(List<String> processNames) {
		_processNames = processNames;
	}

	/**
	 * @param reportLocation the reportLocation to set
	 */
	public void setReportLocation(String reportLocation) {
		_reportLocation = reportLocation;
	}

	public void setReportName(String reportName) {
		_reportName = reportName;
	}

	public void setShowAllSegments(boolean showAllSegments) {
		_showAllSegments = showAllSegments;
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
