/*
 * Turns each MlProject into a two-entry string map holding its project id under "mlProjectId" and
 * its name under "projectName", keeping the input order, for the dialog that lists already created
 * projects.
 */
package org.brarimex.editor.project.desktop.creation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.project.services.MlProject;

public class PcAlreadyCreatedProjectWuiDataHandler {

  protected static final String ALREADY_CREATED_ML_PROJECT_ID = "mlProjectId";
  protected static final String ALREADY_CREATED_PROJECT_NAME = "projectName";

  /**
   * An empty input list yields an empty list; the result is typed List<Object> although every
   * element added is a HashMap.
   */
  public List<Object> prepareAlreadyCreatedProjectsData(
      List<MlProject> alreadyCreatedProjects) {
    List<Object> alreadyCreatedProjectsDialogData = new ArrayList<>();
    for (MlProject alreadyCreatedProject : alreadyCreatedProjects) {
      Map<String, String> alreadyCreatedProjectDialogData = new HashMap<>();
      alreadyCreatedProjectDialogData.put(ALREADY_CREATED_ML_PROJECT_ID,
          alreadyCreatedProject.getProjectId());
      alreadyCreatedProjectDialogData.put(ALREADY_CREATED_PROJECT_NAME,
          alreadyCreatedProject.getProjectName());
      alreadyCreatedProjectsDialogData.add(alreadyCreatedProjectDialogData);
    }
    return alreadyCreatedProjectsDialogData;
  }
}
