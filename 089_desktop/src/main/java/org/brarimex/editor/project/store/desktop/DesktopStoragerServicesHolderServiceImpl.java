/*
 * Declares a holder service for project configuration item storagers, with no members of its own.
 */
package org.brarimex.editor.project.store.desktop;

import org.brarimex.editor.osgi.AbstractServicesHolderService;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.ProjectConfigurationItemStorager;
import org.brarimex.editor.project.services.StoragerServicesHolderService;

/**
 * All behaviour is inherited from the base holder, which is typed to storagers of any
 * configuration item subtype.
 */
public class DesktopStoragerServicesHolderServiceImpl
      extends AbstractServicesHolderService<ProjectConfigurationItemStorager<? extends ConfigurationItem>>
      implements StoragerServicesHolderService {
}
