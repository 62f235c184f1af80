/*
 * Opens a native directory chooser for picking a new project's directory and sets no title of its
 * own. getSavedPath and setSelectedPath read and write the ProjectDirPath entry of the project
 * paths configuration item, so the directory chosen last is kept there as the saved path for the
 * next opening.
 */
package org.brarimex.editor.project.desktop.actions;

import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class SelectNewProjectDirectoryAction extends
        AbstractSingleFileDialogAction {

    public Class<?> getParameterClass() {
        return SelectNewProjectDirectoryParameter.class;
    }

    @Override
    protected void additionalConfiguration(NativeFileDialogConfig config,
            AbstractSingleFileDialogActionParam actionParam) {
        config.setStyle(NativeFileDialogStyle.DIRECTORY_OPEN);
    }

    /**
     * Accepts any parameter object without checking it.
     */
    protected void checkParameter(Object object)
            throws ActionServiceException {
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
