/*
 * Sets up a native file-open dialog that is limited to files with the sdlppx extension and
 * remembers nothing between calls. The path getter returns null and the setter discards its
 * argument, so no stored location is used or updated.
 */
package org.brarimex.editor.project.desktop.actions;

import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class SelectSdlppxFilePathAction
extends AbstractSingleFileDialogAction {


	@Override
	public Class<?> getParameterClass() {
		return SelectSdlppxFilePathActionParameter.class;
	}


	@Override
	protected void additionalConfiguration(final NativeFileDialogConfig config, final AbstractSingleFileDialogActionParam parameter) {

		config.setStyle(NativeFileDialogStyle.FILE_OPEN);

		// The same one-entry array is passed as both extension arguments of
		// setSupportedExtensions.
		final String[] prjFileExt = { "sdlppx" };

		ConfigUtils.setSupportedExtensions(config, prjFileExt, prjFileExt, false, false);
	}


	@Override
	protected void checkParameter(final Object parameter) throws ActionServiceException {
		// no checks here
	}


	/**
	 * Returns null because no setting backs this dialog.
	 */
	@Override
	protected String getSavedPath() {
		return null;
	}


	@Override
	protected void setSelectedPath(final String path) {
		// nothing to save here

	}

}
