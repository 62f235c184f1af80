/*
 * Carries the holder, the event type and the configuration item involved in one configuration
 * event.
 */
package org.brarimex.editor.project.services;

public interface ProjectConfigurationEvent {

   ConfigurationItemHolder getConfigurationItemHolder();

   ProjectConfigurationEventType getProjectConfigurationEventType();

   ConfigurationItem getProjectConfigurationItem();

}
