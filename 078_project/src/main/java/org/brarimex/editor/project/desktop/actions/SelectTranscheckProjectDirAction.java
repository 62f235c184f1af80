/*
 * Lets the user choose a directory through a native dialog with a looked-up title, and ties the
 * choice to the transcheck report directory setting. getSavedPath and setSelectedPath both read
 * and write projTranscheckReportDirPath on the project paths configuration item.
 */
package org.brarimex.editor.project.desktop.actions;

import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class SelectTranscheckProjectDirAction extends AbstractSingleFileDialogAction {


    @Override
    public Class<?> getParameterClass() {
        return SelectCleanupDirActionParameter.class;
    }


    @Override
    protected void additionalConfiguration(NativeFileDialogConfig config, AbstractSingleFileDialogActionParam parameter) {

        config.setStyle(NativeFileDialogStyle.DIRECTORY_OPEN);
        // The title is fetched by key from Messages rather than hard-coded; the NON-NLS marker
        // tells tooling that the key string itself is not for translation.
        config.setTitle(Messages.getString("SelectTranscheckProjectDirAction.0")); //$NON-NLS-1$ 
    }


    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {

    }


    @Override
    protected String getSavedPath() {

        return getProjectPathsConfigurationItem().getProjTranscheckReportDirPath();
    }


    @Override
    protected void setSelectedPath(String path) {

        getProjectPathsConfigurationItem().setProjTranscheckReportDirPath(path);
    }


}
