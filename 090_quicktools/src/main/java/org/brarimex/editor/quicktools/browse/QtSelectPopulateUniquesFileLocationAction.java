/*
 * Lets the user pick a folder in a native dialog, using the shared single-file dialog action, for
 * the quick tools populate-uniques report location. The shown path is read through one project
 * paths getter, and the selection is written through a setter with a different name. Style and
 * parameter type are set here as well.
 */
package org.brarimex.editor.quicktools.browse;

import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class QtSelectPopulateUniquesFileLocationAction extends AbstractSingleFileDialogAction {

	@Override
	public Class<?> getParameterClass() {
		return QtSelectPopulateUniquesFileLocationActionParameter.class;
	}

	@Override
	protected void additionalConfiguration(NativeFileDialogConfig config, AbstractSingleFileDialogActionParam param) {
		// Directory style, so a folder is picked even though the configuration accessors mention a
		// report file.
		config.setStyle(NativeFileDialogStyle.DIRECTORY_OPEN);
	}

	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {

	}

	@Override
	protected String getSavedPath() {
		// Reads getQtPopulateReportFilePath, while setSelectedPath writes through
		// setQtPopulateUniquesReportFilePath.
		return getProjectPathsConfigurationItem().getQtPopulateReportFilePath();
	}

	@Override
	protected void setSelectedPath(String path) {
		getProjectPathsConfigurationItem().setQtPopulateUniquesReportFilePath(path);
	}

}
