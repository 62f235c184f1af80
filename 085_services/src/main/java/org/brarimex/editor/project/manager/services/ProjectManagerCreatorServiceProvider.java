/*
 * Gives access to a ProjectManagerCreatorService instance.
 */
package org.brarimex.editor.project.manager.services;

public interface ProjectManagerCreatorServiceProvider {

  public abstract ProjectManagerCreatorService getProjectManagerCreatorService();

}
