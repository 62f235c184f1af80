/*
 * Lets the user choose a directory through a native dialog and binds the result to the project
 * directory setting of the project paths configuration. It differs from the previous-directory
 * action only in which setting its path getter and setter use: both read and write projectDirPath,
 * so the stored and read values stay in step.
 */
package org.brarimex.editor.project.desktop.actions;

import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class SelectSaveProjectDirAction extends AbstractSingleFileDialogAction {


    @Override
    public Class<?> getParameterClass() {
        return SelectSaveProjectDirActionParameter.class;
    }


    @Override
    protected void additionalConfiguration(NativeFileDialogConfig config, AbstractSingleFileDialogActionParam parameter) {

        config.setStyle(NativeFileDialogStyle.DIRECTORY_OPEN);
    }


    /**
     * Nothing is validated, so any parameter passes.
     */
    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {

    }


    @Override
    protected String getSavedPath() {

        return getProjectPathsConfigurationItem().getProjectDirPath();
    }


    @Override
    protected void setSelectedPath(String path) {

        getProjectPathsConfigurationItem().setProjectDirPath(path);
    }


}
