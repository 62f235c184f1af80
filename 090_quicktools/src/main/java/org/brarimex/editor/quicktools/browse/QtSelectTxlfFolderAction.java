/*
 * Sets up a native dialog that picks one directory for quick-tools TXLF files and keeps the chosen
 * path in the project paths configuration item.
 */
package org.brarimex.editor.quicktools.browse;

import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class QtSelectTxlfFolderAction extends AbstractSingleFileDialogAction {

	@Override
	public Class<?> getParameterClass() {
		// Names the parameter type this action works with, which adds nothing to the shared
		// single-file dialog parameter.
		return QtSelectTxlfFolderActionParameter.class;
	}

	@Override
	protected void additionalConfiguration(NativeFileDialogConfig config, AbstractSingleFileDialogActionParam parameter) {
		// The DIRECTORY_OPEN style makes the dialog choose a folder instead of a file.
		config.setStyle(NativeFileDialogStyle.DIRECTORY_OPEN);
	}

	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {
	}

	@Override
	protected String getSavedPath() {
		// Reads the same configuration property that setSelectedPath writes, so a folder stored
		// there is what this returns later.
		return getProjectPathsConfigurationItem().getQtTxlfFilePath();
	}

	@Override
	protected void setSelectedPath(String path) {
		getProjectPathsConfigurationItem().setQtTxlfFilePath(path);
	}
}
