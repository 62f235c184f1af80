package org.brarimex.editor.blacklist.descriptors;

import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.foundation.locale.Locale;

public class HttpBlacklistConnectionDescriptor extends BlacklistConnectionDescriptor {

	private boolean _useObfuscatedUrl;

	public HttpBlacklistConnectionDescriptor(String url, String symbolicName, Locale targetLocale, boolean readOnly,
			boolean selected, boolean useObfuscatedUrl) {
		// The base constructor already receives the flag to build the descriptive location; the
		// field is set after it.
		super(url, symbolicName, targetLocale, readOnly, selected, useObfuscatedUrl);
		setUseObfuscatedUrl(useObfuscatedUrl);
	}

	public boolean isUseObfuscatedUrl() {
		return _useObfuscatedUrl;
	}

	@Override
	protected String prepareDescriptiveUrl(String glossaryPath) {
		return glossaryPath;
	}

	@Override
	protected String prepareUrl(String glossaryPath) {
		return glossaryPath;
	}

	private void setUseObfuscatedUrl(boolean useObfuscatedUrl) {
		_useObfuscatedUrl = useObfuscatedUrl;
	}
}
