/*
 * Carries the request for the import dialog. The InitDialogData is required and checked by the
 * controller. The package path is optional: when non-empty, it triggers the package preview. The
 * project id, which may be empty, marks the opened project.
 */
package org.brarimex.editor.project.importproject;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class LoadImportProjectDialogControllerParameter extends AbstractWuiControllerParameter {

    private InitDialogData _initDialogData;

    /**
     * Passed to ImportProjectPreparator. A null or empty value makes a new project required.
     */
    private String _mlProjectId;

    /**
     * When null or empty, the controller skips the package preview and the candidate project list.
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

    public void setInitDialogData(InitDialogData initDialogData) {
        _initDialogData = initDialogData;
    }

    public void setMlProjectId(String mlProjectId) {
        _mlProjectId = mlProjectId;
    }

    public void setPackageFilePath(String packageFilePath) {
        _packageFilePath = packageFilePath;
    }
}
