/*
 * Configures a native save dialog for choosing the file that a translation memory export writes
 * to, with file filters taken from the requested export type. The chosen path is kept under the
 * export TM file path of the project paths configuration item, apart from the paths the import and
 * directory actions use.
 */
package org.brarimex.editor.tm.desktop.actions;

import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;
import org.brarimex.editor.tm.services.ETmExportType;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class SelectExportedTmFile extends AbstractSingleFileDialogAction {

	@Override
	public Class<?> getParameterClass() {
		return SelectNewTmDirectoryParameter.class;
	}

	@Override
	protected void additionalConfiguration(NativeFileDialogConfig config, AbstractSingleFileDialogActionParam param) {
		config.setStyle(NativeFileDialogStyle.FILE_SAVE);
		String fileType = param.getFileType();
		ETmExportType exportType;
		// A lookup failure for the export type name comes out as an IllegalArgumentException and
		// is rethrown as ActionServiceException, so the action fails through the service error
		// path.
		try {
			exportType = ETmExportType.getType(fileType);
		} catch (IllegalArgumentException e) {
			throw new ActionServiceException(e);
		}
		String[] supportedExtensions = exportType.getSupportedExtensions();
		ConfigUtils.setSupportedExtensions(config, supportedExtensions, supportedExtensions, false, false);
	}

	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {
		AbstractSingleFileDialogActionParam param = (AbstractSingleFileDialogActionParam) parameter;
		String fileType = param.getFileType();
		// Only null is rejected here; an empty or unknown type passes this check and is left to
		// the type lookup in additionalConfiguration.
		if (fileType == null) {
			throw new ActionServiceException("Export type have to be specified; (fileType)", false);
		}
	}

	@Override
	protected String getSavedPath() {
		return getProjectPathsConfigurationItem().getExportTmFilePath();
	}

	@Override
	protected void setSelectedPath(String path) {
		getProjectPathsConfigurationItem().setExportTmFilePath(path);
	}

}
