/*
 * Lets the user pick a folder in a native dialog, using the shared single-file dialog action, and
 * stores it as the quick tools transcheck report path. It differs from the other folder pickers in
 * one way: it overrides postProcessSelected, so the dialog result reaches the rest of the action
 * without the base class's post-processing.
 */
package org.brarimex.editor.quicktools.browse;

import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class QtTranscheckSelectReportFileAction extends AbstractSingleFileDialogAction {

	@Override
	public Class<?> getParameterClass() {
		return QtTranscheckSelectReportFileActionParameter.class;
	}

	@Override
	protected void additionalConfiguration(NativeFileDialogConfig config, AbstractSingleFileDialogActionParam param) {
		// Directory style, so the report location is chosen as a folder.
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
		return getProjectPathsConfigurationItem().getQtTranscheckReportPath();
	}

	@Override
	protected void setSelectedPath(String path) {
		getProjectPathsConfigurationItem().setQtTranscheckReportPath(path);
	}

	// The selected directory is used as is
	@Override
	protected String postProcessSelected(AbstractSingleFileDialogActionParam param, String path) {		
		// Returning the argument unchanged replaces whatever the inherited version of this hook
		// would do to the selected path.
		return path;
	}
	

}
