/*
 * Turns projects into [name, id] string pairs for the import dialog, moving any pair whose id
 * matches the given id to the front.
 */
package org.brarimex.editor.project.importproject;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.project.services.MlProject;

public class UIImportProjectPreparator {

    /**
     * A null project gives a null id, so no pair is moved.
     */
    protected List<Object> prepareMlProjects(List<MlProject> mlProjects, MlProject firstMlProject) {

        String firstMlProjectId = firstMlProject == null ? null : firstMlProject.getProjectId();
        return prepareMlProjects(mlProjects, firstMlProjectId);
    }

    /**
     * Pairs keep input order except a match, which is inserted at index 0. For example, projects
     * A, B, C with B's id give [B, A, C]. If several projects share the id, the last one ends up
     * first.
     */
    protected List<Object> prepareMlProjects(List<MlProject> mlProjects, String firstMlProjectId) {

        List<Object> preparedProjectsData = new ArrayList<Object>();

        for (MlProject mlProject : mlProjects) {
            List<String> mlData = new ArrayList<String>(2);
            mlData.add(mlProject.getProjectName());

            String mlProjectId = mlProject.getProjectId();
            mlData.add(mlProjectId);

            if (mlProjectId.equals(firstMlProjectId)) {
                preparedProjectsData.add(0, mlData);
            } else {
                preparedProjectsData.add(mlData);
            }
        }

        return preparedProjectsData;
    }
}
