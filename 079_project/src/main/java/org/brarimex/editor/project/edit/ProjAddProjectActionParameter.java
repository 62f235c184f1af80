/*
 * Carries the MlProject path for the add-project action, which opens a directory dialog on desktop
 * when the path is empty.
 */
package org.brarimex.editor.project.edit;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class ProjAddProjectActionParameter extends AbstractProgressActionParameter {

    private String _mlProjectPath;

    public String getMlProjectPath() {
        return _mlProjectPath;
    }

    public void setMlProjectPath(String mlProjectPath) {
        _mlProjectPath = mlProjectPath;
    }
}
