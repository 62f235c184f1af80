/*
 * Same single-method contract as ProjectConfigurationListenerHolder, declared as a separate
 * interface.
 */
package org.brarimex.editor.project.services;

import java.util.Set;

public interface ProjectConfigurationListenersHolder {

   Set<ProjectConfigurationListener> getServices();

}
