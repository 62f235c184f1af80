/*
 * String keys for blacklist data, kept as constants whose values mirror their names in lower camel
 * case, so code sharing a key refers to one constant instead of repeating the literal.
 */
package org.brarimex.editor.blacklist.services;

public class BlacklistConstants {
	public static final String BL_PROJECT_ID = "blProjectId";
	public static final String BLACKLIST_ANCESTOR_TYPE = "blacklistAncestorType";
	public static final String BLACKLIST_ID = "blacklistId";
	public static final String BLACKLIST_IMPORT_OPTIONS = "blacklistImportOptions";
	public static final String BLACKLIST_PATH = "blacklistPath";
	public static final String BLACKLIST_SYMBOLIC_NAME = "blacklistSymbolicName";
	public static final String BLACKLISTS = "blacklists";
	public static final String DATA = "data";
	public static final String DEFAULT_VALUE = "defaultValue";
	public static final String IMPORT_FILE_LOCATION = "importFileLocation";
	public static final String INITIAL_BLACKLIST_NAME = "initialBlacklistName";
	public static final String LOCATION = "location";
	public static final String OBFUSCATED_CONNECTION = "obfuscatedConnection";
	public static final String READONLY = "readOnly";
	public static final String SELECTED = "selected";
	public static final String SUPPORTED_EXPORT_TYPES = "supportedExportTypes";
	public static final String SUPPORTED_IMPORT_TYPES = "supportedImportTypes";
	public static final String TARGET_LOCALE = "targetLocale";
	public static final String TARGET_LOCALES = "targetLocales";
	public static final String VALUE = "value";

	/**
	 * Throws instead of only being private, so even reflective instantiation fails.
	 */
	private BlacklistConstants() {
		throw new IllegalStateException("Utility class");
	}

}
