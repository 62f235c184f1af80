/*
 * Holds the request input for the SDLT load dialog. The controller requires the init dialog data,
 * and it reads a package preview only when the package path is not empty. The project id is stored
 * and exposed here, but the controller shown never reads it.
 */
package org.brarimex.editor.project.importproject.sdlt;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class LoadImportSdltProjectDialogControllerParameter extends AbstractWuiControllerParameter {

    private InitDialogData _initDialogData;

    private String _mlProjectId;

    /**
     * Absolute or relative path of the SDLT package, which the controller turns into a File.
     */
    private String _packageFilePath;

    public InitDialogData getInitDialogData() {
        return _initDialogData;
    }

    public String getMlProjectId() {
        return _mlProjectId;
    }

    public String getPackageFilePath() {
        return _packageFilePath;
    }

    public void setInitDialogData(final InitDialogData initDialogData) {
        this._initDialogData = initDialogData;
    }

    /**
     * Setter for mlProjectId parameter
     */
    public void setMlProjectId(final String mlProjectId) {
        this._mlProjectId = mlProjectId;
    }

    public void setPackageFilePath(final String packageFilePath) {
        this._packageFilePath = packageFilePath;
    }
}
