/*
 * Owns the application's single browser window and the startup splash screen, built on a
 * UIService, and routes native file dialogs, script messages and drag-and-drop events to that
 * window. At startup, init configures the browser factory and dialogs and then initializes the UI
 * service. activate waits for the project manager to be created, and createWindows then builds a
 * hidden window registered in _windowMap under the "singleview" id. loadingCompleted later stores
 * the web UI's callback function names in that entry, shows the window and closes the splash. The
 * window's position is read from "appPrefStore" when it is created and written back when it is
 * closed.
 */
package org.brarimex.editor.browserwindow5;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.brarimex.bbdaf.api.BrowserListener;
import org.brarimex.bbdaf.api.BrowserWindowConfiguration;
import org.brarimex.bbdaf.api.BrowserWindowInfo;
import org.brarimex.bbdaf.api.BrowserWindowSupervisor;
import org.brarimex.bbdaf.api.DropAreaConfiguration;
import org.brarimex.bbdaf.api.FailLoadingListener;
import org.brarimex.bbdaf.api.FilteredFileExtension;
import org.brarimex.bbdaf.api.MessageDialogType;
import org.brarimex.bbdaf.api.OpenMessageDialogConfiguration;
import org.brarimex.bbdaf.api.OpenMultiFileConfiguration;
import org.brarimex.bbdaf.api.OpenSingleDirectoryConfiguration;
import org.brarimex.bbdaf.api.OpenSingleFileConfiguration;
import org.brarimex.bbdaf.api.PortChangingDialogConfiguration;
import org.brarimex.bbdaf.api.SaveSingleFileConfiguration;
import org.brarimex.bbdaf.api.SplashScreenConfiguration;
import org.brarimex.bbdaf.api.UIService;
import org.brarimex.bbdaf.api.WindowId;
import org.brarimex.bbdaf.api.WindowListener;
import org.brarimex.bbdaf.api.WindowMode;
import org.brarimex.bbdaf.api.WindowPosition;
import org.brarimex.bbdaf.api.WindowProperties;
import org.brarimex.bbdaf.api.WindowVisibility;
import org.brarimex.editor.actions.services.ActionNotifier;
import org.brarimex.editor.actions.services.ActionNotifierException;
import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.browserwindow.services.LoadingCompletedParameter;
import org.brarimex.editor.browserwindow.services.WindowManager;
import org.brarimex.editor.browserwindow5.activator.Activator;
import org.brarimex.editor.commons.scripts.JsFunction;
import org.brarimex.editor.commons.utils.DevelopmentFeatureSwitch;
import org.brarimex.editor.commons.utils.HttpUtils;
import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.commons.utils.ScriptUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.commons.utils.SystemUtils;
import org.brarimex.editor.configuration.services.AppConfigurationStoreCreatorService;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogService;
import org.brarimex.editor.thread.ExecutorId;
import org.brarimex.editor.thread.Executors;
import org.brarimex.editor.workbench.services.DesktopUIInitializator;
import org.brarimex.editor.workbench.services.LoadingMonitorComponent;
import org.brarimex.editor.workbench.services.LoadingMonitorService;
import org.brarimex.editor.workbench.services.RequestTokenCheckerService;
import org.brarimex.editor.workbench.services.SplashScreenService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A single instance serves five service roles. All of them share _windowMap and the injected
 * service fields. Each field is null until its add method runs, and its remove method resets it to
 * null only when given the same instance.
 */
