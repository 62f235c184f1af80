/*
 * Opens a native directory chooser for picking the project export location. getSavedPath and
 * setSelectedPath read and write the ExportProjectDirPath entry of the project paths configuration
 * item, so the directory chosen last is kept there as the saved path for the next opening.
 */
package org.brarimex.editor.project.desktop.actions;

import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class SelectExportDirAction extends AbstractSingleFileDialogAction {

    public Class<?> getParameterClass() {
        return SelectExportDirActionParameter.class;
    }

    @Override
    protected void additionalConfiguration(NativeFileDialogConfig config,
            AbstractSingleFileDialogActionParam actionParam) {
        config.setStyle(NativeFileDialogStyle.DIRECTORY_OPEN);
        config.setTitle("Select export location");
    }

    /**
     * Accepts any parameter object without checking it.
     */
    protected void checkParameter(Object object)
            throws ActionServiceException {
    }

    @Override
    protected String getSavedPath() {
        return getProjectPathsConfigurationItem()
                .getExportProjectDirPath();
    }

    @Override
    protected void setSelectedPath(String path) {
        getProjectPathsConfigurationItem().setExportProjectDirPath(path);
    }
}
