/*
 * Lets the user pick a folder in a native dialog, using the shared single-file dialog action, and
 * stores it as the quick tools extract-uniques directory path. This subclass sets the directory
 * dialog style, names its parameter type, and maps the saved and selected path to that setting.
 */
package org.brarimex.editor.quicktools.browse;

import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class QtSelectExtractUniquesFileLocationAction extends AbstractSingleFileDialogAction {

	@Override
	public Class<?> getParameterClass() {
		return QtSelectExtractUniquesFileLocationActionParameter.class;
	}

	@Override
	protected void additionalConfiguration(NativeFileDialogConfig config, AbstractSingleFileDialogActionParam param) {
		// A directory style is set instead of a file style because the stored value is a directory
		// path.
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
		return getProjectPathsConfigurationItem().getQtExtractUniquesDirPath();
	}

	@Override
	protected void setSelectedPath(String path) {
		getProjectPathsConfigurationItem().setQtExtractUniquesDirPath(path);
	}

}