public class JxWindowManagerImpl implements WindowManager, SplashScreenService,
		DesktopUIInitializator, ActionNotifier, NativeFileDialogService {

	/**
	 * The page script reaches this object under the "javaCallback" window property. Both overloads
	 * end in dragEventDetected, which shows the drop mask over the named window.
	 */
	public class JsNotificationImpl implements JsNotification {

		@Override
		public void fileDragDetected(String windowid) {
			// An empty list means the drop mask is shown with no drop areas configured.
			dragEventDetected(windowid, Collections.emptyList());
			LOG.debug("File drag detected notification");
		}

		@Override
		public void fileDragDetected(String windowid, String dragAreaConfigJson) {
			List<DropAreaConfiguration> dragAreaConfigList = new ArrayList<>();

			// The argument is a JSON array, and each element becomes one DropAreaConfiguration, in
			// array order. For example, a two-element array yields a two-entry list.
			JsonArray jsonArr = JSONUtils.jsonArrayFromObject(dragAreaConfigJson);

			for (JsonElement obj : jsonArr) {
				DropAreaConfiguration dragAreaConfiguration = JSONUtils
						.toBean(obj.toString(), DropAreaConfiguration.class);

				dragAreaConfigList.add(dragAreaConfiguration);
			}

			dragEventDetected(windowid, dragAreaConfigList);
			LOG.debug("File drag detected notification");

		}
	}

	/**
	 * Splash progress texts, looked up from the message bundle, that are shown as startup stages
	 * complete.
	 */
	private static final String LOADING_PROJECTS_VIEWABLE = Messages.getString("JxWindowManagerImpl.1");

	private static final String LOADING_SETTINGS_VIEWABLE = Messages.getString("JxWindowManagerImpl.4");

	private static final String LOADING_WINDOW_CONTENT_VIEWABLE = Messages.getString("JxWindowManagerImpl.2");

	private static final Logger LOG = LoggerFactory.getLogger(JxWindowManagerImpl.class);

	/**
	 * The minimum and failsafe sizes below are passed to the browser factory as strings.
	 */
	private static final int MINIMAL_WINDOW_HEIGHT = 700;

	private static final int MINIMAL_WINDOW_WIDTH = 950;

	private static final String STARTING_WEBSERVER_VIEWABLE = Messages.getString("JxWindowManagerImpl.0");

	/**
	 * Keys of the parameter map that filesDropped passes to the web UI's dropped-files function.
	 */
	protected static final String DROPPED_FILES = "files";

	protected static final String ID = "id";

	/**
	 * Directory name under the bundle's data area where the browser engine files are placed.
	 */
	private static final String BROWSER_EXTRACTION_DIR_NAME = "internal-browser";

	private static final int DEFAULT_HEIGHT = 768;

	private static final int DEFAULT_WIDTH = 1024;

	/**
	 * The two accepted browser type values. Only "light" sets the external IPC system property to
	 * true.
	 */
	private static final String HEAVY_JXBROWSER_TYPE = "heavy";

	/**
	 * Name under which JsNotificationImpl is exposed to the page's script.
	 */
	private static final String JS_WINDOW_PROPETY_CALLBACK = "javaCallback";

	/**
	 * System property whose value, which may be null, is passed through as the engine switches.
	 */
	private static final String JXBROWSER_CHROMIUM_SWITCHES = "org.brarimex.jxbrowser.chromium.switches";

	/**
	 * System property that configureBrowserFactoryVmArgs sets before the factory is configured.
	 */
	private static final String JXBROWSER_IPC_EXTERNAL = "jxbrowser.ipc.external";

	private static final String LIGHT_JXBROWSER_TYPE = "light";

	private AppConfigurationStoreCreatorService _appConfigurationStoreCreatorService;

	private BrandingService _brandingService;

	private LoadingMonitorService _loadingMonitorService;

	private RequestTokenCheckerService _requestTokenCheckerService;

	private WindowId _splashId;

	private UIService _uiService;

	/**
	 * Keyed by application window id, and createWindows only ever uses getSingleView(). The map is
	 * synchronized per call, so iterating it needs an explicit lock, as closeAllWindows takes.
	 */
	private Map<String, JxWindow> _windowMap = Collections.synchronizedMap(new HashMap<>());

	/**
	 * Returns whatever value the native port-changing dialog returns for the offered port.
	 */
	public int changePortDialog(int port, String title, String message) {
		PortChangingDialogConfiguration configuration = new PortChangingDialogConfiguration(port, title, message);
		return getUIService().getNativeDialogSupervisor().offerPortChanging(configuration);
	}

	/**
	 * Each window has its position saved and is closed, then it is removed through the iterator,
	 * all while the map's lock is held so no other call changes the map mid-loop.
	 * LAST_WINDOW_CLOSING is reported once afterwards, even when the map was empty.
	 */
	public void closeAllWindows() {
		Set<Map.Entry<String, JxWindow>> jxWindowSet = getWindowMap().entrySet();
		synchronized (getWindowMap()) {
			for (Iterator<Map.Entry<String, JxWindow>> it = jxWindowSet.iterator(); it.hasNext();) {
				Map.Entry<String, JxWindow> entry = it.next();
				closeWindowInternaly(entry.getValue().getBbdafWindowId());
				it.remove();

			}
		}
		notifyLastWindowClosing();
	}

	@Override
	public void closeWindow(String windowId) {
		// Precondition: windowId must be a key in the map. Otherwise get returns null and this
		// line throws NullPointerException before anything is closed.
		WindowId bbWindowId = getWindowMap().get(windowId).getBbdafWindowId();
		closeWindowInternaly(bbWindowId);
		getWindowMap().remove(windowId);
		// Reported after every single close, whatever windows remain in the map.
		notifyLastWindowClosing();
	}

	@Override
	public void displaySplashScreen() {
		LOG.info("started displaySplashScreen");
		// Runs on the MULTIPURPOSE executor so the caller is not blocked. The splash is created
		// first so that getSplashId is set before any update. Each listener shows the text for the
		// next stage when the previous one completes. For example, APPLICATION_STORE_LOADED
		// switches the text to the web-server message.
		Executors.getInstance().getExecutor(ExecutorId.MULTIPURPOSE).execute(() -> {
			showSplashscreenInternal();
			getUIService().getNativeDialogSupervisor().updateSplashcreen(getSplashId(), LOADING_SETTINGS_VIEWABLE);
			registerListener(LoadingMonitorComponent.APPLICATION_STORE_LOADED, STARTING_WEBSERVER_VIEWABLE);
			registerListener(LoadingMonitorComponent.WEBSERVER_STARTED, LOADING_PROJECTS_VIEWABLE);
			registerListener(LoadingMonitorComponent.PROJECT_MANAGER_CREATED, LOADING_WINDOW_CONTENT_VIEWABLE);
			LOG.info("finished displaySplashScreen");
		});

	}

	/**
	 * Precondition: windowid is a key in _windowMap. The list is handed unchanged to the
	 * supervisor's drop mask.
	 */
	public void dragEventDetected(String windowid, List<DropAreaConfiguration> list) {
		JxWindow jxWindow = getWindowMap().get(windowid);
		WindowId bbdafWindowId = jxWindow.getBbdafWindowId();

		BrowserWindowSupervisor supervisor = getUIService().getBrowserWindowSupervisor();

		supervisor.showDndMask(bbdafWindowId, list);
	}

	@Override
	public String getSingleView() {
		return "singleview";
	}

	@Override
	public void init() {

		// The factory and dialog configuration are handed to the supervisors before
		// UIService.initialize runs.
		LOG.info("Initializing UI system");
		configureBrowserFactory();
		configureDialogs();

		getUIService().initialize();
		LOG.info("UI system initialized");
	}

	@Override
	public void loadingCompleted(LoadingCompletedParameter parameter) {

		// Until this method stores the callback names, the window listener finds them null: it
		// logs an error, and closingWindow returns true.
		String windowid = getSingleView();

		JxWindow jxWindow = getWindowMap().get(windowid);

		jxWindow.setFunctionDroppedFiles(parameter.getFuncDroppedFiles());
		jxWindow.setFunctionWindowClosing(parameter.getFuncShutdown());
		jxWindow.setFunctionDragDetected(parameter.getFuncDragDetected());

		WindowId bbdafWindowId = jxWindow.getBbdafWindowId();

		// show new Windows after all initialization is complete
		BrowserWindowSupervisor supervisor = getUIService().getBrowserWindowSupervisor();
		// The window was created HIDDEN, so this is the first time the user sees it, after its
		// callbacks are in place.
		supervisor.changeVisibility(bbdafWindowId, WindowVisibility.SHOWN);

		removeSplashScreen();

		LOG.info("Window content fully loaded: {}", windowid);
		// Signals success for WINDOWS_LOADED only after the window is shown and the splash is
		// closed.
		getLoadingMonitorService().componentLoaded(LoadingMonitorComponent.WINDOWS_LOADED, true);

	}

	@Override
	public void mainLoopStart(Function<Void, Void> onStarted) {
		// onStarted is applied with null inside the loop-start callback. The splash follows only
		// when the desktop feature switch is on.
		getUIService().startLoop(() -> {
			onStarted.apply(null);
			if (DevelopmentFeatureSwitch.IS_DESKTOP) {
				displaySplashScreen();
			}

		});

	}

	@Override
	public void mainLoopStop() {
		getUIService().endLoop();
	}

	@Override
	public String[] open(NativeFileDialogConfig nativeDialogConfig) {

		// The dialog's owner is the first window in the map. With an empty map, next() throws
		// NoSuchElementException.
		JxWindow defaultWindow = getWindowMap().entrySet().iterator().next().getValue();

		String[] result = null;

		String initialDirPath = nativeDialogConfig.getInitialDirPath();
		// A null path stays null, and the validity check below replaces it together with any path
		// that is not an existing directory.
		File initialDirectory = initialDirPath == null ? null : new File(initialDirPath);
		String initialFileName = nativeDialogConfig.getInitialFileName();

		// Falls back to the user's home directory, so every dialog style gets a usable starting
		// directory.
		if (!isInitialDirectoryValid(initialDirectory)) {
			initialDirectory = new File(SystemUtils.getUserHome());
		}

		switch (nativeDialogConfig.getStyle()) {
			case FILE_OPEN:
				OpenSingleFileConfiguration configuration = new OpenSingleFileConfiguration();
				configuration.setInitalDirectory(initialDirectory);
				configuration.setTitle(nativeDialogConfig.getTitle());

				String[] filterExtensions = nativeDialogConfig.getFilterExtensions();
				String[] filterNames = nativeDialogConfig.getFilterNames();
				// Null extensions produce an empty filter array. Otherwise filterNames needs at
				// least as many entries as filterExtensions.
				int filterSize = filterExtensions == null ? 0 : filterExtensions.length;
				FilteredFileExtension[] filteredFileExtension = new FilteredFileExtension[filterSize];
				for (int i = 0; i < filterSize; i++) {
					// Each entry is split on ';'. For example, "*.txt;*.md" becomes two patterns
					// under the display name at the same index.
					filteredFileExtension[i] = new FilteredFileExtension(filterNames[i],
							filterExtensions[i].split(";"));
				}
				configuration.setFilteredFileExtension(filteredFileExtension);
				configuration.setSelectedFilter(nativeDialogConfig.getFilterIndex());
				File openedFile = getUIService().getNativeDialogSupervisor()
						.openSingleFileDialog(defaultWindow.getBbdafWindowId(), configuration);
				// A null file leaves result null, so callers get null rather than an empty array
				// when nothing is chosen.
				if (openedFile != null) {
					result = new String[] { (openedFile.getAbsolutePath()) };
					LOG.info("Selected file: {}", Arrays.asList(result));
				}
				break;
			case FILE_OPEN_MULTI:
				OpenMultiFileConfiguration configration = new OpenMultiFileConfiguration();
				configration.setInitalDirectory(initialDirectory);
				configration.setTitle(nativeDialogConfig.getTitle());

				filterExtensions = nativeDialogConfig.getFilterExtensions();
				filterNames = nativeDialogConfig.getFilterNames();
				filterSize = filterExtensions == null ? 0 : filterExtensions.length;
				filteredFileExtension = new FilteredFileExtension[filterSize];
				for (int i = 0; i < filterSize; i++) {
					filteredFileExtension[i] = new FilteredFileExtension(filterNames[i],
							filterExtensions[i].split(";"));
				}
				configration.setFilteredFileExtension(filteredFileExtension);
				configration.setSelectedFilter(nativeDialogConfig.getFilterIndex());
				Collection<File> openedFiles = getUIService().getNativeDialogSupervisor()
						.openMultiFileDialog(defaultWindow.getBbdafWindowId(), configration);
				if (openedFiles != null) {
					// Paths are copied in the collection's iteration order.
					result = new String[openedFiles.size()];
					int i = 0;
					for (File f : openedFiles) {
						result[i++] = f.getAbsolutePath();
					}
					LOG.info("Selected files: {}", Arrays.asList(result));
				}
				break;
			// The directory dialog takes no filters and no initial file name.
			case DIRECTORY_OPEN:
				OpenSingleDirectoryConfiguration directoryConfiguration = new OpenSingleDirectoryConfiguration();
				directoryConfiguration.setInitalDirectory(initialDirectory);
				directoryConfiguration.setTitle(nativeDialogConfig.getTitle());
				File openedDir = getUIService().getNativeDialogSupervisor()
						.openSingleDirectoryDialog(defaultWindow.getBbdafWindowId(), directoryConfiguration);
				if (openedDir != null) {
					result = new String[] { openedDir.getAbsolutePath() };
				}
				break;
			case FILE_SAVE:
				SaveSingleFileConfiguration saveConfiguration = new SaveSingleFileConfiguration();
				saveConfiguration.setInitalDirectory(initialDirectory);
				// Only a non-empty name is passed on, so null or "" leaves the dialog's own
				// default.
				if (StringUtils.isNotEmpty(initialFileName)) {
					saveConfiguration.setInitialFilename(initialFileName);
				}
				saveConfiguration.setTitle(nativeDialogConfig.getTitle());
				filterExtensions = nativeDialogConfig.getFilterExtensions();
				filterNames = nativeDialogConfig.getFilterNames();
				filterSize = filterExtensions == null ? 0 : filterExtensions.length;
				filteredFileExtension = new FilteredFileExtension[filterSize];
				for (int i = 0; i < filterSize; i++) {
					filteredFileExtension[i] = new FilteredFileExtension(filterNames[i],
							filterExtensions[i].split(";"));
				}
				saveConfiguration.setFilteredFileExtension(filteredFileExtension);
				saveConfiguration.setSelectedFilter(nativeDialogConfig.getFilterIndex());
				File savedFile = getUIService().getNativeDialogSupervisor()
						.saveSingleFileDialog(defaultWindow.getBbdafWindowId(), saveConfiguration);
				if (savedFile != null) {
					result = new String[] { savedFile.getAbsolutePath() };
				}
				break;
			default:
				// Any style other than the four handled above is rejected.
				throw new RuntimeException("Unexpected type");
		}
		return result;
	}

	@Override
	public void removeSplashScreen() {
		// Uses the id stored by showSplashscreenInternal and is called from loadingCompleted after
		// the window is shown.
		getUIService().getNativeDialogSupervisor().closeSplashscreen(getSplashId());

	}

	@Override
	public void sendMessage(JsFunction jsFunction) throws ActionNotifierException {
		sendMessage(getSingleView(), jsFunction);
	}

	@Override
	public void sendMessage(String receiverId, JsFunction jsFunction) throws ActionNotifierException {
		// The function name and parameters become one script. If receiverId has no window in the
		// map, executeScript does nothing and no exception is thrown.
		String script = ScriptUtils.createWuiScript(jsFunction.getFunctionName(), jsFunction.getParameters());
		executeScript(receiverId, script);
	}

	@Override
	public void updateTitle(String titleSuffix) {
		JxWindow jxWindow = getWindowMap().get(getSingleView());
		WindowId bbdafWindowId = jxWindow.getBbdafWindowId();

		BrowserWindowSupervisor supervisor = getUIService().getBrowserWindowSupervisor();
		// For example, suffix "Project A" gives "<branded title> - Project A", where the first
		// part comes from createTitle().
		supervisor.updateTitle(bbdafWindowId, String.format("%s - %s", createTitle(), titleSuffix));
	}

	private void closeWindowInternaly(WindowId bbWindowId) {
		// The position is read before the close, while the window still exists. If the supervisor
		// has no info, nothing is stored but the window is still closed.
		BrowserWindowInfo window = getUIService().getBrowserWindowSupervisor().getWindowInfo(bbWindowId);
		if (window != null) {
			WindowPosition position = window.getWindowProperties().getPosition();
			storeWindowPosition(position);
		}
		getUIService().getBrowserWindowSupervisor().closeWindow(bbWindowId);
	}

	private void configureBrowserFactory() {
		// All values are strings. The map holds the browser type, log level, debug port, engine
		// switches (null when the property is unset), extraction directory, a drag-and-drop
		// expiration delay of 500, failsafe size 1024x768, minimum size 950x700, the clipboard
		// window property and the session token.
		Map<String, String> factoryConfiguration = new HashMap<>();
		factoryConfiguration.put("bbdaf.jxbrowser.type", provideJxBrowserType());
		factoryConfiguration.put("bbdaf.jxbrowser.loglevel",
				JxBrowserLoggerInfo.getJavaLogLevel().toString());
		factoryConfiguration.put("bbdaf.jxbrowser.debugport",
				String.valueOf(SystemUtils.getSystemPropertyRemoteDebuggingPort()));
		factoryConfiguration.put("bbdaf.jxbrowser.chromium.switches", provideChromiumSwithcersInternal());
		factoryConfiguration.put("bbdaf.jxbrowser.clipboard.window.property", Boolean.toString(true));
		factoryConfiguration.put("bbdaf.jxbrowser.chromium.dir", provideChromiumPath());
		factoryConfiguration.put("bbdaf.jxbrowser.dnd.expiration.delay", String.valueOf(500));
		factoryConfiguration.put("bbdaf.jxbrowser.failsafe.window.width", String.valueOf(DEFAULT_WIDTH));
		factoryConfiguration.put("bbdaf.jxbrowser.failsafe.window.height", String.valueOf(DEFAULT_HEIGHT));
		factoryConfiguration.put("bbdaf.jxbrowser.minimum.window.height", String.valueOf(MINIMAL_WINDOW_HEIGHT));
		factoryConfiguration.put("bbdaf.jxbrowser.minimum.window.width", String.valueOf(MINIMAL_WINDOW_WIDTH));
		factoryConfiguration.put("bbdaf.jxbrowser.session.token", provideUserSessionToken());

		// set IPC flag according to JxBrowser type
		configureBrowserFactoryVmArgs(factoryConfiguration);

		configureBrowserWindowFactory(factoryConfiguration);
	}

	private void configureBrowserFactoryVmArgs(Map<String, String> factoryConfiguration) {
		String browserType = factoryConfiguration.get("bbdaf.jxbrowser.type");
		// "light" gives "true", while "heavy" and any other or null type give "false", because
		// equals is called on the constant.
		System.setProperty(JXBROWSER_IPC_EXTERNAL, String.valueOf(LIGHT_JXBROWSER_TYPE.equals(browserType)));

	}

	private void configureBrowserWindowFactory(Map<String, String> factoryConfiguration) {
		getUIService().getBrowserWindowSupervisor().configureBrowserFactory(factoryConfiguration);
	}

	private void configureDialogs() {
		Map<String, String> dialogConfiguration = new HashMap<>();
		// The only dialog setting sent is this key with the value "false".
		dialogConfiguration.put("bbdaf.jfxdialog.fontfamilies", Boolean.FALSE.toString());

		getUIService().getNativeDialogSupervisor().configureDialogs(dialogConfiguration);
	}

	/**
	 * Shows an error dialog when loading fails, letting the user continue or exit.
	 */
	private FailLoadingListener createFailLoadingListener() {
		// Any dialog answer other than the continue button, the exit button included, reports
		// WINDOWS_LOADING_FAILED. If opening the dialog throws, the exception is logged and the
		// same failure is reported. In every case the listener returns false.
		return (threadName, errorMessage, exception) -> {
			try {
				OpenMessageDialogConfiguration config = new OpenMessageDialogConfiguration();
				config.setType(MessageDialogType.ERROR);
				config.setTitle(JxBrowserFailLoadingHelper.ERROR_TITLE);
				config.setHeaderMessage(JxBrowserFailLoadingHelper.getErrorHeaderMessage(threadName));
				config.setContentMessage(JxBrowserFailLoadingHelper.getErrorDetails(errorMessage, exception));
				config.setButtonChoices(
						new String[] { JxBrowserFailLoadingHelper.CONTINUE_BUTTON, JxBrowserFailLoadingHelper.EXIT_BUTTON });
				String result = getUIService().getNativeDialogSupervisor().openMessageDialog(config);
				if (!JxBrowserFailLoadingHelper.CONTINUE_BUTTON.equals(result)) {
					// user chose to exit - falling to error state
					getLoadingMonitorService().componentLoaded(LoadingMonitorComponent.WINDOWS_LOADING_FAILED, true);
				}
			} catch (Exception e) { // NOSONAR
				// Exception means failure in opening info dialog
				// Fall back to error state
				LOG.error(e.getMessage(), e);
				getLoadingMonitorService().componentLoaded(LoadingMonitorComponent.WINDOWS_LOADING_FAILED, true);
			}
			return false;
		};
	}

	private List<InputStream> createIcons() {
		// Returns a new list holding the same stream objects that the branding service supplies.
		return new ArrayList<>(getBrandingService().getIcons());
	}

	private JsNotification createJsNotifications() {
		return new JsNotificationImpl();
	}

	private InputStream createSplashImage() {
		try {
			// A missing image becomes a RuntimeException, which aborts splash creation on the
			// executor thread.
			return new FileInputStream(getBrandingService().getSplashImageFile());
		} catch (FileNotFoundException e) {
			LOG.error(e.getMessage(), e);
			throw new RuntimeException(e);
		}
	}

	private String createStartUrl(String html, String windowId) {
		// The URL combines the page, the web-server port from the system property and the window
		// id.
		return HttpUtils.getBrowserUrl(html, SystemUtils.getSystemPropertyWebserverPort(), windowId);
	}

	private String createTitle() {
		return WindowUtil.createTitle(getBrandingService().getTitle());
	}

	/**
	 * Callback names are read from jxWindow each time an event fires. That is why the listener can
	 * be created before loadingCompleted has stored them.
	 */
	private WindowListener createWindowListener(final JxWindow jxWindow) {

		return new WindowListener() {

			/**
			 * Runs the web UI shutdown function instead of closing the window directly.
			 */
			@Override
			public boolean closingWindow() {
				LOG.debug("closing window");
				String func = jxWindow.getFunctionWindowClosing();
				String id = jxWindow.getAppWindowId();
				// When both values are set, the shutdown script runs and false keeps the window
				// open for the web UI to handle. Otherwise true lets it close.
				boolean allowClosing = true;
				if (func != null && id != null) {
					String script = ScriptUtils.createWuiScript(func, null);
					executeScript(id, script);
					allowClosing = false;
				} else {
					LOG.error("Cannot execute closing window function: null parameters");
				}
				return allowClosing;
			}

			@Override
			public void filesDragDetected() {
				LOG.debug("files drag detected");
				String func = jxWindow.getFunctionDragDetected();
				String id = jxWindow.getAppWindowId();
				if (func != null && id != null) {
					String script = ScriptUtils.createWuiScript(func, null);
					executeScript(id, script);
				} else {
					LOG.error("Cannot execute files drag detected function: null parameters");
				}

			}

			@Override
			public void filesDropped(List<File> files, String id) {

				if (LOG.isDebugEnabled()) {
					LOG.debug("Dropped files: {}", files);
				}

				String func = jxWindow.getFunctionDroppedFiles();
				String appWindowId = jxWindow.getAppWindowId();
				if (func != null && appWindowId != null) {
					// Each file becomes its absolute path, in list order.
					String[] filePaths = new String[files.size()];
					int cnt = 0;
					for (File f : files) {
						filePaths[cnt++] = f.getAbsolutePath();
					}
					Map<String, Object> scriptParameters = new HashMap<>(1);
					scriptParameters.put(DROPPED_FILES, filePaths);
					// The id is added only when non-empty. For example, two files with id "" give
					// a map holding just "files".
					if (!StringUtils.isEmpty(id)) {
						scriptParameters.put(ID, id);
					}
					String script = ScriptUtils.createWuiScript(func, scriptParameters);
					executeScript(appWindowId, script);
				} else {
					LOG.error("Cannot execute dropped files function: null parameters");
				}
			}

			@Override
			public void windowCreated(BrowserWindowInfo windowId) {
				LOG.debug("Created: {}", windowId);
			}

			@Override
			public void windowDestoyed(WindowId windowId) {
				LOG.debug("Destroyed: {}", windowId);
			}
		};
	}

	/**
	 * Builds one window and registers it under getSingleView(). The JxWindow is created before the
	 * supervisor's createWindow so the listener can capture it, and the ids are filled in only
	 * afterwards.
	 */
	private void createWindows() {
		LOG.info("Creating application window(s)");

		WindowProperties windowProperties = new WindowProperties();
		windowProperties.setTitle(createTitle());

		WindowPosition position = loadWindowPosition();
		windowProperties.setPosition(position);

		String appWindowId = getSingleView();
		String url = createStartUrl("singleview.html", appWindowId);
		// Stays hidden until loadingCompleted shows it.
		WindowVisibility visibility = WindowVisibility.HIDDEN;
		List<InputStream> iconsStream = createIcons();

		BrowserWindowConfiguration windowConfiguration = new BrowserWindowConfiguration();
		windowConfiguration.setWindowProperties(windowProperties);
		windowConfiguration.setIcons(iconsStream);
		windowConfiguration.setUrl(url);
		windowConfiguration.setVisibility(visibility);
		windowConfiguration.setBrowserListener(new BrowserListener() {

			@Override
			public void doGet(org.brarimex.bbdaf.api.BrowserListener.ServerRequest req,
					org.brarimex.bbdaf.api.BrowserListener.ServerResponse resp) {
				// Requests routed to this listener are rejected with IllegalStateException.
				throw new IllegalStateException("not implemented");
			}

			@Override
			public void doPost(org.brarimex.bbdaf.api.BrowserListener.ServerRequest req,
					org.brarimex.bbdaf.api.BrowserListener.ServerResponse resp) {
				throw new IllegalStateException("not implemented");
			}

			@Override
			public void instanceCreated(String debugUrl) {
				LOG.debug("Debug url: {}", debugUrl);
			}

			@Override
			public boolean isInternalProtocolEnabled() {
				// Returns false, reporting the internal protocol as disabled for this window.
				return false;
			}

		});

		Map<String, Object> jsWindowProperties = new HashMap<>();
		jsWindowProperties.put(JS_WINDOW_PROPETY_CALLBACK, createJsNotifications());
		windowConfiguration.setJsWindowProperties(jsWindowProperties);

		JxWindow jxWindow = new JxWindow();

		windowConfiguration.setWindowListener(createWindowListener(jxWindow));

		WindowId windowId = getUIService().getBrowserWindowSupervisor().createWindow(windowConfiguration);
		jxWindow.setBbdafWindowId(windowId);
		jxWindow.setAppWindowId(appWindowId);

		// The map entry is added last, so executeScript and the other lookups find the window only
		// once its ids are set.
		getWindowMap().put(appWindowId, jxWindow);

		LOG.info("Created application window:{}", appWindowId);

	}

	private void executeScript(String receiverId, String script) {
		// An unknown receiver is silently ignored.
		JxWindow jxWindow = getWindowMap().get(receiverId);
		if (jxWindow != null) {
			WindowId windowId = jxWindow.getBbdafWindowId();
			getUIService().getBrowserWindowSupervisor().executeJavaScript(windowId, script);
		}
	}

	private AppConfigurationStoreCreatorService getAppConfigurationStoreCreatorService() {
		return _appConfigurationStoreCreatorService;
	}

	private BrandingService getBrandingService() {
		return _brandingService;
	}

	private LoadingMonitorService getLoadingMonitorService() {
		return _loadingMonitorService;
	}

	/**
	 * Access to the token checker is synchronized, matching its synchronized setter.
	 */
	private synchronized RequestTokenCheckerService getRequestTokenCheckerService() {
		return _requestTokenCheckerService;
	}

	private WindowId getSplashId() {
		return _splashId;
	}

	private UIService getUIService() {
		return _uiService;
	}

	private Map<String, JxWindow> getWindowMap() {
		return _windowMap;
	}

	private boolean isInitialDirectoryValid(File initialDirectory) {
		// A null file is invalid, as is any path that does not name an existing directory.
		return initialDirectory != null && initialDirectory.isDirectory() && initialDirectory.exists();
	}

	private WindowPosition loadWindowPosition() {
		ConfigurationStoreService configurationStoreService = getAppConfigurationStoreCreatorService()
				.getAppConfigurationStore("appPrefStore");
		boolean maximized;
		ElementReference coordinatesElement = configurationStoreService.getElement(null,
				"applicationWindowCoordinates");
		String widthString = configurationStoreService.getProperty(coordinatesElement, "width");
		String heightString = configurationStoreService.getProperty(coordinatesElement, "height");
		String xString = configurationStoreService.getProperty(coordinatesElement, "x");
		String yString = configurationStoreService.getProperty(coordinatesElement, "y");
		// The stored maximized flag is read only off macOS. On macOS the window always opens in
		// normal mode.
		if (!SystemUtils.isMac()) {
			// otherwise, ignore this information
			maximized = configurationStoreService.getBooleanProperty(coordinatesElement, "maximized", false);
		} else {
			maximized = false;
		}
		int width = 0;
		int height = 0;
		int x = 0;
		int y = 0;
		// If any of the four values is missing or empty, the window gets 1024x768 at 0,0. For
		// example, width "1280" with an empty height still yields 1024x768 at 0,0.
		if (StringUtils.isEmpty(widthString) || StringUtils.isEmpty(heightString) || StringUtils.isEmpty(xString)
				|| StringUtils.isEmpty(yString)) {
			width = DEFAULT_WIDTH;
			height = DEFAULT_HEIGHT;
		} else {
			try {
				width = Integer.parseInt(widthString);
				height = Integer.parseInt(heightString);
				x = Integer.parseInt(xString);
				y = Integer.parseInt(yString);
			} catch (NumberFormatException e) {
				LOG.error("Bad height/width values, using defaults");
				width = DEFAULT_WIDTH;
				height = DEFAULT_HEIGHT;
				x = 0;
				y = 0;
			}
		}

		WindowPosition position = new WindowPosition();
		position.setHeight(height);
		position.setWidth(width);
		position.setX(x);
		position.setY(y);
		position.setMode(maximized ? WindowMode.MAXIMIZED : WindowMode.NORMAL);
		return position;
	}

	private void notifyLastWindowClosing() {
		// Reported with success true.
		getLoadingMonitorService().componentLoaded(LoadingMonitorComponent.LAST_WINDOW_CLOSING, true);
	}

	private String overrideWithStoredValue(String browserType) {
		// Only on macOS can the stored setting replace the default. Elsewhere the type passed in
		// is returned unchanged.
		if (SystemUtils.isMac()) {
			String storedBrowserMode = provideStoredJxBrowserType();
			browserType = storedBrowserMode == null ? browserType : storedBrowserMode;
		}
		return browserType;
	}

	private String provideChromiumPath() {
		// The directory is created if it is missing before its absolute path is returned.
		File chromiumDir = Activator.getContext().getDataFile(BROWSER_EXTRACTION_DIR_NAME);
		chromiumDir.mkdirs();
		return chromiumDir.getAbsolutePath();
	}

	private String provideChromiumSwithcersInternal() {
		return System.getProperty(JXBROWSER_CHROMIUM_SWITCHES);
	}

	private String provideJxBrowserType() {
		// The default is "heavy", and only a stored macOS preference changes it.
		String browserType = HEAVY_JXBROWSER_TYPE;

		browserType = overrideWithStoredValue(browserType);

		return browserType;
	}

	/**
	 * Provide jxBrowser type
	 * 
	 * @return {@link String} jxBrowser type or NULL
	 */
	private String provideStoredJxBrowserType() {
		String browserType = null;
		try {
			ConfigurationStoreService configurationStoreService = getAppConfigurationStoreCreatorService()
					.getAppConfigurationStore("appPrefStore");
			ElementReference browserPropertiesElement = configurationStoreService.getElement(null,
					"browserConfiguration");
			String storedBrowserMode = configurationStoreService.getProperty(browserPropertiesElement,
					"browserMode");
			// "browserHeavyweightMode" maps to heavy, and any other non-empty value maps to light.
			// A missing or empty value, or a store error that is logged here, leaves null.
			if (StringUtils.isNotEmpty(storedBrowserMode)) {
				browserType = storedBrowserMode.equals("browserHeavyweightMode")
						? HEAVY_JXBROWSER_TYPE
						: LIGHT_JXBROWSER_TYPE;
			}
		} catch (ConfigurationStoreException e) {
			LOG.error(e.getMessage(), e);
		}
		return browserType;
	}

	private String provideUserSessionToken() {
		return getRequestTokenCheckerService().getSessionToken();
	}

	private void registerListener(LoadingMonitorComponent line, String message) {
		// The listener ignores the success flag, so the message is shown whether the component
		// loaded or failed.
		getLoadingMonitorService().registerListener(new LoadingMonitorComponent[] { line },
				(succeeded) -> getUIService().getNativeDialogSupervisor().updateSplashcreen(getSplashId(), message));

	}

	private void setAppConfigurationStoreCreatorService(
			AppConfigurationStoreCreatorService appConfigurationStoreCreatorService) {
		_appConfigurationStoreCreatorService = appConfigurationStoreCreatorService;
	}

	private void setBrandingService(BrandingService brandingService) {
		_brandingService = brandingService;
	}

	private void setLoadingMonitorService(LoadingMonitorService loadingMonitor) {
		_loadingMonitorService = loadingMonitor;
	}

	private synchronized void setRequestTokenCheckerService(RequestTokenCheckerService requestTokenCheckerService) {
		_requestTokenCheckerService = requestTokenCheckerService;
	}

	private void setSplashId(WindowId splashId) {
		_splashId = splashId;
	}

	private void setUIService(UIService uiService) {
		_uiService = uiService;
	}

	private void showSplashscreenInternal() {
		SplashScreenConfiguration splashConfig = new SplashScreenConfiguration();
		splashConfig.setTitle(createTitle());
		splashConfig.setIcons(createIcons());
		// Starts with empty progress text. The returned id is kept for the later updates and for
		// closing the splash.
		splashConfig.setIntitalProgressText("");
		splashConfig.setSplashImage(createSplashImage());

		WindowId splashId = getUIService().getNativeDialogSupervisor().createSplashscreen(splashConfig);
		setSplashId(splashId);
	}

	private void storeWindowPosition(WindowPosition position) {
		ConfigurationStoreService configurationStoreService = getAppConfigurationStoreCreatorService()
				.getAppConfigurationStore("appPrefStore");
		// Any earlier coordinates tree is removed so the new entries do not sit next to stale
		// ones.
		if (configurationStoreService.containsElement(null, "applicationWindowCoordinates")) {
			configurationStoreService.removeTree(null, "applicationWindowCoordinates");
		}
		try {
			ElementReference coordinatesElement = configurationStoreService.addProperty(null,
					"applicationWindowCoordinates", null);
			configurationStoreService.addProperty(coordinatesElement, "width",
					Integer.toString(position.getWidth()));
			configurationStoreService.addProperty(coordinatesElement, "height",
					Integer.toString(position.getHeight()));
			configurationStoreService.addProperty(coordinatesElement, "x", Integer.toString(position.getX()));
			configurationStoreService.addProperty(coordinatesElement, "y", Integer.toString(position.getY()));
			// Always false on macOS. For example, a maximized 1280x800 window at 10,20 elsewhere
			// stores "1280", "800", "10", "20" and "true".
			configurationStoreService.addProperty(coordinatesElement, "maximized",
					Boolean.toString(position.getMode() == WindowMode.MAXIMIZED && !SystemUtils.isMac()));
			// On a store error, the failure is logged and the position is not persisted.
			configurationStoreService.save();
		} catch (ConfigurationStoreException e) {
			LOG.error(e.getMessage(), e);
		}
	}

	protected void activate() {
		// Window creation waits for PROJECT_MANAGER_CREATED. A failed creation reports
		// WINDOWS_LOADED as false without building any window. The loading monitor service must
		// already be injected.
		getLoadingMonitorService().registerListener(new LoadingMonitorComponent[] {
				LoadingMonitorComponent.PROJECT_MANAGER_CREATED }, (success) -> {
					if (success) {
						createWindows();
					} else {
						getLoadingMonitorService().componentLoaded(LoadingMonitorComponent.WINDOWS_LOADED, false);
					}
				});
	}

	/**
	 * The add methods replace whatever reference was held before.
	 */
	protected void addAppConfigurationStoreCreatorService(AppConfigurationStoreCreatorService service) {
		setAppConfigurationStoreCreatorService(service);
	}

	protected void addBrandingService(BrandingService service) {
		setBrandingService(service);
	}

	protected void addLoadingMonitorService(LoadingMonitorService service) {
		setLoadingMonitorService(service);
	}

	protected void addRequestTokenCheckerService(RequestTokenCheckerService requestTokenCheckerService) {
		setRequestTokenCheckerService(requestTokenCheckerService);
	}

	protected void addUIService(UIService service) {
		setUIService(service);
	}

	protected void removeAppConfigurationStoreCreatorService(AppConfigurationStoreCreatorService service) {
		// The field is cleared only when the given instance equals the current one, so removing a
		// stale service keeps the active reference.
		if (service.equals(getAppConfigurationStoreCreatorService())) {
			setAppConfigurationStoreCreatorService(null);
		}
	}

	protected void removeBrandingService(BrandingService service) {
		if (service.equals(getBrandingService())) {
			setBrandingService(null);
		}
	}

	protected void removeLoadingMonitorService(LoadingMonitorService service) {
		if (service.equals(getLoadingMonitorService())) {
			setLoadingMonitorService(null);
		}
	}

	protected void removeRequestTokenCheckerService(RequestTokenCheckerService requestTokenCheckerService) {
		if (requestTokenCheckerService.equals(getRequestTokenCheckerService())) {
			setRequestTokenCheckerService(null);
		}
	}

	protected void removeUIService(UIService service) {
		if (service.equals(getUIService())) {
			setUIService(null);
		}
	}
}
