/*
 * Carries the result of ImportProjectPreparator to the dialog controller: the existing projects
 * that can receive the import, and whether a new project must be created instead.
 */
package org.brarimex.editor.project.importproject;

import java.util.List;

import org.brarimex.editor.project.services.MlProject;

public class ImportProjectDialogData {

    private List<MlProject> _mlProjects;

    private boolean _newProjectNeeded;

    /**
     * Protected, so only classes in this package or subclasses create it. Fields stay null and
     * false until the setters run.
     */
    protected ImportProjectDialogData() {
    }

    public List<MlProject> getMlProjects() {
        return _mlProjects;
    }

    public boolean isNewProjectNeeded() {
        return _newProjectNeeded;
    }

    public void setMlProjects(List<MlProject> mlProjects) {
        _mlProjects = mlProjects;
    }

    public void setNewProjectNeeded(boolean newProjectNeeded) {
        _newProjectNeeded = newProjectNeeded;
    }
}
