/*
 * Returns the set of project configuration item storagers, each bound to a ConfigurationItem
 * subtype.
 */
package org.brarimex.editor.project.services;

import java.util.Set;

public interface StoragerServicesHolderService
{
    Set<ProjectConfigurationItemStorager<? extends ConfigurationItem>> getServices();
}
