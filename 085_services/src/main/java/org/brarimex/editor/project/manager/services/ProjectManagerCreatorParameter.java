/*
 * Mutable settings bean handed to ProjectManagerCreatorService.createProjectManager, holding the
 * application configuration store id and flags for loading projects on startup and for using that
 * store. The property keys in ProjectManagerService point at these setters. Fields start as null
 * and false, so callers set what they need first.
 */
package org.brarimex.editor.project.manager.services;

public class ProjectManagerCreatorParameter {

  private String _appConfigurationStoreId;

  private boolean _loadProjectsOnStartup;

  private boolean _useAppConfigurationStore;

  public ProjectManagerCreatorParameter() {
  }

  public String getAppConfigurationStoreId() {
    return _appConfigurationStoreId;
  }

  public boolean isLoadProjectsOnStartup() {
    return _loadProjectsOnStartup;
  }

  public boolean isUseAppConfigurationStore() {
    return _useAppConfigurationStore;
  }

  public void setAppConfigurationStoreId(String appConfigurationStoreId) {
    _appConfigurationStoreId = appConfigurationStoreId;
  }

  public void setLoadProjectsOnStartup(boolean loadProjectsOnStartup) {
    _loadProjectsOnStartup = loadProjectsOnStartup;
  }

  public void setUseAppConfigurationStore(boolean useAppConfigurationStore) {
    _useAppConfigurationStore = useAppConfigurationStore;
  }

}
