/*
 * Supplies the set of ProjectConfigurationListener instances that this holder exposes.
 */
package org.brarimex.editor.project.services;

import java.util.Set;

public interface ProjectConfigurationListenerHolder {

   Set<ProjectConfigurationListener> getServices();
}
