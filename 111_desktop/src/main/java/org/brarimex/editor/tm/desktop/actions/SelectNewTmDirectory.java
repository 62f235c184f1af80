/*
 * Configures a native directory picker for choosing a translation memory directory, with no file
 * filters and no parameter validation. The earlier chosen directory is read from the TM directory
 * path of the project paths configuration item, and a new selection is written back there.
 */
package org.brarimex.editor.tm.desktop.actions;

import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class SelectNewTmDirectory extends AbstractSingleFileDialogAction {

	@Override
	public Class<?> getParameterClass() {
		return SelectNewTmDirectoryParameter.class;
	}

	@Override
	protected void additionalConfiguration(NativeFileDialogConfig config, AbstractSingleFileDialogActionParam param) {
		config.setStyle(NativeFileDialogStyle.DIRECTORY_OPEN);
	}

	/**
	 * No extra fields are required, so any parameter object is accepted.
	 */
	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {
		// do nothing
	}

	@Override
	protected String getSavedPath() {
		return getProjectPathsConfigurationItem().getTmDirPath();
	}

	@Override
	protected void setSelectedPath(String path) {
		getProjectPathsConfigurationItem().setTmDirPath(path);
	}

}
