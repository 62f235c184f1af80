/*
 * Builds ProjectManagerService instances from a parameter bean and destroys them again by their
 * id.
 */
package org.brarimex.editor.project.manager.services;

public interface ProjectManagerCreatorService {
  public static final String CONFIGURATION_STORE_SERVICE_TARGET = "ConfigurationStoreService.target";

  ProjectManagerService createProjectManager(ProjectManagerCreatorParameter param) throws ProjectManagerCreatorException;

  void destroyProjectManagerService(String projectManagerServiceId);

}
