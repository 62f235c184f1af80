/*
 * Builds a string-keyed data map from named MlProjects and a last-project string.
 */
package org.brarimex.editor.project.services;

import java.util.Map;

public interface HomeProjectsUIDataService {

   Map<String, Object> prepareDataForUI(Map<String, MlProject> projects, String lastProject);
}
