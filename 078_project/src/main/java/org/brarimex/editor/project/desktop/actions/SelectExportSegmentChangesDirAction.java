/*
 * Opens a native directory chooser, titled from the Messages bundle, for picking where segment
 * change reports are exported. getSavedPath and setSelectedPath read and write the
 * ProjExportSegmentChangesDirPath entry of the project paths configuration item, so the directory
 * chosen last is kept there for the next opening.
 */
package org.brarimex.editor.project.desktop.actions;

import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class SelectExportSegmentChangesDirAction extends AbstractSingleFileDialogAction {

	public Class<?> getParameterClass() {
		return SelectExportSegmentChangesDirParameter.class;
	}

	@Override
	protected void additionalConfiguration(NativeFileDialogConfig config,
			AbstractSingleFileDialogActionParam actionParam) {
		config.setStyle(NativeFileDialogStyle.DIRECTORY_OPEN);
		config.setTitle(Messages.getString("SelectExportSegmentChangesDirAction.0"));
	}

	/**
	 * Accepts any parameter object without checking it.
	 */
	protected void checkParameter(Object object) throws ActionServiceException {
	}

	@Override
	protected String getSavedPath() {
		return getProjectPathsConfigurationItem().getProjExportSegmentChangesDirPath();
	}

	@Override
	protected void setSelectedPath(String path) {
		getProjectPathsConfigurationItem().setProjExportSegmentChangesDirPath(path);

	}
}
