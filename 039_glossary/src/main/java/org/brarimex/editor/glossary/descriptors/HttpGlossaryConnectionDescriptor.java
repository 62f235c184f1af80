/*
 * Remote descriptor for HTTP-style glossary urls. It keeps the url as given, lets the caller
 * choose the masked display location, and also holds a direct-view url built by
 * TmgrDirectViewGenerator from the stored url and locales. That direct-view url is rebuilt after
 * construction and after each update, so it follows the latest url and locales.
 */
package org.brarimex.editor.glossary.descriptors;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.foundation.locale.Locale;

public class HttpGlossaryConnectionDescriptor extends RemoteGlossaryConnectionDescriptor {

	private String _directViewUrl;

	private boolean _useObfuscatedUrl;

	public HttpGlossaryConnectionDescriptor(
			String url, String symbolicName, Locale sourceLocale,
			Locale targetLocale, boolean readOnly, boolean selected, boolean useObfuscatedUrl) {
		super(url, symbolicName, sourceLocale, targetLocale, readOnly, selected, useObfuscatedUrl);
		setUseObfuscatedUrl(useObfuscatedUrl);
		// Must run after super has stored the url and locales, because the generator reads them
		// back through the getters.
		setDirectViewUrl(TmgrDirectViewGenerator.generateDirectViewUrl(this));
	}

	public String getDirectViewUrl() {
		return _directViewUrl;
	}

	/**
	 * Depends on the generator leaving its initial empty result when the url is null or does not
	 * match its pattern.
	 */
	public boolean isDirectViewAvailable(){
		return StringUtils.isNotEmpty(_directViewUrl);
	}

	public boolean isUseObfuscatedUrl() {
		return _useObfuscatedUrl;
	}

	@Override
	public void update(
			String url, String symbolicName, Locale sourceLocale,
			Locale targetLocale, boolean readOnly, boolean selected, boolean useObfuscatedUrl) {
		super.update(url, symbolicName, sourceLocale, targetLocale, readOnly, selected, useObfuscatedUrl);
		setDirectViewUrl(TmgrDirectViewGenerator.generateDirectViewUrl(this));
	}

	private void setDirectViewUrl(String directViewUrl) {
		_directViewUrl = directViewUrl;
	}

	private void setUseObfuscatedUrl(boolean useObfuscatedUrl) {
		_useObfuscatedUrl = useObfuscatedUrl;
	}

	@Override
	protected String prepareDescriptiveUrl(String glossaryPath) {
		return glossaryPath;
	}

	@Override
	protected String prepareUrl(String glossaryPath) {
		return glossaryPath;
	}
}
