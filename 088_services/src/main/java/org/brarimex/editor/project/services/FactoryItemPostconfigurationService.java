package org.brarimex.editor.project.services;

/**
 * Service that post-configures a configuration item loaded from factory configuration.
 */
public interface FactoryItemPostconfigurationService {

   /**
    * Called on an item after it is loaded from the factory level.
    */
   void postConfigureItem(ConfigurationItem item);
}
