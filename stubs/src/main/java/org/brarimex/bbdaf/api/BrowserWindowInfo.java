// Stand-in for the maker's native browser-window framework (bbdaf): what it keeps of an open window
// (id, URL, properties, visibility, listener).
package org.brarimex.bbdaf.api;

public class BrowserWindowInfo {

	private final String _url;

	private volatile WindowVisibility _visibility;

	private final WindowId _windowId;

	private final WindowListener _windowListener;

	private final WindowProperties _windowProperties;

	BrowserWindowInfo(WindowId windowId, BrowserWindowConfiguration configuration) {
		_windowId = windowId;
		_url = configuration.getUrl();
		_visibility = configuration.getVisibility();
		_windowListener = configuration.getWindowListener();
		_windowProperties = configuration.getWindowProperties() == null ? new WindowProperties()
				: configuration.getWindowProperties();
	}

	public WindowProperties getWindowProperties() {
		return _windowProperties;
	}

	String getUrl() {
		return _url;
	}

	WindowVisibility getVisibility() {
		return _visibility;
	}

	WindowId getWindowId() {
		return _windowId;
	}

	WindowListener getWindowListener() {
		return _windowListener;
	}

	void setVisibility(WindowVisibility visibility) {
		_visibility = visibility;
	}

	@Override
	public String toString() {
		return _windowId + " " + _url + " \"" + _windowProperties.getTitle() + "\" " + _visibility;
	}
}
