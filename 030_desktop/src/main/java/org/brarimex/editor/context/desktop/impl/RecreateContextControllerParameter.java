/*
 * Carries the initial settings string that RecreateContextController applies to the recreated
 * context's configuration.
 */
package org.brarimex.editor.context.desktop.impl;

public class RecreateContextControllerParameter {

	private String _initialSettings;

	public String getInitialSettings() {
		return _initialSettings;
	}

	public void setInitialSettings(final String initialSettings) {
		_initialSettings = initialSettings;
	}
}
