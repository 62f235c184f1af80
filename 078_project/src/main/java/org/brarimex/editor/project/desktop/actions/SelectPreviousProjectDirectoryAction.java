/*
 * Lets the user choose a directory through a native dialog and ties that choice to the previous
 * project directory setting. The overrides fill the hooks of AbstractSingleFileDialogAction, and
 * the path getter and setter both use previousProjectDirPath, so a read returns the value last
 * stored there.
 */
package org.brarimex.editor.project.desktop.actions;

import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class SelectPreviousProjectDirectoryAction extends AbstractSingleFileDialogAction {


    @Override
    public Class<?> getParameterClass() {
        return SelectPrevuiosProjectDirectoryActionParameter.class;
    }


    @Override
    protected void additionalConfiguration(NativeFileDialogConfig config, AbstractSingleFileDialogActionParam parameter) {

        // Directory-open style makes the dialog pick a folder rather than a file.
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

        return getProjectPathsConfigurationItem().getPreviousProjectDirPath();
    }


    @Override
    protected void setSelectedPath(String path) {

        getProjectPathsConfigurationItem().setPreviousProjectDirPath(path);
    }
}
