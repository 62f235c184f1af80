/*
 * Carries the project id and report description that OpenReportFileAction validates and uses to
 * locate and render a stored report; both start null until the setters fill them.
 */
package org.brarimex.editor.project.report.actions;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;
import org.brarimex.editor.project.report.action.commons.ReportDescription;

public class OpenReportFileParameter extends AbstractProgressActionParameter {

    private String _mlProjectId;

    private ReportDescription _reportDescription;

    public OpenReportFileParameter() {
    }

    public String getMlProjectId() {
        return _mlProjectId;
    }

    public ReportDescription getReportDescription() {
        return _reportDescription;
    }

    public void setMlProjectId(String mlProjectId) {
        _mlProjectId = mlProjectId;
    }

    public void setReportDescription(ReportDescription reportDescription) {
        _reportDescription = reportDescription;
    }

}
