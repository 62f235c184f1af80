/*
 * Identifies one stored report of a project: its numeric id, its content type as text (later
 * parsed into analyze or cleanup) and the target locale text that selects the per-locale project
 * holding it.
 */
package org.brarimex.editor.project.report.action.commons;

public class ReportDescription {

    private Integer _reportId;

    private String _reportType;

    private String _targetLocale;

    public Integer getReportId() {
        return _reportId;
    }

    public String getReportType() {
        return _reportType;
    }

    public String getTargetLocale() {
        return _targetLocale;
    }

    public void setReportId(Integer reportId) {
        _reportId = reportId;
    }

    public void setReportType(String reportType) {
        _reportType = reportType;
    }

    public void setTargetLocale(String targetLocale) {
        _targetLocale = targetLocale;
    }

}
