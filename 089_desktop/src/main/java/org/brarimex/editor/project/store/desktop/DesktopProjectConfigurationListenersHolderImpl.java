package org.brarimex.editor.project.store.desktop;

import org.brarimex.editor.osgi.AbstractServicesHolderService;
import org.brarimex.editor.project.services.ProjectConfigurationListener;
import org.brarimex.editor.project.services.ProjectConfigurationListenerHolder;
import org.brarimex.editor.project.services.ProjectConfigurationListenersHolder;

/**
 * Holds the registered project configuration listeners for the project manager; adds no members.
 */
public class DesktopProjectConfigurationListenersHolderImpl
      extends AbstractServicesHolderService<ProjectConfigurationListener>
      implements ProjectConfigurationListenersHolder, ProjectConfigurationListenerHolder {
}
