/*
 * Holds the input of a report export: the ML project id, a ReportDescription naming the stored
 * report, the output file type and an optional save path, which when empty makes a desktop session
 * ask the user through a save dialog.
 */
package org.brarimex.editor.project.report.actions;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;
import org.brarimex.editor.project.report.action.commons.ReportDescription;

public class ExportReportFileParameter extends AbstractProgressActionParameter {

    /**
     * Text parsed as a ReportFileType, also used as the extension added to the save path.
     */
    private String _fileType;

    private String _mlProjectId;

    private ReportDescription _reportDescription;

    private String _saveFilePath;

    public String getFileType() {
        return _fileType;
    }

    public String getMlProjectId() {
        return _mlProjectId;
    }

    public ReportDescription getReportDescription() {
        return _reportDescription;
    }

    public String getSaveFilePath() {
        return _saveFilePath;
    }

    public void setFileType(String fileType) {
        _fileType = fileType;
    }

    public void setMlProjectId(String mlProjectId) {
        _mlProjectId = mlProjectId;
    }

    public void setReportDescription(ReportDescription reportDescription) {
        _reportDescription = reportDescription;
    }

    public void setSaveFilePath(String saveFilePaths) {
        _saveFilePath = saveFilePaths;
    }

}
