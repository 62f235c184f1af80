/*
 * Opens a native save-file dialog for a cleanup report and stores the chosen path as the project's
 * cleanup report path. checkParameter requires a non-empty fileType that ReportFileType accepts.
 * additionalConfiguration limits the dialog to that type's name, and postProcessSelected appends
 * the same name as an extension when the chosen file has none. Both parse fileType without
 * checking it, so they depend on it having passed checkParameter.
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

public class QtCleanupSelectReportFileAction extends AbstractSingleFileDialogAction {

	@Override
	public Class<?> getParameterClass() {
		return QtCleanupSelectReportFileActionParameter.class;
	}

	@Override
	protected void additionalConfiguration(NativeFileDialogConfig config, AbstractSingleFileDialogActionParam param) {
		config.setStyle(NativeFileDialogStyle.FILE_SAVE);

		String fileType = param.getFileType();
		ReportFileType reportType = ReportFileType.parse(fileType);
		String[] supportedExtensions = { reportType.getName() };

		// The one-element array is used as both the extensions and their display names, with both
		// boolean options off.
		ConfigUtils.setSupportedExtensions(config, supportedExtensions, supportedExtensions, false, false);
	}

	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {
		QtCleanupSelectReportFileActionParameter param = (QtCleanupSelectReportFileActionParameter) parameter;

		String fileType = param.getFileType();
		if (StringUtils.isEmpty(fileType)) {
			// The missing-type error is raised with the false flag, while the invalid-type error
			// below uses the single-argument constructor.
			throw new ActionServiceException("You have to set \"fileType\" parameter.", false);
		}

		if (!ReportFileType.isValid(fileType)) {
			throw new ActionServiceException(
					"You have to set \"file Type\" parameter as one one of the following: HTML, CSV, XSL");
		}
	}

	@Override
	protected String getSavedPath() {
		return getProjectPathsConfigurationItem().getQtCleanupReportFilePath();
	}

	@Override
	protected String postProcessSelected(AbstractSingleFileDialogActionParam param, String path) {

		String fileType = param.getFileType();
		ReportFileType reportType = ReportFileType.parse(fileType);
		// FilenameUtils.getExtension is empty when the name has no dot after the last separator.
		// For example, cleanup gets a dot and the type name appended, while cleanup.txt is left as
		// it is.
		if (StringUtils.isEmpty(FilenameUtils.getExtension(path))) {
			path += "." + reportType.getName();
		}

		return path;
	}

	@Override
	protected void setSelectedPath(String path) {
		getProjectPathsConfigurationItem().setQtCleanupReportFilePath(path);
	}
}
