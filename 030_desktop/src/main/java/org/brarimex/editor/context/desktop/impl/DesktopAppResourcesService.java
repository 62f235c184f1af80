/*
 * Resolves and creates the desktop application's working directories. These are the application
 * directory (a system property override, or a branded folder in the user home), its blocklist,
 * glossary, memories, spellcheck and bundles subfolders, and two temp areas. A background thread
 * started by activate wipes and recreates a branded folder in the system temp directory, then
 * releases the activation synchronizer. Only after that does it wipe and recreate the
 * application's own temp folder and publish it through a second synchronizer. Most directory
 * methods await the first synchronizer, and the index and solr temp folders also wait on the
 * second. The branding and loading monitor services arrive through add/remove callbacks and are
 * read during initialization.
 */
package org.brarimex.editor.context.desktop.impl;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.commons.thread.load.ActivationSynchronizer;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.commons.utils.SystemUtils;
import org.brarimex.editor.context.desktop.activator.Activator;
import org.brarimex.editor.context.desktop.configarea.cleaner.ConfigAreaCleaner;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.context.services.TemporaryResourcesProviderService;
import org.brarimex.editor.context.services.UserContextManager;
import org.brarimex.editor.context.services.UserDataManager;
import org.brarimex.editor.context.services.UserDataManagerException;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.workbench.services.LoadingMonitorComponent;
import org.brarimex.editor.workbench.services.LoadingMonitorService;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Desktop implementation of application resources. Most public methods block until the background
 * initialization has prepared the OS temp directory; the online-only operations (among them the
 * per-user data of UserDataManager) throw UnsupportedOperationException.
 */
