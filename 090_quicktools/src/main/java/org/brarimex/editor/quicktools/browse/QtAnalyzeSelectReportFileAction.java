/*
 * Opens a native save-file dialog for an analysis report and stores the chosen path as the
 * project's analyze report path. checkParameter requires a non-empty fileType that ReportFileType
 * accepts. additionalConfiguration limits the dialog to that type, and postProcessSelected appends
 * the type's report extension when the chosen name has none. Both of these parse fileType without
 * checking it, so they depend on checkParameter having accepted it first.
 */
package org.brarimex.editor.quicktools.browse;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;
import org.brarimex.editor.project.report.services.commons.ReportFileType;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class QtAnalyzeSelectReportFileAction extends AbstractSingleFileDialogAction {

    @Override
    public Class<?> getParameterClass() {
        return QtAnalyzeSelectReportFileActionParameter.class;
    }

    @Override
    protected void additionalConfiguration(NativeFileDialogConfig config, AbstractSingleFileDialogActionParam param) {
        config.setStyle(NativeFileDialogStyle.FILE_SAVE);

        String fileType = param.getFileType();
        ReportFileType reportType = ReportFileType.parse(fileType);
        // The same one-element array serves as both the extension list and its display names, with
        // both boolean options off.
        String[] supportedExtensions = { reportType.getName() };

        ConfigUtils.setSupportedExtensions(config, supportedExtensions, supportedExtensions, false, false);
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        QtAnalyzeSelectReportFileActionParameter param = (QtAnalyzeSelectReportFileActionParameter) parameter;

        String fileType = param.getFileType();
        // The emptiness check comes before isValid, so a missing type gets the more specific
        // message.
        if (StringUtils.isEmpty(fileType)) {
            throw new ActionServiceException("You have to set \"fileType\" parameter.");
        }

        if (!ReportFileType.isValid(fileType)) {
            throw new ActionServiceException(
                    "You have to set \"file Type\" parameter as one one of the following: HTML, CSV, XSL");
        }
    }

    @Override
    protected String getSavedPath() {
        return getProjectPathsConfigurationItem().getQtAnalyzeReportFilePath();
    }

    @Override
    protected String postProcessSelected(AbstractSingleFileDialogActionParam param, String path) {
        // FilenameUtils.getExtension returns an empty string when the name has no dot after the
        // last separator. For example, report gets the report extension appended, while report.txt
        // is kept as it is, even if .txt is not the chosen type.
        if (StringUtils.isEmpty(FilenameUtils.getExtension(path))) {
            ReportFileType reportType = ReportFileType.parse(param.getFileType());
            // The appended suffix comes from getReportExtension, not from getName as in the dialog
            // filter.
            path += "." + reportType.getReportExtension();
        }

        return path;
    }

    @Override
    protected void setSelectedPath(String path) {
        getProjectPathsConfigurationItem().setQtAnalyzeReportFilePath(path);
    }
}
