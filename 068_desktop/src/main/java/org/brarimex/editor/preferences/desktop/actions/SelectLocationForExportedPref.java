/*
 * Configures a save-style native file dialog for exported preference files. It ties that dialog to
 * the export preferences path stored in the project paths configuration item. The inherited
 * single-file dialog action calls additionalConfiguration to shape the dialog. It calls
 * getSavedPath and setSelectedPath to read and write that stored path.
 */
package org.brarimex.editor.preferences.desktop.actions;

import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class SelectLocationForExportedPref extends AbstractSingleFileDialogAction {

    private static final String PREF = "pref";

    @Override
    public Class<?> getParameterClass() {
        return SelectLocationForExportedPrefParam.class;
    }

    @Override
    protected void additionalConfiguration(NativeFileDialogConfig config,
	    AbstractSingleFileDialogActionParam abstractSingleFileDialogActionParam) {
	config.setStyle(NativeFileDialogStyle.FILE_SAVE);
	// The same one-element array is passed as both the extension list and the display-name list,
	// so the filter has a single entry, pref.
	final String[] supportedExtensions = { PREF };
	ConfigUtils.setSupportedExtensions(config, supportedExtensions, supportedExtensions, false, false);
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {

    }

    @Override
    protected String getSavedPath() {
	return getProjectPathsConfigurationItem().getExportPreferencesFilePath();
    }

    @Override
    protected void setSelectedPath(String path) {
	getProjectPathsConfigurationItem().setExportPreferencesFilePath(path);
    }

}
