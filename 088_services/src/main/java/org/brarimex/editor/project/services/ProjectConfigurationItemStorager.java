package org.brarimex.editor.project.services;

import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;

/**
 * Instances of such interface can load/store/copy configuration item objects.
 */
public interface ProjectConfigurationItemStorager<T extends ConfigurationItem> {

   /**
    * Copy item object and it's properties.
    */
   T copyItem(T item) throws ProjectConfigurationItemStoragerException;

   /**
    * Copy data of item object from source to target.
    */
   void copyItemProperties(T source, T target) throws ProjectConfigurationItemStoragerException;

   /**
    * The class this storager handles; used to match the storager to items.
    */
   Class<T> getItemClass();

   /**
    * Checks for availability item in specified level and configuration store for specified config id.
    */
   boolean isItemAvailable(ConfigurationItemLevel level, ConfigurationStoreService configurationStoreService, String configId);

   /**
    * Gets item object and it's properties.
    */
   T loadItem(ConfigurationItemLevel configurationItemLevel,
              MlProjectOptionsType mlProjectOptionsType,
              ConfigurationStoreService configurationStoreService,
              String configId) throws ProjectConfigurationItemStoragerException;

   /**
    * Store item object and it's properties.
    */
   void storeItem(T item,
                  ConfigurationItemLevel level,
                  ConfigurationStoreService configurationStoreService,
                  String configId) throws ProjectConfigurationItemStoragerException;
}
