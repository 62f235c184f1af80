/*
 * Holds string keys for preferences; the private constructor blocks instances.
 */
package org.brarimex.editor.preferences.services;

public class PreferenceKeys {
	private PreferenceKeys() {
		// NOP
	}

	public static final String BILINGUAL_TABLE_PREFERENCES_KEY = "catDialogsPreferencesBlocksBilingualTableOptions";
}
