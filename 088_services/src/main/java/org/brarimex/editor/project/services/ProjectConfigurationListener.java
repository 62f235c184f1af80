/*
 * Handles a configuration event under a progress monitor and returns a result, naming through
 * getItemClass the configuration item class it concerns.
 */
package org.brarimex.editor.project.services;

import org.brarimex.editor.commons.process.ProcessMonitor;

public interface ProjectConfigurationListener {

   ProjectConfigurationListenerResult configurationChanged(ProjectConfigurationEvent event, ProcessMonitor monitor) throws ConfigurationListenerException;

   Class<? extends ConfigurationItem> getItemClass();
}
