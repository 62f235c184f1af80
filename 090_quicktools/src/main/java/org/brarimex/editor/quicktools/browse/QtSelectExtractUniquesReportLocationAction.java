/*
 * Lets the user pick a folder in a native dialog, using the shared single-file dialog action, and
 * records it as the quick tools extract-uniques report path. Only the dialog style, the parameter
 * type and the mapping of the saved and selected path to one project paths setting are specific to
 * this subclass.
 */
package org.brarimex.editor.quicktools.browse;

import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class QtSelectExtractUniquesReportLocationAction extends AbstractSingleFileDialogAction {

	@Override
	public Class<?> getParameterClass() {
		return QtSelectExtractUniquesReportLocationActionParameter.class;
	}

	@Override
	protected void additionalConfiguration(NativeFileDialogConfig config, AbstractSingleFileDialogActionParam param) {
		// Directory style, so the report location is chosen as a folder rather than as a single
		// file.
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
		return getProjectPathsConfigurationItem().getQtExtractUniquesReportPath();
	}

	@Override
	protected void setSelectedPath(String path) {
		getProjectPathsConfigurationItem().setQtExtractUniquesReportPath(path);
	}

}
