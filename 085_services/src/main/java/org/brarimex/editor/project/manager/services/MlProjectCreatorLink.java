/*
 * Callback through which a listener is told that a BlProject has been created.
 */
package org.brarimex.editor.project.manager.services;

import org.brarimex.editor.project.services.BlProject;

public interface MlProjectCreatorLink extends ProjectCreatorLink {

  /**
   * @param project
   *          Created blProject
   */
  void blProjectCreated(BlProject project);

}
