/*
 * Carries the import dialog's input to ImportSdltProjectAction: the package path, the folder and
 * name for the new project, the source and target language codes, the dialog to close, and whether
 * to open the project afterwards. The fields are plain mutable values with no checks of their own.
 * checkParameter validates the paths and languages, and the name is combined with the new project
 * path to find the project folder.
 */
package org.brarimex.editor.project.edit;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class ImportSdltProjectActionParameter extends AbstractProgressActionParameter {

    /**
     * Id used to close the import dialog once the import succeeds.
     */
    private String _dialogId;

    private String _newProjectPath;

    private boolean _openProjectEnabled;

    private String _projectFilePath;

    private String _projectName;

    private String _sourceLang;

    /**
     * May arrive null; checkParameter rejects null or empty lists.
     */
    private List<String> _targetLangs;

    public String getDialogId() {
        return _dialogId;
    }

    public String getNewProjectPath() {
        return _newProjectPath;
    }

    public String getProjectFilePath() {
        return _projectFilePath;
    }

    public String getProjectName() {
        return _projectName;
    }

    public String getSourceLang() {
        return _sourceLang;
    }

    public List<String> getTargetLangs() {
        return _targetLangs;
    }

    public boolean isOpenProjectEnabled() {
        return _openProjectEnabled;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    public void setNewProjectPath(String newProjectPath) {
        _newProjectPath = newProjectPath;
    }

    public void setOpenProjectEnabled(boolean openProjectEnabled) {
        _openProjectEnabled = openProjectEnabled;
    }

    public void setProjectFilePath(String projectFilePath) {
        _projectFilePath = projectFilePath;
    }

    public void setProjectName(String projectName) {
        _projectName = projectName;
    }

    public void setSourceLang(String sourceLang) {
        _sourceLang = sourceLang;
    }

    public void setTargetLangs(List<String> targetLangs) {
        _targetLangs = targetLangs;
    }

}
