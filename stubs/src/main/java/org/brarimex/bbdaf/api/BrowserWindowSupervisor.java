// Stand-in for the maker's native browser-window framework (bbdaf): keeps the open windows with
// their URLs and titles and tells each window's listener of its creation and end. Nothing is drawn
// and no script runs.
package org.brarimex.bbdaf.api;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrowserWindowSupervisor {

	private static final Logger LOG = LoggerFactory.getLogger(BrowserWindowSupervisor.class);

	private final Map<WindowId, BrowserWindowInfo> _windows = new ConcurrentHashMap<>();

	public void changeVisibility(WindowId windowId, WindowVisibility visibility) {
		BrowserWindowInfo info = _windows.get(windowId);
		if (info != null) {
			info.setVisibility(visibility);
			LOG.info("Window {} is {}", windowId, visibility);
		}
	}

	/**
	 * Closes the window: it is forgotten and its listener is told.
	 */
	public void closeWindow(WindowId windowId) {
		BrowserWindowInfo info = _windows.remove(windowId);
		if (info != null) {
			LOG.info("Closed window {}", info);
			if (info.getWindowListener() != null) {
				info.getWindowListener().windowDestoyed(windowId);
			}
		}
	}

	public void configureBrowserFactory(Map<String, String> configuration) {
		// Logged at info so that an HTTP client acting as the browser can send what the browser would.
		LOG.info("Browser factory configuration: {}", configuration);
	}

	/**
	 * Opens a window on the configured URL and tells its listeners that it exists.
	 */
	public WindowId createWindow(BrowserWindowConfiguration configuration) {
		WindowId windowId = new WindowId();
		BrowserWindowInfo info = new BrowserWindowInfo(windowId, configuration);
		_windows.put(windowId, info);
		LOG.info("Opened window {}", info);
		if (configuration.getBrowserListener() != null) {
			configuration.getBrowserListener().instanceCreated(info.getUrl());
		}
		if (info.getWindowListener() != null) {
			info.getWindowListener().windowCreated(info);
		}
		return windowId;
	}

	public void executeJavaScript(WindowId windowId, String script) {
		// No page runs here: the script the page would run is logged, so its result can be read.
		LOG.info("Script for {}: {}", windowId, script);
	}

	/** Returns the window kept under the id, or null once it is closed. */
	public BrowserWindowInfo getWindowInfo(WindowId windowId) {
		return _windows.get(windowId);
	}

	public void showDndMask(WindowId windowId, List<DropAreaConfiguration> dropAreas) {
		LOG.debug("Drop mask for {} with {} area(s)", windowId, dropAreas.size());
	}

	public void updateTitle(WindowId windowId, String title) {
		BrowserWindowInfo info = _windows.get(windowId);
		if (info != null) {
			info.getWindowProperties().setTitle(title);
		}
	}
}
