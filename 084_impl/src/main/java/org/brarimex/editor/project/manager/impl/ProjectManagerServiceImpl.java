/*
 * Keeps the registry of MlProjects and their BlProjects: projects are created or loaded from a
 * directory holding project.wf4, kept in a valid or invalid map under a generated id, and, when
 * the app store is used, their file paths are persisted under the MlProjects element of the
 * application configuration store. At most one MlProject is open at a time, and only BlProjects of
 * that project can be activated; opening, closing, updating, activating and deactivating notify
 * the ListenerManager, with the process monitor split across the MlProject and its BlProjects.
 * Item storagers are sorted into application, Ml and Bl holders, which copyItem and
 * copyItemProperties search in that order. activate must run after the creator service is bound
 * and before project calls, because it builds the stores and item holders and then loads the
 * persisted projects.
 */
package org.brarimex.editor.project.manager.impl;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.unique.UniqueIdGenerator;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.configuration.services.AppConfigurationStoreCreatorService;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.configuration.services.StoreCreatorException;
import org.brarimex.editor.configuration.services.StorePathUtil;
import org.brarimex.editor.project.manager.services.MlProjectCreatorLink;
import org.brarimex.editor.project.manager.services.MlProjectsValidity;
import org.brarimex.editor.project.manager.services.ProjectManagerResult;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.manager.services.ProjectManagerServiceException;
import org.brarimex.editor.project.manager.services.StoragerHolder;
import org.brarimex.editor.project.services.ApplicationConfigurationItem;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.BlProjectConfigurationItem;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.ConfigurationItemHolder;
import org.brarimex.editor.project.services.ConfigurationListenerException;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.MlProjectConfigurationItem;
import org.brarimex.editor.project.services.MlProjectException;
import org.brarimex.editor.project.services.ProjectConfigurationEventType;
import org.brarimex.editor.project.services.ProjectConfigurationItemStorager;
import org.brarimex.editor.project.services.ProjectConfigurationListener;
import org.brarimex.editor.project.services.ProjectConfigurationListenerResult;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectManagerServiceImpl implements ProjectManagerService, MlProjectCreatorLink {

	private static final String ADDED_PROJECT_IS_NOT_VALID_VIEWABLE = Messages
	        .getString("ProjectManagerServiceImpl.5"); //$NON-NLS-1$

	/**
	 * Store path under which activate registers the app configuration store as the default store
	 * of all three storager holders, and which the current and default item holders are built
	 * with.
	 */
	private static final String DEFAULT_STORE_PATH = "defaultSettings"; //$NON-NLS-1$

	private static final String EMPTY_PROJECT_NAME_VIEWABLE = Messages.getString("ProjectManagerServiceImpl.4"); //$NON-NLS-1$

	/**
	 * Prefix handed to getRandomId; a new id is made on each create and each load, and this class
	 * keeps ids only in memory, so the same project file can get a different id after a restart.
	 */
	private static final String ID_PREFIX = "ml_"; //$NON-NLS-1$

	private static final String INVALID_PROJECT_VIEWABLE = Messages.getString("ProjectManagerServiceImpl.2"); //$NON-NLS-1$

	private static final Logger LOG = LoggerFactory.getLogger(ProjectManagerServiceImpl.class);

	private static final String NULL_ITEM = "Null item"; //$NON-NLS-1$

	private static final String PROJECT_ALREADY_EXISTS_VIEWABLE = Messages.getString("ProjectManagerServiceImpl.0"); //$NON-NLS-1$

	private static final String PROJECT_DOESNT_EXIST_VIEWABLE = Messages.getString("ProjectManagerServiceImpl.3"); //$NON-NLS-1$

	/** Active BlProjects; synchronized **/
	private final Set<BlProject> _activeProjects = Collections.synchronizedSet(new LinkedHashSet<BlProject>());

	/**
	 * Application-wide store, set in activate; when _usingAppStore is true it also holds the
	 * MlProjects list of persisted project file paths.
	 */
	private ConfigurationStoreService _appConfigurationStore;

	/**
	 * Bound through addAppConfigurationStoreCreatorService and cleared by the matching remove
	 * method; activate reads it, so it must be bound first.
	 */
	private AppConfigurationStoreCreatorService _appCreator;

	/**
	 * Holds storagers whose item class is an ApplicationConfigurationItem;
	 * addProjectConfigurationItemStorager decides which of the three holders gets a storager.
	 */
	private final StoragerHolder _applicationStoragerHolder;

	private final StoragerHolder _blStoragerHolder;

	private CurrentApplicationConfigurationItemHolder _currentApplicationItemHolder;

	private DefaultConfigurationItemHolder _defaultItemHolder;

	private FactoryConfigurationItemHolder _factoryItemHolder;

	private final UniqueIdGenerator _idGenerator;

	/**
	 * Projects whose file was missing when read from the app store, keyed by id; getMlProject
	 * throws for these ids and findMlProject never returns them.
	 */
	private final Map<String, MlProject> _invalidMlProjectIdMap;

	private final ListenerManager _listenerManager;

	private final StoragerHolder _mlStoragerHolder;

	/**
	 * The single opened MlProject, or null; openMlProject refuses to run while it is set and
	 * closeMlProject clears it before deactivating BlProjects.
	 */
	private MlProject _openedMlProject;

	/**
	 * Maps each absolute project.wf4 file to the id of the project using it; it drives the
	 * duplicate check in checkAndProvideProjectFileInternally and the reverse lookup by id in
	 * provideProjectFileById.
	 */
	private final Map<File, String> _projectFileMap;

	/**
	 * Created in activate from _appCreator; builds and destroys the per-project configuration
	 * store keyed by the project id.
	 */
	private AppConfigurationStoreCreatorService _projectStoreCreator;

	/**
	 * Set from the UseAppConfigurationStore parameter in activate; when false, the MlProjects list
	 * is never read or written and only the in-memory maps track projects.
	 */
	private boolean _usingAppStore;

	/** Contains all valid MlProjects; synchronized **/
	private final Map<String, MlProject> _validMlProjectIdMap = Collections
	        .synchronizedMap(new LinkedHashMap<String, MlProject>());

	/**
	 * All maps are synchronized wrappers, so single calls on them are atomic; the holders,
	 * listener manager and id generator exist before activate, so storagers and listeners can be
	 * registered before activation.
	 */
	public ProjectManagerServiceImpl() {
		_projectFileMap = Collections.synchronizedMap(new HashMap<File, String>());
		_invalidMlProjectIdMap = Collections.synchronizedMap(new HashMap<String, MlProject>());
		_applicationStoragerHolder = new StoragerHolderImpl();
		_mlStoragerHolder = new StoragerHolderImpl();
		_blStoragerHolder = new StoragerHolderImpl();
		_listenerManager = new ListenerManager();
		_idGenerator = new UniqueIdGenerator();

		setOpenedMlProject(null);
	}

	/**
	 * The checks run in a fixed order: an MlProject must be open, the BlProject must belong to it,
	 * and it must not already be active; a failing check throws before any state changes.
	 */
	@Override
	public ProjectManagerResult activateBlProject(BlProject blProject,
	        ProcessMonitor monitor) throws ProjectManagerServiceException {
		if (getOpenedMlProjectInternal() == null) {
			throw new ProjectManagerServiceException("No MlProject is opened"); //$NON-NLS-1$
		}

		if (!getOpenedMlProjectInternal().equals(blProject.getMlProject())) {
			throw new ProjectManagerServiceException(
			        "Only BlProject of opened MlProject can be activated"); //$NON-NLS-1$
		}

		if (getActiveBlProjectsInternal().contains(blProject)) {
			throw new ProjectManagerServiceException(
			        blProject + " is already activated"); //$NON-NLS-1$
		}

		LOG.debug("Activating BlProject"); //$NON-NLS-1$

		checkBlProject(blProject);

		// The project is added to the active set before listeners hear BL_ACTIVATING, so a
		// listener calling isActive during the event already gets true; the listener results are
		// returned to the caller wrapped in ProjectManagerResult.
		getActiveBlProjectsInternal().add(blProject);

		monitor = checkMonitor(monitor);

		List<ProjectConfigurationListenerResult> listenerResult = notifyAllListeners(
		        blProject, ProjectConfigurationEventType.BL_ACTIVATING, monitor);

		return new ProjectManagerResult(listenerResult);
	}

	/**
	 * Called for a newly created BlProject; when its MlProject is the opened one, listeners
	 * receive ML_OPEN for the BlProject alone so they can set it up as if the project had been
	 * opened with it.
	 */
	@Override
	public void blProjectCreated(BlProject project) {
		if (project == null) {
			throw new ProjectManagerServiceException("Null BlProject"); //$NON-NLS-1$
		}

		LOG.debug("blProjectCreated notification"); //$NON-NLS-1$

		// Listener failures are logged rather than propagated, so creating a BlProject is not
		// undone by a failing listener; notifyAllListeners receives a null monitor here.
		try {
			if ((getOpenedMlProjectInternal() != null) && getOpenedMlProjectInternal()
			        .equals(project.getMlProject())) {
				getListenerManager().notifyAllListeners(project,
				        ProjectConfigurationEventType.ML_OPEN, null);
			}
		} catch (ConfigurationListenerException e) {
			LOG.error(e.getMessage(), e);
		}
	}

	/**
	 * Only the valid, currently opened project can be closed: findMlProject throws for unknown
	 * ids, and the equality check throws for any other loaded project.
	 */
	@Override
	public void closeMlProject(String mlProjectId, ProcessMonitor monitor)
	        throws ProjectManagerServiceException {
		MlProject mlProject = findMlProject(mlProjectId);

		monitor = checkMonitor(monitor);

		if (!mlProject.equals(getOpenedMlProjectInternal())) {
			throw new ProjectManagerServiceException(
			        mlProject + " was not opened"); //$NON-NLS-1$
		}

		LOG.debug("Closing MlProject"); //$NON-NLS-1$

		((StandardMlProject) mlProject).saveStore();

		// set Opened MlProject to null
		setOpenedMlProject(null);

		// deactivate all BlProjects
		deactivateAllBlProject(monitor.getSubMonitor(70));

		// notify listeners
		notifyAllListeners(mlProject, ProjectConfigurationEventType.ML_CLOSE,
		        monitor.getSubMonitor());
	}

	/**
	 * Finds the storager for the item's runtime class, searching the application, then Ml, then Bl
	 * holder, and lets it produce the copy; the cast to Class<T> relies on the runtime class being
	 * a T.
	 */
	@Override
	public <T extends ConfigurationItem> T copyItem(T item)
	        throws ProjectManagerServiceException {
		if (item == null) {
			throw new ProjectManagerServiceException(NULL_ITEM);
		}

		Class<T> itemTypeClass = (Class<T>) item.getClass();
		if (LOG.isDebugEnabled()) {
			LOG.debug("Copying item {}", itemTypeClass.getName());

		}
		ProjectConfigurationItemStorager<T> storager = getApplicationStoragerHolder()
		        .getStorager(itemTypeClass);

		if (storager == null) {
			storager = getMlStoragerHolder().getStorager(itemTypeClass);
		}

		if (storager == null) {
			storager = getBlStoragerHolder().getStorager(itemTypeClass);
		}

		if (storager == null) {
			throw new ProjectManagerServiceException(
			        "No storager found for " + itemTypeClass.getName()); //$NON-NLS-1$
		}

		return storager.copyItem(item);
	}

	/**
	 * Both items must be non-null and of exactly the same runtime class, a subclass does not
	 * count; the storager is then looked up the same way copyItem does and copies the properties
	 * from source to target.
	 */
	@Override
	public <T extends ConfigurationItem> void copyItemProperties(T sourceItem,
	        T targetItem) {
		if (targetItem == null) {
			throw new ProjectManagerServiceException(NULL_ITEM);
		} else if (sourceItem == null) {
			throw new ProjectManagerServiceException(NULL_ITEM);
		}

		Class<T> targetItemClass = (Class<T>) targetItem.getClass();
		Class<T> sourceItemClass = (Class<T>) sourceItem.getClass();

		if (!targetItemClass.equals(sourceItemClass)) {
			throw new ProjectManagerServiceException("Different item types"); //$NON-NLS-1$
		}

		ProjectConfigurationItemStorager<T> storager = getApplicationStoragerHolder()
		        .getStorager(targetItemClass);

		if (storager == null) {
			storager = getMlStoragerHolder().getStorager(targetItemClass);
		}

		if (storager == null) {
			storager = getBlStoragerHolder().getStorager(targetItemClass);
		}

		if (storager == null) {
			throw new ProjectManagerServiceException(
			        "No storager found for " + targetItemClass.getName()); //$NON-NLS-1$
		}

		storager.copyItemProperties(sourceItem, targetItem);
	}

	/**
	 * A null projectDir creates a project with no project file: no directory checks run, the
	 * configuration store gets a null location, and the project is not written to the app store
	 * list.
	 */
	@Override
	public MlProject createMlProject(File projectDir, Locale sourceLocale, String name, MlProjectOptionsType mlProjectOptionsType)
	        throws ProjectManagerServiceException {
		if (sourceLocale == null) {
			throw new ProjectManagerServiceException("Null sourceLocale"); //$NON-NLS-1$
		}

		if (StringUtils.isEmpty(name)) {
			throw new ProjectManagerServiceException(
			        EMPTY_PROJECT_NAME_VIEWABLE, true);
		}

		LOG.debug("Creating MlProject"); //$NON-NLS-1$

		if (projectDir != null) {
			checkAndRemoveInvalid(projectDir);
		}

		// prepareProjectFile throws if the directory is missing or its project.wf4 is already
		// registered; it does not require the file to exist yet.
		File projectFile = prepareProjectFile(projectDir);

		MlProject mlProject = createMlProjectInternal(projectFile, sourceLocale,
		        name, mlProjectOptionsType);

		putInProjectMap(mlProject);

		// With a null file, updateProjectFileMap removes any mapping for the new id, which finds
		// none; otherwise the absolute project.wf4 is mapped to the id.
		updateProjectFileMap(mlProject.getProjectId(), projectFile);

		if (projectDir != null) {
			updateMlProjectInStore(mlProject);
		}
		return mlProject;
	}

	/**
	 * The BlProject must be non-null and currently active; deactivateBlProjectInternal removes it
	 * from the active set before listeners receive BL_DEACTIVATING.
	 */
	@Override
	public void deactivateBlProject(BlProject blProject, ProcessMonitor monitor)
	        throws ProjectManagerServiceException {
		checkBlProject(blProject);

		monitor = checkMonitor(monitor);

		LOG.debug("Deactivating BlProject"); //$NON-NLS-1$

		if (!getActiveBlProjectsInternal().contains(blProject)) {
			throw new ProjectManagerServiceException(
			        blProject + " was not activated"); //$NON-NLS-1$
		}

		deactivateBlProjectInternal(blProject, monitor);
	}

	/**
	 * Returns a copy in activation order, because the set keeps insertion order, so callers can
	 * iterate it while projects are activated or deactivated.
	 */
	public List<BlProject> getActiveBlProjects() {
		return new ArrayList<>(getActiveBlProjectsInternal());
	}

	public UpdatableConfigurationItemHolder getCurrentApplicationConfigurationItemHolder() {
		return getCurrentApplicationConfigurationItemHolderInternal();
	}

	public UpdatableConfigurationItemHolder getDefaultConfigurationItemHolder() {
		return getDefaultConfigurationItemHolderInternal();
	}

	/**
	 * A new dummy holder is built on each call from the application and Ml storager holders;
	 * nothing is cached.
	 */
	public UpdatableConfigurationItemHolder getDummyConfigurationItemHolder() {
		return createDummyMlProject();
	}

	public ConfigurationItemHolder getFactoryConfigurationItemHolder() {
		return getFactoryConfigurationItemHolderInternal();
	}

	/**
	 * Throws for ids of invalid projects; for ids in neither map it returns null rather than
	 * throwing, unlike findMlProject.
	 */
	@Override
	public MlProject getMlProject(String projectId) {
		if (getInvalidMlProjectIdMap().containsKey(projectId)) {
			throw new ProjectManagerServiceException(INVALID_PROJECT_VIEWABLE,
			        true);
		}
		return getValidMlProjectIdMap().get(projectId);
	}

	/**
	 * VALID lists valid projects in the order they were put into the map; ALL lists valid ones
	 * first, then invalid ones in the HashMap's unspecified order.
	 */
	public List<MlProject> getMlProjects(
	        MlProjectsValidity mlProjectsValidity) {

		ArrayList<MlProject> mlProjects = new ArrayList<MlProject>();

		switch (mlProjectsValidity) {
			case VALID:
				mlProjects.addAll(getValidMlProjectIdMap().values());
				break;
			case INVALID:
				mlProjects.addAll(getInvalidMlProjectIdMap().values());
				break;
			case ALL:
				mlProjects.addAll(getValidMlProjectIdMap().values());
				mlProjects.addAll(getInvalidMlProjectIdMap().values());
				break;
			default:
				throw new IllegalArgumentException(
				        "Invalid parameter mlProjectsValidity.");
		}

		return mlProjects;
	}

	public MlProject getOpenedMlProject() {
		return getOpenedMlProjectInternal();
	}

	public boolean isActive(BlProject blProject) {
		return getActiveBlProjectsInternal().contains(blProject);
	}

	/**
	 * Compares ids rather than project objects, so any string equal to the opened project's id
	 * returns true; with no opened project it is false.
	 */
	public boolean isOpened(String mlProjectId) {
		return (getOpenedMlProjectInternal() != null)
		        && getOpenedMlProjectInternal().getProjectId().equals(mlProjectId);
	}

	/**
	 * Loads an existing project: the path must exist, be a directory and contain project.wf4, and
	 * that file must not be registered already. A matching invalid entry for the directory is
	 * dropped first, then the project is lazily created under a fresh id, added to the app store
	 * list, and put in the valid map.
	 */
	@Override
	public MlProject loadMlProject(String path)
	        throws ProjectManagerServiceException {
		File projectDir = provideProjectDir(path);

		boolean allowDuplicates = false;
		boolean shouldProjectFileExist = true;
		File projectFile = checkAndProvideProjectFileInternally(projectDir,
		        allowDuplicates, shouldProjectFileExist);

		checkAndRemoveInvalid(projectFile.getParentFile());

		MlProject mlProject = loadMlProjectInternal(projectFile);

		updateMlProjectInStore(mlProject);

		putInProjectMap(mlProject);

		if (LOG.isDebugEnabled()) {
			LOG.debug(String.format("Loaded project: %s at %s",
			        mlProject.getProjectId(), mlProject.getLocation()));
		}

		return mlProject;
	}

	/**
	 * Opening requires the id of a valid loaded project and that no project is open; the opened
	 * project is set before listeners receive ML_OPEN for the MlProject and each of its
	 * BlProjects.
	 */
	@Override
	public void openMlProject(String mlProjectId, ProcessMonitor monitor)
	        throws ProjectManagerServiceException {
		if (LOG.isDebugEnabled()) {
			LOG.debug("Opening MlProject {}", mlProjectId);
		}

		MlProject mlProject = findMlProject(mlProjectId);

		MlProject openedMlProject = getOpenedMlProjectInternal();

		if (openedMlProject != null) {
			throw new ProjectManagerServiceException(
			        openedMlProject + " is opened, close it first.");
		}

		monitor = checkMonitor(monitor);

		setOpenedMlProject(mlProject);

		// notify listeners
		notifyAllListeners(mlProject, ProjectConfigurationEventType.ML_OPEN,
		        monitor);
	}

	/**
	 * Appends .sfc to the absolute path of the file, so a project file such as /work/a/project.wf4
	 * gives /work/a/project.wf4.sfc.
	 */
	public File provideProjectBackupFile(File projectFile)
	        throws ProjectManagerServiceException {
		if (projectFile == null) {
			throw new ProjectManagerServiceException("Null param");
		}

		return new File(
		        createBackupFilePath(projectFile.getAbsolutePath()));
	}

	/**
	 * Returns the project.wf4 location for a directory without requiring the file to exist, but
	 * still throws if the directory is missing or already registered.
	 */
	@Override
	public File provideProjectFile(File projectDir) {
		boolean allowDuplicates = false;
		boolean shouldProjectFileExist = false;
		return checkAndProvideProjectFileInternally(projectDir, allowDuplicates,
		        shouldProjectFileExist);
	}

	/**
	 * checkMlProject requires that this exact instance is registered in the map matching its
	 * validity; the opened project cannot be removed and must be closed first.
	 */
	@Override
	public void removeMlProject(MlProject mlProject)
	        throws ProjectManagerServiceException {
		checkMlProject(mlProject);
		if (mlProject.equals(getOpenedMlProjectInternal())) {
			throw new ProjectManagerServiceException(
			        "Cannot remove opened MlProject"); //$NON-NLS-1$
		}

		String projectId = mlProject.getProjectId();

		if (LOG.isDebugEnabled()) {
			LOG.debug("Removing MlProject: {}", projectId);
		}

		// The file mapping and app store entry are removed before the project leaves its map, so
		// the project.wf4 can be registered again afterwards.
		removeFromProjectFileMap(projectId);

		File projectStore = getProjectStore(mlProject);

		if (projectStore != null) {
			removeMlProjectFromStore(projectStore.getAbsolutePath());
		}

		StandardMlProject standardMlProject = (StandardMlProject) mlProject;

		// Only valid projects have a per-project configuration store to destroy and a store to
		// save; an invalid project is just dropped from the invalid map before disposal.
		if (mlProject.isValid()) {
			getValidMlProjectIdMap().remove(projectId);
			disposeConfigurationComponentInstance(projectId);
			standardMlProject.saveStore();
		} else {
			getInvalidMlProjectIdMap().remove(projectId);
		}

		standardMlProject.dispose();
	}

	/**
	 * Rebinds an existing valid project to a new directory, name and options: a new configuration
	 * store is created under the same id, and listeners get ML_CLOSE, then the items are reloaded,
	 * then ML_OPEN, so they see the project go away and come back with its new content.
	 */
	@Override
	public void updateMlProject(String mlProjectId, File projectDir,
	        String name, MlProjectOptionsType mlProjectOptionsType, ProcessMonitor monitor) throws ProjectManagerServiceException {
		if (StringUtils.isEmpty(name)) {
			throw new ProjectManagerServiceException(
			        EMPTY_PROJECT_NAME_VIEWABLE, true);
		}

		if (monitor == null) {
			monitor = new DummyProcessMonitor();
		}

		// getMlProject throws if the id belongs to an invalid project; the cast assumes that
		// registered projects are StandardMlProject instances.
		StandardMlProject mlProject = (StandardMlProject) getMlProject(
		        mlProjectId);
		String projectDirPath = null;

		// A null projectDir leaves projectFile and projectDirPath null, which detaches the project
		// from any file; the duplicate check in prepareProjectFile throws if the new directory
		// holds a registered project, including this project's own.
		File projectFile = prepareProjectFile(projectDir);
		if (projectDir != null) {
			checkAndRemoveInvalid(projectDir);
			projectDirPath = projectDir.getAbsolutePath();
		}

		ConfigurationStoreService store = createProjectConfigurationStore(
		        projectFile, mlProjectId);

		mlProject.updateProject(store, projectDirPath, projectFile, name, mlProjectOptionsType);

		notifyAllListeners(mlProject, ProjectConfigurationEventType.ML_CLOSE,
		        monitor.getSubMonitor(50));

		mlProject.loadItems();

		notifyAllListeners(mlProject, ProjectConfigurationEventType.ML_OPEN,
		        monitor.getSubMonitor());

		// This runs before updateProjectFileMap, so when the project has no store URI the reverse
		// lookup still finds the previous file and removes it from the app store list.
		updateMlProjectInStore(mlProject);

		// Mapping the new file adds a key without removing the previous file's key, and a null
		// file removes the first mapping found for the id.
		updateProjectFileMap(mlProjectId, projectFile);
	}

	/**
	 * Registers the app configuration store under DEFAULT_STORE_PATH as default store in all three
	 * storager holders; it needs _appConfigurationStore set first.
	 */
	private void addStoreToStargerHolders()
	        throws ProjectManagerServiceException {
		getApplicationStoragerHolder().addDefaultStore(getAppConfigurationStore(),
		        DEFAULT_STORE_PATH);
		getMlStoragerHolder().addDefaultStore(getAppConfigurationStore(),
		        DEFAULT_STORE_PATH);
		getBlStoragerHolder().addDefaultStore(getAppConfigurationStore(),
		        DEFAULT_STORE_PATH);
	}

	/**
	 * Called only for projects whose file was missing on startup; the log line records the id,
	 * which is new on each start.
	 */
	private void addToInvalidProjects(MlProject mlProject) {
		getInvalidMlProjectIdMap().put(mlProject.getProjectId(), mlProject);

		if (LOG.isInfoEnabled()) {
			LOG.info(String.format(
			        "MlProject \"%s\" cannot be found, it has been put in invalid projects list",
			        mlProject.getProjectId()));
		}
	}

	/**
	 * The directory must exist as a directory; the project file is always project.wf4 inside it,
	 * made absolute so it matches the absolute keys stored in the file map. With allowDuplicates
	 * false an already mapped file throws, and with shouldProjectFileExist true a missing file
	 * throws.
	 */
	private File checkAndProvideProjectFileInternally(File projectDir,
	        boolean allowDuplicates, boolean shouldProjectFileExist) {

		if (!projectDir.isDirectory()) {
			throw new ProjectManagerServiceException(
			        Messages.getString("ProjectManagerServiceImpl.1"), true);
		}

		File projectFile = new File(projectDir,
		        "project.wf4").getAbsoluteFile();

		if (!allowDuplicates && getProjectFileMap().containsKey(projectFile)) {
			throw new ProjectManagerServiceException(
			        PROJECT_ALREADY_EXISTS_VIEWABLE, true);
		}

		if (shouldProjectFileExist && !projectFile.exists()) {
			throw new ProjectManagerServiceException(
			        ADDED_PROJECT_IS_NOT_VALID_VIEWABLE, true);
		}

		return projectFile;
	}

	/**
	 * Checks whether an invalid project is registered at the given location.
	 * If so, removes it from the invalid list and from the AppStore.
	 * 
	 * @param projectDir - directory with project to check and remove
	 */
	private void checkAndRemoveInvalid(File projectDir) {
		// getPath keeps the form the caller gave, and checkForInvalidProject compares it with
		// getLocation using equals.
		String projectPath = projectDir.getPath();
		MlProject mlProject = checkForInvalidProject(projectPath);

		if (mlProject != null) {
			// The store entry is removed by the absolute path of the project's store URI, which
			// must equal the string stored in the MlProjects list for removeMlProjectFromStore to
			// match it.
			File projectStoreFile = getProjectStore(mlProject);
			if (projectStoreFile != null) {
				removeMlProjectFromStore(projectStoreFile.getAbsolutePath());
			}
			getInvalidMlProjectIdMap().remove(mlProject.getProjectId());
		}
	}

	private void checkBlProject(BlProject blProject) {
		if (blProject == null) {
			throw new ProjectManagerServiceException("Null BlProject"); //$NON-NLS-1$
		}

	}

	/**
	 * Scans all invalid projects and returns the first whose location equals the path, or null;
	 * with duplicates the pick follows the HashMap's unspecified iteration order.
	 */
	private MlProject checkForInvalidProject(String projectPath) {
		List<MlProject> oldProject = getInvalidMlProjectIdMap().values().stream()
		        .filter(project -> project.getLocation().equals(projectPath))
		        .toList();

		return oldProject.isEmpty() ? null : oldProject.get(0);
	}

	/**
	 * The map is chosen by isValid, so a valid project found only in the invalid map, or a
	 * different instance under the same id, fails just like an unknown project.
	 */
	private void checkMlProject(MlProject mlProject)
	        throws ProjectManagerServiceException {
		if (mlProject == null) {
			throw new ProjectManagerServiceException("Null MlProject"); //$NON-NLS-1$
		}

		String projectId = mlProject.getProjectId();

		MlProject existingMlProject = mlProject
		        .isValid() ? getValidMlProjectIdMap().get(projectId)
		                : getInvalidMlProjectIdMap().get(projectId);

		if ((existingMlProject == null) || !existingMlProject.equals(mlProject)) {
			throw new ProjectManagerServiceException(String
			        .format("MlProject %s is not in the project map", projectId));
		}
	}

	/**
	 * Replaces a null monitor with a DummyProcessMonitor, so the notification helpers can always
	 * call getSubMonitor and createLinearSubMonitorsIterator.
	 */
	private ProcessMonitor checkMonitor(ProcessMonitor monitor) {
		if (monitor == null) {
			return new DummyProcessMonitor();
		}

		return monitor;
	}

	private String createBackupFilePath(String projectFileLocation) {
		return projectFileLocation + ".sfc";
	}

	/**
	 * The current application item holder reads and writes application items in the app store
	 * under DEFAULT_STORE_PATH using the application storagers; each MlProject receives it when
	 * created or loaded.
	 */
	private CurrentApplicationConfigurationItemHolder createCurrentApplicationItemHolder() {
		return new CurrentApplicationConfigurationItemHolder(
		        getAppConfigurationStore(), DEFAULT_STORE_PATH,
		        getApplicationStoragerHolder());
	}

	private DefaultConfigurationItemHolder createDefaultItemHolder() {
		return new DefaultConfigurationItemHolder(getAppConfigurationStore(),
		        DEFAULT_STORE_PATH, getApplicationStoragerHolder(),
		        getMlStoragerHolder(), getListenerManager());
	}

	private DummyConfigurationItemHolder createDummyMlProject() {
		return new DummyConfigurationItemHolder(getApplicationStoragerHolder(),
		        getMlStoragerHolder());
	}

	private FactoryConfigurationItemHolder createFactoryItemHolder() {
		return new FactoryConfigurationItemHolder(getApplicationStoragerHolder(),
		        getMlStoragerHolder());
	}

	private String createMlProjectId() {
		return getIdGenerator().getRandomId(ID_PREFIX);
	}

	/**
	 * A fresh id is generated and used both for the project and as the key of its configuration
	 * store; projectFolderPath is the absolute parent of project.wf4, or null when the project has
	 * no file.
	 */
	private MlProject createMlProjectInternal(File projectFile,
	        Locale sourceLocale, String projectName, MlProjectOptionsType mlProjectOptionsType)
	        throws ProjectManagerServiceException {
		String mlProjectId = createMlProjectId();

		ConfigurationStoreService configuration = createProjectConfigurationStore(
		        projectFile, mlProjectId);

		String projectFolderPath = null;
		if (projectFile != null) {
			projectFolderPath = projectFile.getParentFile().getAbsolutePath();
		}

		try {
			return StandardMlProject.createMlProject(configuration, sourceLocale,
			        projectName, projectFolderPath, mlProjectId, projectFile, this,
			        getMlStoragerHolder(), getBlStoragerHolder(),
			        getCurrentApplicationConfigurationItemHolderInternal(), 
			        mlProjectOptionsType, false);
		} catch (MlProjectException e) {
			throw new ProjectManagerServiceException(e);
		}
	}

	/**
	 * The absolute project file path is passed twice to createAppConfigurationStore, or null twice
	 * for a project without a file; creator failures become ProjectManagerServiceException.
	 */
	private ConfigurationStoreService createProjectConfigurationStore(
	        File projectFile, String mlProjectId)
	                throws ProjectManagerServiceException {

		String projectFileLocation = projectFile == null ? null
		        : projectFile.getAbsolutePath();

		try {
			return getProjectStoreCreator().createAppConfigurationStore(
			        mlProjectId, projectFileLocation, projectFileLocation);
		} catch (StoreCreatorException e) {
			throw new ProjectManagerServiceException(e);
		}
	}

	/**
	 * The monitor is split into one linear sub-monitor per active BlProject, for example three
	 * sub-monitors for three active projects; the set is cleared only after every project has been
	 * notified.
	 */
	private void deactivateAllBlProject(ProcessMonitor monitor) {

		Iterator<ProcessMonitor> monitorIterator = monitor
		        .createLinearSubMonitorsIterator(getActiveBlProjectsInternal().size());

		for (BlProject bl : getActiveBlProjectsInternal()) {
			notifyAllListeners(bl, ProjectConfigurationEventType.BL_DEACTIVATING,
			        monitorIterator.next());
		}

		getActiveBlProjectsInternal().clear();
	}

	private void deactivateBlProjectInternal(BlProject blProject,
	        ProcessMonitor monitor) {
		getActiveBlProjectsInternal().remove(blProject);
		notifyAllListeners(blProject,
		        ProjectConfigurationEventType.BL_DEACTIVATING, monitor);
	}

	/**
	 * Destroys the per-project configuration store that _projectStoreCreator holds for this id.
	 */
	private void disposeConfigurationComponentInstance(String projectId) {
		getProjectStoreCreator().destroyAppConfigurationStore(projectId);
	}

	/**
	 * Accepts only ids of valid loaded projects; an empty or null id and an id of an invalid
	 * project both throw.
	 */
	private MlProject findMlProject(String mlProjectId)
	        throws ProjectManagerServiceException {
		if (StringUtils.isEmpty(mlProjectId)) {
			throw new ProjectManagerServiceException("Null mlProjectId"); //$NON-NLS-1$
		}

		MlProject mlProject = getValidMlProjectIdMap().get(mlProjectId);

		if (mlProject == null) {
			throw new ProjectManagerServiceException(
			        mlProjectId + " hasn't been loaded"); //$NON-NLS-1$
		}

		return mlProject;
	}

	private Set<BlProject> getActiveBlProjectsInternal() {
		return _activeProjects;
	}

	/**
	 * The store getter and setter are synchronized on this instance, unlike the other accessors.
	 */
	private synchronized ConfigurationStoreService getAppConfigurationStore() {
		return _appConfigurationStore;
	}

	private AppConfigurationStoreCreatorService getAppCreator() {
		return _appCreator;
	}

	private StoragerHolder getApplicationStoragerHolder() {
		return _applicationStoragerHolder;
	}

	private StoragerHolder getBlStoragerHolder() {
		return _blStoragerHolder;
	}

	private CurrentApplicationConfigurationItemHolder getCurrentApplicationConfigurationItemHolderInternal() {
		return _currentApplicationItemHolder;
	}

	private DefaultConfigurationItemHolder getDefaultConfigurationItemHolderInternal() {
		return _defaultItemHolder;
	}

	private FactoryConfigurationItemHolder getFactoryConfigurationItemHolderInternal() {
		return _factoryItemHolder;
	}

	private UniqueIdGenerator getIdGenerator() {
		return _idGenerator;
	}

	private Map<String, MlProject> getInvalidMlProjectIdMap() {
		return _invalidMlProjectIdMap;
	}

	private ListenerManager getListenerManager() {
		return _listenerManager;
	}

	private StoragerHolder getMlStoragerHolder() {
		return _mlStoragerHolder;
	}

	private synchronized MlProject getOpenedMlProjectInternal() {
		return _openedMlProject;
	}

	private Map<File, String> getProjectFileMap() {
		return _projectFileMap;
	}

	/**
	 * A project without a store URI yields null, which callers treat as having no entry in the app
	 * store list.
	 */
	private File getProjectStore(MlProject mlProject) {
		URI projectStoreURI = mlProject.getProjectStoreURI();

		return projectStoreURI == null ? null : new File(projectStoreURI);
	}

	private AppConfigurationStoreCreatorService getProjectStoreCreator() {
		return _projectStoreCreator;
	}

	private Map<String, MlProject> getValidMlProjectIdMap() {
		return _validMlProjectIdMap;
	}

	private boolean isUsingAppStore() {
		return _usingAppStore;
	}

	/**
	 * Creates the project lazily with STANDARD options under a new id and records its file in the
	 * file map right away; both MlProjectException and StoreCreatorException become
	 * ProjectManagerServiceException.
	 */
	private MlProject loadMlProjectInternal(File projectFile)
	        throws ProjectManagerServiceException {
		String mlProjectId = createMlProjectId();

		try {
			ConfigurationStoreService configuration = createProjectConfigurationStore(
			        projectFile, mlProjectId);

			String projectFolderPath = projectFile.getParentFile()
			        .getAbsolutePath();

			// Lazy load
			StandardMlProject mlProject = StandardMlProject.lazyCreateMlProject(
			        configuration, projectFolderPath, mlProjectId, projectFile, this,
			        getMlStoragerHolder(), getBlStoragerHolder(),
			        getCurrentApplicationConfigurationItemHolderInternal(),
			        MlProjectOptionsType.STANDARD, true);
			getProjectFileMap().put(projectFile, mlProjectId);

			return mlProject;
		} catch (MlProjectException | StoreCreatorException e) {
			throw new ProjectManagerServiceException(e);
		}
	}

	/**
	 * Reads the persisted MlProjects list when the app store is used: an existing file is loaded
	 * into the valid map, a missing one becomes an invalid project with a new id, and a read
	 * failure of the list logs and stops without loading anything.
	 */
	private void loadProjectsFromAppStore() {
		if (!isUsingAppStore()) {
			return;
		}

		List<String> projectFileList;

		try {
			projectFileList = provideProjectFileList();
		} catch (ConfigurationStoreException e) {
			LOG.error(e.getMessage(), e);
			return;
		}

		for (String projectFilePath : projectFileList) {
			try {

				File projectFile = new File(projectFilePath);

				MlProject mlProject;

				// A missing file keeps its entry in the app store, so it is reported as invalid
				// again on the next start until removed.
				if (projectFile.exists()) {
					mlProject = loadMlProjectInternal(projectFile);
					putInProjectMap(mlProject);
				} else {
					mlProject = StandardMlProject.createInvalidMlProject(
					        projectFile, createMlProjectId(),
					        PROJECT_DOESNT_EXIST_VIEWABLE);

					addToInvalidProjects(mlProject);
					LOG.error(String.format("No project \"%s\" found",
					        projectFilePath));
				}
			} catch (ProjectManagerServiceException e) {
				// project could not be loaded; drop it from the store
				LOG.error(e.getMessage(), e);
				// The stored path string is what gets removed, so the same entry is not retried on
				// the next start.
				removeMlProjectFromStore(projectFilePath);
			}
		}

		LOG.debug("Project manager initialized"); //$NON-NLS-1$
	}

	private List<ProjectConfigurationListenerResult> notifyAllListeners(
	        BlProject blProject, ProjectConfigurationEventType type,
	        ProcessMonitor monitor) {
		return getListenerManager().notifyAllListeners(blProject, type, monitor);
	}

	/**
	 * The monitor is split into one sub-monitor per BlProject plus one; for an MlProject with two
	 * BlProjects there are three, the first used for the MlProject's own event and the others in
	 * BlProject order.
	 */
	private void notifyAllListeners(MlProject mlProject,
	        ProjectConfigurationEventType type, ProcessMonitor monitor) {

		List<BlProject> blProjects = mlProject.getBlProjects();

		Iterator<ProcessMonitor> monitorIterator = monitor
		        .createLinearSubMonitorsIterator(blProjects.size() + 1);

		getListenerManager().notifyAllListeners(mlProject, type,
		        monitorIterator.next());

		for (BlProject bl : blProjects) {
			getListenerManager().notifyAllListeners(bl, type,
			        monitorIterator.next());
		}
	}

	/**
	 * Returns null for a null directory; otherwise drops any invalid project registered at that
	 * directory, then returns project.wf4 inside it after the directory and duplicate checks,
	 * without requiring the file to exist.
	 */
	private File prepareProjectFile(File projectDir) {
		File projectFile = null;

		if (projectDir != null) {
			checkAndRemoveInvalid(projectDir);
			boolean allowDuplicates = false;
			boolean shouldProjectFileExist = false;
			projectFile = checkAndProvideProjectFileInternally(projectDir,
			        allowDuplicates, shouldProjectFileExist);
		}

		return projectFile;
	}

	/**
	 * Checks only that the path is non-empty and exists; that it is a directory is checked later
	 * by checkAndProvideProjectFileInternally.
	 */
	private File provideProjectDir(String path)
	        throws ProjectManagerServiceException {
		if (StringUtils.isEmpty(path)) {
			throw new ProjectManagerServiceException(
			        "Empty project path"); //$NON-NLS-1$
		}

		File projectDir = new File(path);

		if (!projectDir.exists()) {
			throw new ProjectManagerServiceException(
			        "Bad project path"); //$NON-NLS-1$
		}

		return projectDir;
	}

	/**
	 * Linear search of the file map by value; returns the first file mapped to the id in HashMap
	 * iteration order, or null.
	 */
	private File provideProjectFileById(String projectId) {
		File projectFile = null;

		for (Map.Entry<File, String> entry : getProjectFileMap().entrySet()) {
			if (entry.getValue().equals(projectId)) {
				projectFile = entry.getKey();

				break;
			}
		}

		return projectFile;
	}

	/**
	 * Returns the MlProject values under the root MlProjects element; a missing element or a null
	 * list gives an empty immutable list, so callers can iterate it without null checks.
	 */
	private List<String> provideProjectFileList() {
		List<String> projectFileList = null;

		ElementReference mlProjectsElement = getAppConfigurationStore()
		        .getElement(null, "MlProjects");

		if (mlProjectsElement != null) {
			projectFileList = getAppConfigurationStore().getList(mlProjectsElement,
			        "MlProject");
		}

		if (projectFileList == null) {
			projectFileList = Collections.emptyList();
		}

		if (LOG.isDebugEnabled()) {
			LOG.debug(String.format("Project file list contains %d projects",
			        projectFileList.size()));
		}

		return projectFileList;
	}

	/**
	 * A project with the same id replaces the earlier entry; ids come fresh from
	 * createMlProjectId, so this is how each new project is added.
	 */
	private void putInProjectMap(MlProject mlProject) {
		getValidMlProjectIdMap().put(mlProject.getProjectId(), mlProject);

		if (LOG.isDebugEnabled()) {
			LOG.debug(String.format("MlProject \"%s\" has been put in project map",
			        mlProject.getProjectId()));
		}
	}

	private void removeFromProjectFileMap(File projectFile) {
		getProjectFileMap().remove(projectFile);
	}

	private void removeFromProjectFileMap(String projectId) {
		File projectFile = provideProjectFileById(projectId);

		if (projectFile != null) {
			removeFromProjectFileMap(projectFile);
		}
	}

	/**
	 * Walks the MlProject entries with 1-based indexes, from 1 to count, and removes only the
	 * first whose value equals the path exactly; the store is saved whether or not an entry
	 * matched. Nothing happens when the app store is not used.
	 */
	private void removeMlProjectFromStore(String projectPath) {
		if (isUsingAppStore()) {
			ElementReference mlProjectsElement = getAppConfigurationStore()
			        .getElement(null, "MlProjects");

			int count = getAppConfigurationStore().countElements(mlProjectsElement,
			        "MlProject");

			for (int i = 1; i <= count; i++) {
				String projectElementPath = StorePathUtil
				        .arrayElement("MlProject", i);

				String mlProjectValue = getAppConfigurationStore()
				        .getProperty(mlProjectsElement, projectElementPath);

				if (projectPath.equals(mlProjectValue)) {
					getAppConfigurationStore().removeTree(mlProjectsElement,
					        projectElementPath);

					break;
				}
			}

			getAppConfigurationStore().save();
		}
	}

	private synchronized void setAppConfigurationStore(
	        ConfigurationStoreService appConfigurationStore) {
		this._appConfigurationStore = appConfigurationStore;
	}

	private void setAppCreator(AppConfigurationStoreCreatorService appCretor) {
		this._appCreator = appCretor;
	}

	private void setCurrentApplicationConfigurationItemHolderInternal(
	        CurrentApplicationConfigurationItemHolder currentApplicationItemHolder) {
		this._currentApplicationItemHolder = currentApplicationItemHolder;
	}

	private void setDefaultConfigurationItemHolderInternal(
	        DefaultConfigurationItemHolder defaultItemHolder) {
		this._defaultItemHolder = defaultItemHolder;
	}

	private void setFactoryConfigurationItemHolderInternal(
	        FactoryConfigurationItemHolder factoryItemHolder) {
		this._factoryItemHolder = factoryItemHolder;
	}

	private void setOpenedMlProject(MlProject openedMlProject) {
		this._openedMlProject = openedMlProject;
	}

	private void setProjectStoreCreator(
	        AppConfigurationStoreCreatorService projectStoreCreator) {
		this._projectStoreCreator = projectStoreCreator;
	}

	private void setUsingAppStore(boolean usingAppStore) {
		this._usingAppStore = usingAppStore;
	}

	/**
	 * Does nothing unless the app store is used; creates the MlProjects element on first use. A
	 * project with a store URI appends its absolute path as a new MlProject entry, while one
	 * without a store URI has the entry of its mapped file removed and its configuration store
	 * destroyed.
	 */
	private void updateMlProjectInStore(MlProject project) {
		if (!isUsingAppStore()) {
			return;
		}

		ConfigurationStoreService store = getAppConfigurationStore();

		ElementReference mlProjectsElement = store
		        .getElement(null, "MlProjects");

		if (mlProjectsElement == null) {
			mlProjectsElement = store.addProperty(null,
			        "MlProjects", null);
		}

		File projectFile = getProjectStore(project);

		if (projectFile == null) // removing Project from the store
		{
			String projectId = project.getProjectId();
			File projectFileFromAppStore = provideProjectFileById(projectId);

			if (projectFileFromAppStore != null) {
				removeMlProjectFromStore(projectFileFromAppStore.getAbsolutePath());
			}

			disposeConfigurationComponentInstance(projectId);
		} else {
			store.addProperty(mlProjectsElement, "MlProject",
			        projectFile.getAbsolutePath());
		}

		// Saved on every call, so the persisted list is updated as soon as a project is added or
		// detached.
		store.save();
	}

	/**
	 * A null file detaches the id by removing its mapping; otherwise the file is mapped to the id,
	 * replacing any id it was mapped to before.
	 */
	private void updateProjectFileMap(String mlProjectId, File projectFile) {
		if (projectFile == null) {
			removeFromProjectFileMap(mlProjectId);
		} else {
			getProjectFileMap().put(projectFile, mlProjectId);
		}
	}

	/**
	 * Component activation: the steps run in dependency order, because the app store must exist
	 * before it is added to the storager holders, and the item holders must exist before persisted
	 * projects are loaded, since loading passes the current application holder to each project.
	 */
	protected void activate(Map<String, Object> parameterMap) {
		// Only a Boolean value enables the app store; a missing value or one of any other type
		// leaves it disabled.
		Object useAppStoreObj = parameterMap
		        .get("UseAppConfigurationStore");

		boolean useAppStore = false;
		if ((useAppStoreObj != null)
		        && ((useAppStoreObj instanceof Boolean))) {
			useAppStore = (Boolean) useAppStoreObj;
		}

		setUsingAppStore(useAppStore);

		String appStoreId = (String) parameterMap
		        .get("ConfigurationStoreService.target");

		setAppConfigurationStore(getAppCreator().getAppConfigurationStore(appStoreId));

		setProjectStoreCreator(getAppCreator().createAppConfigurationStoreCreatorService());

		addStoreToStargerHolders();

		setFactoryConfigurationItemHolderInternal(createFactoryItemHolder());

		setDefaultConfigurationItemHolderInternal(createDefaultItemHolder());

		setCurrentApplicationConfigurationItemHolderInternal(createCurrentApplicationItemHolder());

		loadProjectsFromAppStore();
	}

	protected void addAppConfigurationStoreCreatorService(
	        AppConfigurationStoreCreatorService service) {
		setAppCreator(service);
	}

	/**
	 * Sorts the storager by its item class into the application, Ml or Bl holder, checked in that
	 * order, so an item class implementing more than one of these types goes to the first match;
	 * any other item class throws.
	 */
	@SuppressWarnings({ "rawtypes" })
	protected void addProjectConfigurationItemStorager(
	        ProjectConfigurationItemStorager<? extends ConfigurationItem> storager) {
		Class<? extends ConfigurationItem> itemClass = storager.getItemClass();

		StoragerHolder storagerHolder;

		if (ApplicationConfigurationItem.class.isAssignableFrom(itemClass)) {
			storagerHolder = getApplicationStoragerHolder();
		} else if (MlProjectConfigurationItem.class.isAssignableFrom(itemClass)) {
			storagerHolder = getMlStoragerHolder();
		} else if (BlProjectConfigurationItem.class.isAssignableFrom(itemClass)) {
			storagerHolder = getBlStoragerHolder();
		} else {
			throw new ProjectManagerServiceException(String.format(
			        "storager %s provides unknown item type",
			        storager.getClass().getName()));
		}

		storagerHolder.addStorager(storager);
	}

	/**
	 * A listener without an item class is rejected with MlProjectException before it reaches the
	 * ListenerManager.
	 */
	@SuppressWarnings({ "rawtypes" })
	protected void addProjectConfigurationListener(
	        ProjectConfigurationListener listener) {
		Class<? extends ConfigurationItem> configurationItemClass = listener
		        .getItemClass();

		if (configurationItemClass == null) {
			throw new MlProjectException(
			        "Unable to register listener, null parameters"); //$NON-NLS-1$
		}

		getListenerManager().addListener(listener);
	}

	/**
	 * Saves the application store on deactivation; per-project stores are not saved here.
	 */
	protected void deactivate() {
		getAppConfigurationStore().save();
	}

	/**
	 * Clears the creator only when the removed service is the bound one, so removing another
	 * service leaves the current binding in place.
	 */
	protected void removeAppConfigurationStoreCreatorService(
	        AppConfigurationStoreCreatorService service) {
		if (service.equals(getAppCreator())) {
			setAppCreator(null);
		}
	}

	/**
	 * Uses the same classification order as addProjectConfigurationItemStorager, so a storager is
	 * removed from the holder it was added to.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected <T extends ConfigurationItem> void removeProjectConfigurationItemStorager(
	        ProjectConfigurationItemStorager<T> storager) {
		Class<T> itemClass = storager.getItemClass();

		StoragerHolder storagerHolder;

		if (ApplicationConfigurationItem.class.isAssignableFrom(itemClass)) {
			storagerHolder = getApplicationStoragerHolder();
		} else if (MlProjectConfigurationItem.class.isAssignableFrom(itemClass)) {
			storagerHolder = getMlStoragerHolder();
		} else if (BlProjectConfigurationItem.class.isAssignableFrom(itemClass)) {
			storagerHolder = getBlStoragerHolder();
		} else {
			throw new ProjectManagerServiceException(String.format(
			        "storager %s provides unknown item type",
			        storager.getClass().getName()));
		}

		storagerHolder.removeStorager(storager);
	}

	/**
	 * A null listener is only logged; a listener with a null item class is logged but still
	 * removed from the ListenerManager.
	 */
	protected void removeProjectConfigurationListener(
	        ProjectConfigurationListener listener) {

		if (listener == null) {
			LOG.error("Unable to unregister listener, null parameter");
		} else {

			Class<? extends ConfigurationItem> configurationItemClass = listener
			        .getItemClass();

			if (configurationItemClass == null) {
				LOG.error("Unable to unregister listener, null parameters");
			}

			getListenerManager().removeListener(listener);
		}

	}

}
