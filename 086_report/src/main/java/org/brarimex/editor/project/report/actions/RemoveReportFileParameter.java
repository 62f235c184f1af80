/*
 * Request data for RemoveReportFileController: the project id, the reports to remove and whether
 * their files are deleted from disk as well.
 */
package org.brarimex.editor.project.report.actions;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.project.report.action.commons.ReportDescription;

public class RemoveReportFileParameter extends AbstractWuiControllerParameter {

    /**
     * Defaults to false, which removes only the configuration entries and keeps the report files
     * on disk.
     */
    private boolean _deleteAlso;
    private String _mlProjectId;

    private ReportDescription[] _reportList;

    public RemoveReportFileParameter() {
    }

    public String getMlProjectId() {
        return _mlProjectId;
    }

    public ReportDescription[] getReportList() {
        return _reportList;
    }

    public boolean isDeleteAlso() {
        return _deleteAlso;
    }

    public void setDeleteAlso(boolean deleteAlso) {
        _deleteAlso = deleteAlso;
    }

    public void setMlProjectId(String mlProjectId) {
        _mlProjectId = mlProjectId;
    }

    public void setReportList(ReportDescription[] reportList) {
        _reportList = reportList;
    }
}
