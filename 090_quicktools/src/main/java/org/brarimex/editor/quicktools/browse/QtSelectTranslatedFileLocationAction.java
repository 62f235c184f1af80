/*
 * Lets the user pick a folder in a native dialog, using the shared single-file dialog action, and
 * stores it as the quick tools translated file path. This subclass sets the directory style, names
 * its parameter type, and maps the saved and selected path to that one project paths setting.
 */
package org.brarimex.editor.quicktools.browse;

import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class QtSelectTranslatedFileLocationAction extends AbstractSingleFileDialogAction {

	@Override
	public Class<?> getParameterClass() {
		return QtSelectTranslatedFileLocationActionParameter.class;
	}

	@Override
	protected void additionalConfiguration(NativeFileDialogConfig config, AbstractSingleFileDialogActionParam param) {
		// A directory style is set even though the accessors are named for a file path.
		config.setStyle(NativeFileDialogStyle.DIRECTORY_OPEN);

	}

	/**
	 * Performs no validation, so any parameter object is accepted and nothing is thrown.
	 */
	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {
		
	}

	@Override
	protected String getSavedPath() {
		return getProjectPathsConfigurationItem().getQtTranslatedFilePath();
	}

	@Override
	protected void setSelectedPath(String path) {
		getProjectPathsConfigurationItem().setQtTranslatedFilePath(path);
	}

}
