/*
 * Holds two settings keys for a design server: its timeout as an integer key and its URL as a
 * string key. The class cannot be instantiated.
 */
package org.brarimex.editor.mastersettings.constants;

import org.brarimex.editor.mastersettings.model.IntegerSettingsKey;
import org.brarimex.editor.mastersettings.model.StringSettingsKey;

public class InDesignServerConfig {

	public static final IntegerSettingsKey SERVER_TIMEOUT_PROPERTY = new IntegerSettingsKey(
			"indesign.server.timeout");
	public static final StringSettingsKey SERVER_URL_PROPERTY = new StringSettingsKey(
			"indesign.server.url");

	private InDesignServerConfig() {
	}
}
