/*
 * Registry of ProjectConfigurationItemStorager objects plus a default application store. Storagers
 * are added and removed one at a time, looked up by the ConfigurationItem class they handle, or
 * listed together. provideItem and updateItem read or write one item through a storager at a given
 * ConfigurationItemLevel, using the application configuration store and the name of the last
 * modifier. Both can fail with either the manager exception or the storager exception.
 */
package org.brarimex.editor.project.manager.services;

import java.util.List;

import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.ConfigurationItemLevel;
import org.brarimex.editor.project.services.ProjectConfigurationItemStorager;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;

public interface StoragerHolder {
  public void addDefaultStore(ConfigurationStoreService defaultStore, String appDefaultStorageDescription)
    throws ProjectManagerServiceException;

  public void addStorager(ProjectConfigurationItemStorager<? extends ConfigurationItem> storager);

  public <T extends ConfigurationItem> ProjectConfigurationItemStorager<T> getStorager(Class<T> itemClass);

  public List<ProjectConfigurationItemStorager<? extends ConfigurationItem>> getStoragerList();

  public ConfigurationItem provideItem(ProjectConfigurationItemStorager<? extends ConfigurationItem> storager,
    ConfigurationItemLevel level, ConfigurationStoreService appConfigStore, String lastModifiedBy,
    MlProjectOptionsType options) throws ProjectManagerServiceException, ProjectConfigurationItemStoragerException;

  public void removeStorager(ProjectConfigurationItemStorager<? extends ConfigurationItem> storager);

  /**
   * Generic so the item must match the storager's type, unlike provideItem, which takes a wildcard
   * storager and returns a plain ConfigurationItem.
   */
  public <T extends ConfigurationItem> void updateItem(ProjectConfigurationItemStorager<T> storager, T item,
    ConfigurationItemLevel level, ConfigurationStoreService appConfigStore, String lastModifiedBy)
    throws ProjectManagerServiceException, ProjectConfigurationItemStoragerException;

}
