/*
 * Keeps one URL for the "browserLoader" element and publishes it as the state entry keyed by URL.
 * Both accessors go through provideRealContext, so the value lives in the context object that
 * provideContext returns, not in a field of this class.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.wui.commons.elements.CacheableElementContext;
import org.brarimex.editor.wui.commons.elements.ComplexCacheableElement;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.elements.BrowserLoaderElement;
import org.brarimex.editor.wui.services.WuiState;

public class BrowserLoaderImpl extends ComplexCacheableElement implements BrowserLoaderElement {

	/**
	 * Public so that callers can find the URL entry in the map that createState builds.
	 */
	public static final String URL = "url";

	private static final String ELEMENT_NAME = "browserLoader";

	private class BrowserWindowContext extends CacheableElementContext {

		private String _url;

		private String getUrl() {
			return _url;
		}

		private void setUrl(String url) {
			_url = url;
		}

	}

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public String getUrl() {
		return provideRealContext().getUrl();
	}

	@Override
	public void setUrl(String bounds) {
		provideRealContext().setUrl(bounds);
	}

	private BrowserWindowContext provideRealContext() {
		return provideContext(BrowserWindowContext.class);
	}

	@Override
	protected CacheableElementContext createNewElementContext() {
		return new BrowserWindowContext();
	}

	@Override
	protected WuiState createState() {
		Map<String, Object> stateMap = new HashMap<>();
		// The entry is put even when the URL is null, so the map always has this key.
		stateMap.put(URL, getUrl());
		return new WuiStateImpl(getElementName(), stateMap);
	}

	@Override
	protected boolean postProcessReading() {
		return true;
	}
}
