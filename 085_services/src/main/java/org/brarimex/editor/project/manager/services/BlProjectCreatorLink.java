package org.brarimex.editor.project.manager.services;

import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.ConfigurationItem;

/**
 * Callback for an existing BL project whose configuration item has been replaced by a new one.
 */
public interface BlProjectCreatorLink extends ProjectCreatorLink {

  /**
   * @param project
   *          BL project
   * @param newConfigItem
   *          New configuration item
   */
  void updatedItem(BlProject project, ConfigurationItem newConfigItem);

}
