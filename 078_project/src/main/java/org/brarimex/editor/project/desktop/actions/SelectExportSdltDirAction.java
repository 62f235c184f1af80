/*
 * Opens a native directory chooser for picking an export location and titles it with text from the
 * Messages bundle. getSavedPath and setSelectedPath read and write the ExportSdltDirPath entry of
 * the project paths configuration item. The directory chosen last is therefore kept there as the
 * saved path for the next opening.
 */
package org.brarimex.editor.project.desktop.actions;

import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class SelectExportSdltDirAction extends AbstractSingleFileDialogAction {

	/**
	 * Looked up once, when the class is initialized, and reused for every dialog it opens.
	 */
	private static final String SELECT_EXPORT_LOCATION_VIEWABLE = Messages
			.getString("SelectExportSdltDirAction.0");

	public Class<?> getParameterClass() {
		return SelectExportSdltDirActionParameter.class;
	}

	@Override
	protected void additionalConfiguration(NativeFileDialogConfig config,
			AbstractSingleFileDialogActionParam actionParam) {
		config.setStyle(NativeFileDialogStyle.DIRECTORY_OPEN);
		config.setTitle(SELECT_EXPORT_LOCATION_VIEWABLE);
	}

	protected void checkParameter(Object object)
			throws ActionServiceException {
	}

	@Override
	protected String getSavedPath() {
		return getProjectPathsConfigurationItem().getExportSdltDirPath();
	}

	@Override
	protected void setSelectedPath(String path) {
		getProjectPathsConfigurationItem().setExportSdltDirPath(path);
	}
}
