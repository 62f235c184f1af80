/*
 * Mutable bean carrying a project-modification request: dialog id, project name, a list of
 * target-language strings and a force flag. Each setter stores its argument as given, without
 * checks.
 */
package org.brarimex.editor.project.edit;

import java.util.List;

import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;

public class ProjModifyProjectParameter extends AbstractProjectActionParameter {

    private String _dialogId;
    private boolean _forceModify;
    private String _projectName;
    private List<String> _targetLanguages;

    public String getDialogId() {
        return _dialogId;
    }

    public String getProjectName() {
        return _projectName;
    }

    public List<String> getTargetLanguages() {
        return _targetLanguages;
    }

    public boolean isForceModify() {
        return _forceModify;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    public void setForceModify(boolean forceModify) {
        _forceModify = forceModify;
    }

    public void setProjectName(String projectName) {
        _projectName = projectName;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show
     * through getTargetLanguages.
     */
    public void setTargetLanguages(List<String> targetLanguages) {
        _targetLanguages = targetLanguages;
    }
}
