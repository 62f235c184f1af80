package org.brarimex.editor.project.manager.services;

import java.io.File;
import java.util.List;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.ConfigurationItemHolder;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.foundation.locale.Locale;

/**
 * Central service for loading, opening and closing ML projects and activating their BL projects.
 */
public interface ProjectManagerService {
  /**
   * @see ProjectManagerCreatorParameter#setAppConfigurationStoreId(String)
   */
  String APP_CONF_STORE_ID_PARAM = "appConfigurationStoreId";

  /**
   * At most this many ML projects may be open at the same time.
   */
  int MAX_OPENED_ML_PROJECTS = 1;

  /**
   * @see ProjectManagerCreatorParameter#setLoadProjectsOnStartup(boolean)
   */
  String PROPERTY_LOAD_ON_STARTUP = "loadProjectsOnStartup";

  /**
   * @see ProjectManagerCreatorParameter#setUseAppConfigurationStore(boolean)
   */
  String PROPERTY_USE_APP_STORE = "UseAppConfigurationStore";

  /**
   * @param blProject
   * @throws ProjectManagerServiceException
   *           If activation fail
   *
   * @return State
   */
  public ProjectManagerResult activateBlProject(BlProject blProject, ProcessMonitor monitor)
    throws ProjectManagerServiceException;

  /**
   * @param mlProjectId
   *          Id of MlProject to close
   * @throws ProjectManagerServiceException
   *           If error occurred during closing
   *
   */
  public void closeMlProject(String mlProjectId, ProcessMonitor monitor) throws ProjectManagerServiceException;

  /**
   * Creates copy of specified item.
   *
   * @param item
   *          Item to be copied
   *
   * @return Copied item
   *
   * @throws ProjectManagerServiceException
   *           If any problem occurs during item copy
   */
  public <T extends ConfigurationItem> T copyItem(T item) throws ProjectManagerServiceException;

  /**
   * Copy properties from source configuration item into target configuration item.
   *
   * @param source
   *          Configuration item from which properties are copied
   * @param target
   *          Configuration item to which properties are copied
   *
   * @throws ProjectManagerServiceException
   */
  public <T extends ConfigurationItem> void copyItemProperties(T source, T target) throws ProjectManagerServiceException;

  /**
   * Creates a new mlProject.
   *
   * @param location
   *          Project location
   * @param sourceLocale
   *          Source Locale
   * @param mlProjectName
   *          MlProject name
   * @param mlProjectOptions
   *          Project creation options
   * @return Created project
   * @throws ProjectManagerServiceException
   *           If an error occurred during creation
   */
  public MlProject createMlProject(File location, Locale sourceLocale, String mlProjectName,
    MlProjectOptionsType mlProjectOptions) throws ProjectManagerServiceException;

  /**
   * Deactivates specified blProject.
   *
   * @param blProject
   *          Project to deactivate
   * @throws ProjectManagerServiceException
   *           If an error occurred during deactivation
   */
  public void deactivateBlProject(BlProject blProject, ProcessMonitor monitor) throws ProjectManagerServiceException;

  /**
   * Returns list of all active editor projects from opened Ml project
   *
   * @return List of currently active editor projects
   */
  public List<BlProject> getActiveBlProjects();

  /**
   * @return Configuration store
   */
  public UpdatableConfigurationItemHolder getCurrentApplicationConfigurationItemHolder();

  /**
   * @return Default configuration store
   */
  public UpdatableConfigurationItemHolder getDefaultConfigurationItemHolder();

  /**
   * Holder returned by the getDummyConfigurationItemHolder method.
   */
  public UpdatableConfigurationItemHolder getDummyConfigurationItemHolder();

  /**
   * Read-only holder, unlike the updatable ones above.
   */
  public ConfigurationItemHolder getFactoryConfigurationItemHolder();

  /**
   * Retrieves MlProject with specified id.
   *
   *
   * @param id
   *          identifier of entity
   *
   * @return MlProject if found
   */
  public MlProject getMlProject(String id);

  /**
   * Retrieves list of MlProject items
   *
   * @param projectValidity
   *          Validity of the project
   *
   * @return List of MlProject
   */
  public List<MlProject> getMlProjects(MlProjectsValidity projectValidity);

  /**
   * Returns currently opened MlProject
   *
   * @return MlProject instance
   */
  public MlProject getOpenedMlProject();

  /**
   * Specifies if specified BlProject is active.
   *
   * @param blProject
   *          Project to be checked
   * @return true, if {@link BlProject} is active, false otherwise
   */
  public boolean isActive(BlProject blProject);

  /**
   * Indicates whether ml project with specified id is opened
   *
   * @param mlProjectId
   *          Id of possible opened ml project
   *
   * @return true, if ml project is opened
   */
  public boolean isOpened(String mlProjectId);

  /**
   * Loads existed mlProject given a path to the project.
   *
   * @param mlProjectPath
   *          Path to mlProject
   * @return Loaded MlProject instance
   * @throws ProjectManagerServiceException
   *           If an error occurred during project loading
   */
  public MlProject loadMlProject(String mlProjectPath) throws ProjectManagerServiceException;

  /**
   * Opens specified MlProject
   *
   * @param mlProjectId
   *          Id of an MlProject
   * @param monitor
   *          Process monitor to track opening process
   * @throws ProjectManagerServiceException
   *           If an error occurred during opening
   */
  public void openMlProject(String mlProjectId, ProcessMonitor monitor) throws ProjectManagerServiceException;

  /**
   * Provides a project backup file for the specified project file.
   *
   * @param file
   *          Direct or archived project file
   * @return Project backup file
   * @throws ProjectManagerServiceException
   *           If an error occurred during extracting project file
   */
  public File provideProjectBackupFile(File file) throws ProjectManagerServiceException;

  /**
   * Unlike provideProjectBackupFile, declares no checked exception.
   */
  public File provideProjectFile(File file);

  /**
   * Removes mlProject from the list.
   *
   * @param mlProject
   *          {@link MlProject} object
   * @throws ProjectManagerServiceException
   *           If project is opened
   */
  public void removeMlProject(MlProject mlProject) throws ProjectManagerServiceException;

  /**
   * Identifies the project by its old name, not by id, while it is renamed and updated.
   */
  public void updateMlProject(String mlProjectOldName, File file, String newMlProjectName,
    MlProjectOptionsType options, ProcessMonitor monitor) throws ProjectManagerServiceException;

}
