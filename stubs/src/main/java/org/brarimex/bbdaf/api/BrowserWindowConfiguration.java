// Stand-in for the maker's native browser-window framework (bbdaf): what a new browser window is
// opened with.
package org.brarimex.bbdaf.api;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class BrowserWindowConfiguration {

	private BrowserListener _browserListener;

	private List<InputStream> _icons;

	private Map<String, Object> _jsWindowProperties;

	private String _url;

	private WindowVisibility _visibility = WindowVisibility.SHOWN;

	private WindowListener _windowListener;

	private WindowProperties _windowProperties;

	public void setBrowserListener(BrowserListener browserListener) {
		_browserListener = browserListener;
	}

	public void setIcons(List<InputStream> icons) {
		_icons = icons;
	}

	public void setJsWindowProperties(Map<String, Object> jsWindowProperties) {
		_jsWindowProperties = jsWindowProperties;
	}

	public void setUrl(String url) {
		_url = url;
	}

	public void setVisibility(WindowVisibility visibility) {
		_visibility = visibility;
	}

	public void setWindowListener(WindowListener windowListener) {
		_windowListener = windowListener;
	}

	public void setWindowProperties(WindowProperties windowProperties) {
		_windowProperties = windowProperties;
	}

	BrowserListener getBrowserListener() {
		return _browserListener;
	}

	String getUrl() {
		return _url;
	}

	WindowVisibility getVisibility() {
		return _visibility;
	}

	WindowListener getWindowListener() {
		return _windowListener;
	}

	WindowProperties getWindowProperties() {
		return _windowProperties;
	}
}