public class DesktopAppResourcesService
		implements AppResourcesService, TemporaryResourcesProviderService, UserDataManager {

	/**
	 * Directory name holding blocklists
	 */
	private static final String BLOCKLIST_DIR_NAME = "blocklists";

	/**
	 * Subfolder of the application directory returned by getInstalledJarsDirectory and created on
	 * first request.
	 */
	private static final String BUNDLES = "bundles";

	/**
	 * Directory name holding glossaries
	 */
	private static final String GLOSSARY_DIR_NAME = "glossaries";

	private static final Logger LOG = LoggerFactory.getLogger(DesktopAppResourcesService.class);

	/**
	 * Directory name holding spellcheck custom dictionaries
	 */
	private static final String SPELLCHECK_DIR = "spellcheck";

	/**
	 * Directory name holding temporary files
	 */
	private static final String TEMP_DIR_NAME = "temp";

	/**
	 * Directory name holding translation memories
	 */
	private static final String TM_DIR_NAME = "memories";

	/**
	 * Released by initialize once the OS temp dir step has finished, whether it succeeded or not.
	 * Nearly every public directory method awaits it, and so does provideApplicationDirectory.
	 */
	private final ActivationSynchronizer _activationSynchronizer;

	/**
	 * Released only by setAppTempDir at the very end of initialize, and awaited through
	 * getAppTempDir by createAppTempDir callers.
	 */
	private final ActivationSynchronizer _appTempDirSynchronizer;

	/**
	 * Volatile because the initialization thread writes it and caller threads read it once the
	 * second synchronizer opens.
	 */
	private volatile File _appTempDir;

	/**
	 * Accessed only through synchronized accessors, since the bind callbacks set it and the
	 * initialization thread reads it.
	 */
	private BrandingService _brandingService;

	private final ConfigAreaCleaner _configAreaCleaner;

	/**
	 * Set once the OS temp dir is prepared, and it only decides whether getOsTempDir and
	 * getAppTempDir log a waiting message.
	 */
	private boolean _dirDeletionDone;

	private LoadingMonitorService _loadingMonitor;

	/**
	 * Holds the branded folder under the system temp directory. It is null until initialize sets
	 * it and stays null if preparing it throws.
	 */
	private File _osTempDir;

	public DesktopAppResourcesService() {
		this(new ConfigAreaCleaner());
	}

	/**
	 * Both synchronizers start closed, and nothing here touches the file system; that work happens
	 * later on the thread started by activate.
	 */
	public DesktopAppResourcesService(final ConfigAreaCleaner configAreaCleaner) {
		_configAreaCleaner = configAreaCleaner;
		_activationSynchronizer = new ActivationSynchronizer();
		_appTempDirSynchronizer = new ActivationSynchronizer();
	}

	@Override
	public boolean cleanGlpTempResources(final String userName, final String ticket) {
		throw new UnsupportedOperationException("This method should be invoked only on online applications");
	}

	@Override
	public boolean cleanTempResources(final String directoryName) {
		throw new UnsupportedOperationException("This method should be invoked only on online applications");
	}

	@Override
	public File createIndexesDir(final String tempUserDir) throws IOException {
		// Creates or reuses an "index" folder inside the application temp dir, blocking until that
		// dir has been published.
		return createAppTempDir("index");
	}

	@Override
	public String createSecuredFilePath(final String absolutePath) {
		// Returns the path unchanged, so the only effect is to wait for activation first.
		getActivationSynchronizer().await();
		return absolutePath;
	}

	@Override
	public File createStubGlpTempDir(final String userName, final String ticket, final String dirName)
			throws IOException {
		throw new UnsupportedOperationException("This method should be invoked only on online applications");
	}

	@Override
	public File createStubGlpTempFile(final String userTempDirName, final String ticket, final String fileName,
			final String extension) throws IOException {
		return null;
	}

	@Override
	public File createTempDir(final String tempUserDir, final String dirName)
			throws UserDataManagerException, IOException {
		getActivationSynchronizer().await();
		// Creates dirName directly inside the OS temp dir and reuses it if it already exists.
		return createDir(getOsTempDir(), dirName);
	}

	@Override
	public File createTempFile(final String tempUserDir, final String dirName, String fileName, final String extension)
			throws IOException {
		getActivationSynchronizer().await();
		// File.createTempFile rejects prefixes shorter than three characters, so short names are
		// padded: "ab" becomes "tmpab" and "" becomes "tmp".
		final int minimalCharLength = 3;
		if (fileName.length() < minimalCharLength) {
			fileName = "tmp" + fileName;
		}

		// An empty dirName puts the file straight into the OS temp dir; otherwise that subfolder
		// is created or reused first.
		File dir = StringUtils.isEmpty(dirName) ? getOsTempDir() : createTempDir(tempUserDir, dirName);

		// createTempFile inserts a generated part between prefix and suffix, so repeated calls
		// with the same names give distinct files; a null extension yields ".tmp".
		return File.createTempFile(fileName, extension, dir);
	}

	@Override
	public File createTempTmDir() throws IOException {
		// Works like createIndexesDir, but for the "solr-temp-collection" folder inside the
		// application temp dir.
		return createAppTempDir("solr-temp-collection");
	}

	@Override
	public File getBlocklistDir() throws IOException {
		getActivationSynchronizer().await();
		// Throws IOException when the blocklists folder can't be created, for example when a
		// regular file of that name is in the way.
		return createDir(provideApplicationDirectory(), BLOCKLIST_DIR_NAME);
	}

	@Override
	public boolean deleteAppStoreFile(final String subpath) throws UserDataManagerException {
		throw new UnsupportedOperationException("This method should be invoked only on online applications");
	}

	@Override
	public boolean deleteProjectsDirectory(final String owner, final String subpath) throws UserDataManagerException {
		throw new UnsupportedOperationException("This method should be invoked only on online applications");
	}

	@Override
	public File getDeprecatedApplicationDirectory() {
		getActivationSynchronizer().await();
		// Candidate names come from branding in order. The first one that exists as a directory
		// under the user home wins, and null means none exists.
		List<String> deprecatedDirectoryNames = getBrandingService().getDeprecatedApplicationDirectoryNames();
		File deprecatedDir = null;

		for (String d : deprecatedDirectoryNames) {
			File dir = new File(SystemUtils.getUserHome(), d);
			if (dir.isDirectory()) {
				deprecatedDir = dir;
				break;
			}
		}

		return deprecatedDir;
	}

	@Override
	public File getDownloadDir(final String userTempDirName) throws IOException {
		throw new UnsupportedOperationException("This method should be invoked only on online applications");
	}

	@Override
	public File getFailsafeGlpDir() throws IOException {
		throw new UnsupportedOperationException("This method should be invoked only on online applications");
	}

	@Override
	public File getGlossariesDir() throws IOException {
		getActivationSynchronizer().await();
		return createDir(provideApplicationDirectory(), GLOSSARY_DIR_NAME);
	}

	@Override
	public File getInstalledJarsDirectory() throws IOException {
		getActivationSynchronizer().await();
		File bundlesDir = new File(provideApplicationDirectory(), BUNDLES);
		// The existence check only decides whether to log, because createDir would also return an
		// existing directory unchanged.
		if (!bundlesDir.isDirectory()) {
			if (LOG.isDebugEnabled()) {
				LOG.debug(String.format("Directory with bundles (%s) doesn't exist. Creating new directory.",
						bundlesDir.getAbsolutePath()));
			}

			bundlesDir = createDir(provideApplicationDirectory(), BUNDLES);
		}

		return bundlesDir;
	}

	@Override
	public File getMemoriesDir() throws IOException {
		getActivationSynchronizer().await();
		return createDir(provideApplicationDirectory(), TM_DIR_NAME);
	}

	@Override
	public File getPrepareUploadDir(final String userTempDirName) throws IOException {
		throw new UnsupportedOperationException("This method should be invoked only on online applications");
	}

	@Override
	public File getProjectsDirectory(final String owner, final String subpath)
			throws UserDataManagerException, IOException {
		throw new UnsupportedOperationException("This method should be invoked only on online applications");
	}

	@Override
	public File getSpellcheckPersonalFile(final String personalFilename) throws IOException {
		getActivationSynchronizer().await();
		// Only the spellcheck folder is created here; the returned file inside it may not exist
		// yet.
		File spellcheckDir = createDir(provideApplicationDirectory(), SPELLCHECK_DIR);
		return new File(spellcheckDir, personalFilename);
	}

	@Override
	public File getStatisticsCollectionDir() throws IOException {
		throw new UnsupportedOperationException("This method should be invoked only on online applications");
	}

	@Override
	public TemporaryResourcesProviderService getTempResourcesProvider() {
		// This instance also implements TemporaryResourcesProviderService, so it acts as its own
		// provider.
		return this;
	}

	@Override
	public File getTempXliffDirectory(final String username) throws UserDataManagerException, IOException {
		getActivationSynchronizer().await();
		return null;
	}

	@Override
	public File getUserFeedbackDir() throws IOException {
		throw new UnsupportedOperationException("This method should be invoked only on online applications");
	}

	@Override
	public File getXliffDirectory(final String repositoryName) throws UserDataManagerException, IOException {
		throw new UnsupportedOperationException("This method should be invoked only on online applications");
	}

	@Override
	public File getXliffFile(final String repositoryName, final String fileName) throws UserDataManagerException {
		throw new UnsupportedOperationException("This method should be invoked only on online applications");
	}

	@Override
	public String prepareAppStoreFile(final String filePath, final String rootFile)
			throws UserDataManagerException, IOException {
		throw new UnsupportedOperationException("This method should be invoked only on online applications");
	}

	@Override
	public File provideApplicationDirectory() {
		getActivationSynchronizer().await();

		// When set, the work-dir system property overrides the default location.
		String path = System.getProperty("org.brarimex.editor.app.workdir");
		File dir = null;

		if (StringUtils.isNotEmpty(path)) {
			File f = new File(path);
			// An existing path is used only if it is a directory. A regular file at that path is
			// logged and ignored, so the default below is used instead.
			if (f.exists()) {
				if (f.isDirectory()) {
					dir = f;
				} else {
					LOG.error("{} is not a directory", f.getAbsolutePath());
				}
			} else {
				// A missing path is created with mkdirs and then used even if creation failed,
				// since the result is not checked.
				f.mkdirs();
				dir = f;
			}
		}

		// Default case, for example when the property is unset or names a file: a branded folder
		// under the user home, created if missing. A failure shows up only in later createDir
		// calls.
		if (dir == null) {
			dir = new File(SystemUtils.getUserHome(), getBrandingService().getApplicationDirectoryName());

			dir.mkdirs();
		}

		return dir;
	}

	@Override
	public void saveAppStoreFile(final String subpath, final String uploadedFile, final boolean sleep)
			throws UserDataManagerException {
		throw new UnsupportedOperationException("This method should be invoked only on online applications");
	}

	@Override
	public void setMainTempDir(final File mainTempDir) {
		throw new UnsupportedOperationException("This method should be invoked only on online applications");
	}

	@Override
	public void setStubGlpTempDir(final File stubGlpTempDir) {
		return;
	}

	@Override
	public void setTempResourcesProvider(final TemporaryResourcesProviderService tempResourcesProvider) {
		throw new UnsupportedOperationException("This method should be invoked only on online applications");
	}

	/*
	 * Once the project manager has been created, removes stale data left in the
	 * config area for the current application (Windows and Unix-like systems only).
	 */
	private void cleanOldConfigAreaIfNeeded() {
		// Runs only on Windows and Unix-like systems; elsewhere no listener is registered. The
		// cleanup waits until the loading monitor reports that the project manager was created,
		// and is skipped if that step failed.
		if (SystemUtils.isWin() || SystemUtils.isNix()) {
			getLoadingMonitor().registerListener(new LoadingMonitorComponent[] { LoadingMonitorComponent.PROJECT_MANAGER_CREATED }, succeeded -> {
				if (succeeded) {
					// The project manager is resolved at event time from the active user context.
					UpdatableConfigurationItemHolder currentApplicationItemHolder = provideProjectManager()
							.getCurrentApplicationConfigurationItemHolder();
					getConfigAreaCleaner().cleanConfigArea(currentApplicationItemHolder);
				}
			});
		}
	}

	private File createAppTempDir(final String dirName) throws IOException {
		// Waits for activation and then for the app temp dir, so callers only ever see that dir
		// after it has been wiped and recreated.
		getActivationSynchronizer().await();
		return createDir(getAppTempDir(), dirName);
	}

	private File createDir(final File parentDir, final String dirName) throws IOException {
		File dir = new File(parentDir, dirName);

		// An existing directory is returned as is. If mkdirs returns false, for example because of
		// permissions or a file in the way, that becomes an IOException.
		if (!dir.isDirectory()) {
			if (!dir.mkdirs()) {
				throw new IOException("Unable to create: " + dir.getAbsolutePath());
			}
		}

		return dir;
	}

	private ActivationSynchronizer getActivationSynchronizer() {
		return _activationSynchronizer;
	}

	private File getAppTempDir() {
		// Waits until the app temp dir is set; it is set last in initialize, after the
		// activation synchronizer is released.
		if (!isDirDeletionDone()) {
			LOG.debug("Waitting for deletion");
		}
		_appTempDirSynchronizer.await();
		return _appTempDir;
	}

	private synchronized BrandingService getBrandingService() {
		return _brandingService;
	}

	private ConfigAreaCleaner getConfigAreaCleaner() {
		return _configAreaCleaner;
	}

	private synchronized LoadingMonitorService getLoadingMonitor() {
		return _loadingMonitor;
	}

	private File getOsTempDir() {
		// Does not wait itself. Callers await the activation synchronizer first, after which the
		// value is set, or null if preparation threw.
		if (!isDirDeletionDone()) {
			LOG.debug("Waitting for deletion");
		}
		return _osTempDir;
	}

	private void initialize() {
		try {
			// The OS temp dir is wiped and recreated before callers are released, so no file from
			// an earlier run is left there when they start.
			File tempDir = createCleanOSTempDir();

			setOsTempDir(tempDir);

			LOG.debug("Temp dir: {}", tempDir.getAbsolutePath());
			setDirDeletionDone(true);

			// This only registers a listener; the cleanup itself runs later, when the project
			// manager is created.
			cleanOldConfigAreaIfNeeded();

		} finally {
			// Placed in a finally so that waiting callers are released even when preparing the OS
			// temp dir throws.
			getActivationSynchronizer().countDown();
		}

		// Runs after the countDown, so methods using the app temp dir wait until
		// setAppTempDir below.
		File appTempDir = createCleanAppTempDir();

		try {
			// The standard subfolders are created upfront. A failure is only logged and does not
			// stop the app temp dir from being published.
			createDir(provideApplicationDirectory(), BLOCKLIST_DIR_NAME);

			createDir(provideApplicationDirectory(), GLOSSARY_DIR_NAME);

			createDir(provideApplicationDirectory(), TM_DIR_NAME);
		} catch (IOException e) {
			LOG.error(e.getMessage());
		}

		// Last step: it publishes the directory and releases the createAppTempDir callers.
		setAppTempDir(appTempDir);
	}

	private boolean isDirDeletionDone() {
		return _dirDeletionDone;
	}

	@SuppressWarnings("unchecked")
	private ProjectManagerService provideProjectManager() {
		ProjectManagerService pm = null;
		String id = null;
		boolean touch = false;

		// The user context manager is looked up through the bundle context on every call instead
		// of being held in a field.
		ServiceReference<UserContextManager> userContextManagerReference = Activator.getContext()
				.getServiceReference(UserContextManager.class);
		UserContextManager userContextManager = Activator.getContext()
				.getService(userContextManagerReference);

		// Logs and returns null when the service can't be obtained.
		if (userContextManager == null) {
			LOG.error("Can't find ProjectManager: UserContext is not registered correctly.");
		} else {
			pm = userContextManager.getActiveContext(id, touch).getProjectManager();
		}
		return pm;
	}

	private void setAppTempDir(final File appTempDir) {
		// The field is written before countDown, so a released waiter reads the new value.
		_appTempDir = appTempDir;
		_appTempDirSynchronizer.countDown();
	}

	private synchronized void setBrandingService(final BrandingService brandingService) {
		_brandingService = brandingService;
	}

	private void setDirDeletionDone(final boolean dirDeletionDone) {
		_dirDeletionDone = dirDeletionDone;
	}

	private synchronized void setLoadingMonitor(final LoadingMonitorService loadingMonitor) {
		_loadingMonitor = loadingMonitor;
	}

	private void setOsTempDir(final File tempDir) {
		_osTempDir = tempDir;
	}

	protected void activate() {
		// Initialization runs in the background and releases the activation
		// synchronizer once the OS temp dir is ready
		new Thread(this::initialize, "Directory Cleaner Thread").start();
	}

	protected void addBrandingService(final BrandingService service) {
		setBrandingService(service);
	}

	protected void addLoadingMonitorService(final LoadingMonitorService service) {
		setLoadingMonitor(service);
	}

	/**
	 * Removes the app's "temp" subfolder with everything in it. A failed delete is only logged and
	 * mkdirs still runs, so old content may remain.
	 */
	protected File createCleanAppTempDir() {
		File tempDir = new File(provideApplicationDirectory(), TEMP_DIR_NAME);

		if (tempDir.exists()) {
			try {
				FileUtils.forceDelete(tempDir);
			} catch (IOException e) {
				LOG.error(String.format("Folder %s could not be deleted: %s", tempDir.getAbsolutePath(),
						e.getMessage()));
			}
		}

		tempDir.mkdirs();

		return tempDir;
	}

	protected File createCleanOSTempDir() {
		String systemTempDirPath = SystemUtils.getTmpDir();

		// Needs a bound branding service, which supplies the folder name; initialize calls it
		// before anything else.
		File tempDir = new File(systemTempDirPath, getBrandingService().getTempDirectoryName());

		if (tempDir.exists()) {
			try {
				FileUtils.forceDelete(tempDir);
			} catch (IOException e) {
				LOG.error(String.format("Folder %s could not be deleted: %s", tempDir.getAbsolutePath(),
						e.getMessage()));
			}
		}

		tempDir.mkdirs();

		return tempDir;
	}

	protected void removeBrandingService(final BrandingService service) {
		// Clears the field only when it holds this same service, so an unbind that arrives after a
		// replacement was bound leaves the replacement in place.
		if (service.equals(getBrandingService())) {
			setBrandingService(null);
		}
	}

	protected void removeLoadingMonitorService(final LoadingMonitorService service) {
		// Same rule as removeBrandingService: only the currently held instance is cleared.
		if (service.equals(getLoadingMonitor())) {
			setLoadingMonitor(null);
		}
	}
}
