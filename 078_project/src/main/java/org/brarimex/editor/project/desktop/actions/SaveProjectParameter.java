/*
 * Carries the dialog id, new project name and target path that SaveProjectAction needs, alongside
 * the project id the base parameter type provides.
 */
package org.brarimex.editor.project.desktop.actions;

import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;

public class SaveProjectParameter extends AbstractProjectActionParameter {

    /**
     * Used to close the save dialog after a successful save; checkParameter requires it to be
     * non-empty.
     */
    private String _dialogId;

    private String _projectName;

    private String _projectPath;

    public String getDialogId() {
        return _dialogId;
    }

    public String getProjectName() {
        return _projectName;
    }

    public String getProjectPath() {
        return _projectPath;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    public void setProjectName(String projectName) {
        _projectName = projectName;
    }

    public void setProjectPath(String projectPath) {
        _projectPath = projectPath;
    }

}
