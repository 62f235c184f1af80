/*
 * Holds the settings for a project analysis request: which files and translation memories to use,
 * pretranslation and locking options, internal fuzzy calculation, and where and how to write the
 * report. Nearly every accessor stores or returns its field unchanged. The exceptions are the
 * report settings and report type getters, which turn their raw strings into enums at read time,
 * so bad text is stored without complaint and only shows up when read.
 */
package org.brarimex.editor.project.actions.files;

import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;
import org.brarimex.editor.project.report.services.commons.ProjectAnalyzeReportType;
import org.brarimex.editor.project.report.services.commons.ReportFileType;
import org.brarimex.editor.project.services.model.GridItem;

public class AnalyzeProjectActionParameter extends AbstractProjectActionParameter {

    private String _selectedAnalyzeOption;
    private boolean _blockEditingSource;
    private boolean _blockMergingSegments;
    private boolean _calculateInternalFuzzy;
    private String _selectedCopyNoMatchOption;
    private String _dialogId;
    /**
     * Same GridItem type that getOpenedFiles in AbstractProjectAction reads, where each item
     * supplies a target language and a set of document ids.
     */
    private GridItem[] _files;
    private boolean _includeFuzzyAsTm;
    /**
     * Stored as given; no range is enforced here, so any int, including negatives, passes through.
     */
    private int _internalFuzzyValue;
    private boolean _lockGoldenMatchesFromEditing;
    private boolean _pretranslate;
    private boolean _usePrimaryMtNoMatch;
    private boolean _ignoreTranslated;
    private boolean _ignoreTranslatedExacts;
    /**
     * Like the internal fuzzy value, this is kept without validation, and it is set independently
     * of the pretranslate flag.
     */
    private int _pretranslateValue;
    private String _reportLocation;
    private String _reportName;
    /**
     * Kept as raw text and parsed only when getReportSettings is called.
     */
    private String _reportSettings;
    /**
     * Kept as raw text; getSelectedReportType validates it before parsing.
     */
    private String _selectedReportType;
    private GridItem[] _tms;

    public String getDialogId() {
        return _dialogId;
    }

    public GridItem[] getFiles() {
        return _files;
    }

    public int getInternalFuzzyValue() {
        return _internalFuzzyValue;
    }

    public int getPretranslateValue() {
        return _pretranslateValue;
    }

    public String getReportLocation() {
        return _reportLocation;
    }

    public String getReportName() {
        return _reportName;
    }

    public ProjectAnalyzeReportType getReportSettings() {
        // Parsed again on every call, so each read reflects the latest string; what a null or
        // unknown string yields depends on ProjectAnalyzeReportType.parse.
        return ProjectAnalyzeReportType.parse(_reportSettings);
    }

    public String getSelectedAnalyzeOption() {
        return _selectedAnalyzeOption;
    }

    public String getSelectedCopyNoMatchOption() {
        return _selectedCopyNoMatchOption;
    }

    public ReportFileType getSelectedReportType() {
        // isValid is checked before parse, so an unrecognized string gives null rather than
        // reaching parse, and callers must handle that null.
        return ReportFileType.isValid(_selectedReportType) ? ReportFileType.parse(_selectedReportType) : null;
    }

    public GridItem[] getTms() {
        return _tms;
    }

    public boolean isBlockEditingSource() {
        return _blockEditingSource;
    }

    public boolean isBlockMergingSegments() {
        return _blockMergingSegments;
    }

    public boolean isCalculateInternalFuzzy() {
        return _calculateInternalFuzzy;
    }

    public boolean isIgnoreTranslated() {
        return _ignoreTranslated;
    }

    public boolean isIgnoreTranslatedExacts() {
        return _ignoreTranslatedExacts;
    }

    public boolean isIncludeFuzzyAsTm() {
        return _includeFuzzyAsTm;
    }

    public boolean isLockGoldenMatchesFromEditing() {
        return _lockGoldenMatchesFromEditing;
    }

    public boolean isPretranslate() {
        return _pretranslate;
    }

    public boolean isUsePrimaryMtNoMatch() {
        return _usePrimaryMtNoMatch;
    }

    public void setBlockEditingSource(boolean blockEditingSource) {
        _blockEditingSource = blockEditingSource;
    }

    public void setBlockMergingSegments(boolean blockMergingSegments) {
        _blockMergingSegments = blockMergingSegments;
    }

    public void setCalculateInternalFuzzy(boolean calculateInteranlFuzzy) {
        _calculateInternalFuzzy = calculateInteranlFuzzy;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    public void setFiles(GridItem[] files) {
        _files = files;
    }

    public void setIgnoreTranslated(boolean ignoreTranslated) {
        _ignoreTranslated = ignoreTranslated;
    }

    public void setIgnoreTranslatedExacts(boolean ignoreTranslatedExacts) {
        _ignoreTranslatedExacts = ignoreTranslatedExacts;
    }

    public void setIncludeFuzzyAsTm(boolean includeFuzzyAsTm) {
        _includeFuzzyAsTm = includeFuzzyAsTm;
    }

    public void setInternalFuzzyValue(int internalFuzzyValue) {
        _internalFuzzyValue = internalFuzzyValue;
    }

    public void setLockGoldenMatchesFromEditing(boolean lockGoldenMatchesFromEditing) {
        _lockGoldenMatchesFromEditing = lockGoldenMatchesFromEditing;
    }

    public void setPretranslate(boolean pretranslate) {
        _pretranslate = pretranslate;
    }

    public void setPretranslateValue(int pretranslateValue) {
        _pretranslateValue = pretranslateValue;
    }

    public void setReportLocation(String reportLocation) {
        _reportLocation = reportLocation;
    }

    public void setReportName(String reportName) {
        _reportName = reportName;
    }

    /**
     * Any string is accepted here; its meaning is decided only when getReportSettings parses it.
     */
    public void setReportSettings(String reportSettings) {
        _reportSettings = reportSettings;
    }

    public void setSelectedAnalyzeOption(String selectedAnalyzeOption) {
        _selectedAnalyzeOption = selectedAnalyzeOption;
    }

    public void setSelectedCopyNoMatchOption(String selectedCopyNoMatchOption) {
        _selectedCopyNoMatchOption = selectedCopyNoMatchOption;
    }

    /**
     * Invalid text is not rejected at this point; it comes back as null from
     * getSelectedReportType.
     */
    public void setSelectedReportType(String reportType) {
        _selectedReportType = reportType;
    }

    public void setTms(GridItem[] tms) {
        _tms = tms;
    }

    public void setUsePrimaryMtNoMatch(boolean usePrimaryMtNoMatch) {
        _usePrimaryMtNoMatch = usePrimaryMtNoMatch;
    }
}
