/*
 * Lets the user pick a folder in a native dialog, using the shared single-file dialog action, and
 * stores it as the quick tools bilingual files path. This subclass sets the dialog style, names
 * its parameter type, and maps the saved and selected path to one project paths setting.
 */
package org.brarimex.editor.quicktools.browse;

import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class QtSelectBilingualFilesLocationAction extends AbstractSingleFileDialogAction {

	@Override
	public Class<?> getParameterClass() {
		// Each browse action has its own empty parameter subclass, so the action can be told apart
		// by type.
		return QtSelectBilingualFilesLocationParameter.class;
	}

	@Override
	protected void additionalConfiguration(NativeFileDialogConfig config, AbstractSingleFileDialogActionParam param) {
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
		return getProjectPathsConfigurationItem().getQtBilingualFilesPath();
	}

	@Override
	protected void setSelectedPath(String path) {
		getProjectPathsConfigurationItem().setQtBilingualFilesPath(path);
	}

}
