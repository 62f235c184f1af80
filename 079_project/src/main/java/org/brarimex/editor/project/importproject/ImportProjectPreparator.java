/*
 * Works out which existing multi-language projects can receive an exchanged package and whether a
 * new project is required. Filtering happens in prepareMatchingMlProject. The decision and the
 * packaging into ImportProjectDialogData happen in prepareProjectData, which the controller calls
 * with the valid projects and the opened project id.
 */
package org.brarimex.editor.project.importproject;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.exchangeproject.ExchangedProject;

public class ImportProjectPreparator {

    /**
     * Keeps a project only if three conditions hold: its shared options allow package import, its
     * source locale equals the package's, and it has a BL project for the package's first target
     * locale. Other target locales are ignored. An empty target list makes get(0) throw.
     */
    private List<MlProject> prepareMatchingMlProject(ExchangedProject exchangedProject,
            List<MlProject> allExistingProjects) {
        List<MlProject> candidatesForImport = new ArrayList<MlProject>();
        Locale glpTargetLocale = exchangedProject.getTargetLanguages().get(0);
        for (MlProject ml : allExistingProjects) {

            MlSharedDataConfigurationItem item = ml.getProjectConfigurationItem(MlSharedDataConfigurationItem.class);
            if (item.getMlProjectOptions().isImportPackageAllowed()
                    && ml.getSourceLocale().equals(exchangedProject.getSourceLanguage())
                    && ml.getBlProject(glpTargetLocale) != null) {
                candidatesForImport.add(ml);
            }
        }
        return candidatesForImport;
    }

    protected ImportProjectDialogData prepareProjectData(ExchangedProject exchangedProject,
            List<MlProject> allExistingProjects, MlProject openedMlProject) {
        // A null opened project becomes a null id, which the overload below treats as "no project
        // opened".
        String openedMlProjectId = (openedMlProject == null) ? null : openedMlProject.getProjectId();
        return prepareProjectData(exchangedProject, allExistingProjects, openedMlProjectId);
    }

    protected ImportProjectDialogData prepareProjectData(ExchangedProject exchangedProject,
            List<MlProject> allExistingProjects, String openedMlProjectId) {
        // Set to true when the id is null or empty, or when no candidate matched. For example, id
        // "p1" with two candidates gives false, while id "p1" with zero candidates gives true.
        // Candidates are returned in both cases.
        boolean newProjectNeeded = false;

        List<MlProject> candidatesForImport = prepareMatchingMlProject(exchangedProject, allExistingProjects);

        if (StringUtils.isEmpty(openedMlProjectId)) {
            newProjectNeeded = true;
        } else if (candidatesForImport.isEmpty()) {
            newProjectNeeded = true;
        }

        ImportProjectDialogData projectData = new ImportProjectDialogData();
        projectData.setMlProjects(candidatesForImport);
        projectData.setNewProjectNeeded(newProjectNeeded);

        return projectData;
    }
}
