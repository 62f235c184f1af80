/*
 * Temporarily deactivates the active ones among a fixed list of BlProjects and later activates
 * exactly those again. The list comes from the constructor, either directly or from an MlProject.
 * closeProjectIfNeeded records what it deactivated and reopenIfClosed replays that record, so they
 * are meant to be called in that order on the same instance.
 */
package org.brarimex.editor.project.exportimport.service.impl;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;

public class TemporaryProjectCloser {

    private static final String NULL_PARAMETER = "Null parameter(s)";

    private List<BlProject> _blProjects;

    private List<BlProject> _closedBlProjects;

    public TemporaryProjectCloser(List<BlProject> blProjectList) throws TemporaryProjectCloserException {
        if (blProjectList == null) {
            throw new TemporaryProjectCloserException(NULL_PARAMETER, false);
        }
        setBlProjects(blProjectList);
    }

    public TemporaryProjectCloser(MlProject mlProject) throws TemporaryProjectCloserException {
        if (mlProject == null) {
            throw new TemporaryProjectCloserException(NULL_PARAMETER, false);
        }
        setBlProjects(mlProject.getBlProjects());
    }

    /**
     * Returns false with no changes when no MlProject is open or no BlProject is active. Otherwise
     * it deactivates each listed project the manager reports active, and true means at least one
     * was.
     */
    public boolean closeProjectIfNeeded(ProjectManagerService pm) throws TemporaryProjectCloserException {
        if (pm == null) {
            throw new TemporaryProjectCloserException(NULL_PARAMETER, false);
        }

        MlProject opened = pm.getOpenedMlProject();
        if (opened == null) {
            return false;
        }

        List<BlProject> activeList = pm.getActiveBlProjects();
        if (activeList.isEmpty()) {
            return false;
        }

        List<BlProject> closedProjects = new ArrayList<>(getBlProjects().size());

        for (BlProject bl : getBlProjects()) {
            if (pm.isActive(bl)) {
                pm.deactivateBlProject(bl, null);
                closedProjects.add(bl);
            }
        }

        // The record is replaced on every call that gets this far, so a second call before
        // reopening finds nothing active and forgets the first call's projects.
        setClosedBlProjects(closedProjects);

        return !closedProjects.isEmpty();
    }

    public void reopenIfClosed(ProjectManagerService pm) throws TemporaryProjectCloserException {
        if (pm == null) {
            throw new TemporaryProjectCloserException(NULL_PARAMETER, false);
        }

        // If closeProjectIfNeeded never reached its loop, the record is null and nothing is
        // reactivated.
        if (getClosedBlProjects() != null) {
            for (BlProject bl : getClosedBlProjects()) {
                pm.activateBlProject(bl, null);
            }
        }
    }

    private List<BlProject> getBlProjects() {
        return _blProjects;
    }

    private List<BlProject> getClosedBlProjects() {
        return _closedBlProjects;
    }

    private void setBlProjects(List<BlProject> blProjects) {
        this._blProjects = blProjects;
    }

    private void setClosedBlProjects(List<BlProject> closedBlProjects) {
        this._closedBlProjects = closedBlProjects;
    }

}
