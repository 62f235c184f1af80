/*
 * Lets the user pick one XML rule file in a native file-open dialog and stores its path as the
 * quick tools transcheck rule file path. Unlike the folder pickers in this package, it uses the
 * file-open style and limits the selectable extensions through ConfigUtils before the dialog is
 * shown.
 */
package org.brarimex.editor.quicktools.browse;

import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class QtTranscheckSelectRuleFileAction extends AbstractSingleFileDialogAction {

	@Override
	public Class<?> getParameterClass() {
		return QtTranscheckSelectRuleFileActionParameter.class;
	}

	@Override
	protected void additionalConfiguration(NativeFileDialogConfig config, AbstractSingleFileDialogActionParam param) {
		// File-open style, because a rule file is picked here rather than a directory.
		config.setStyle(NativeFileDialogStyle.FILE_OPEN);
		// The same single-entry array is passed as both extension arguments below, so only the
		// extension "xml" is offered.
		String[] supportedExtensions = {"xml"};
		// The two trailing false flags are passed as they are, with no options turned on for this
		// dialog.
		ConfigUtils.setSupportedExtensions(config, supportedExtensions, supportedExtensions, false, false);

	}

	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {
		
	}

	@Override
	protected String getSavedPath() {
		return getProjectPathsConfigurationItem().getQtTranscheckRuleFilePath();
	}

	@Override
	protected void setSelectedPath(String path) {
		getProjectPathsConfigurationItem().setQtTranscheckRuleFilePath(path);
	}


}
