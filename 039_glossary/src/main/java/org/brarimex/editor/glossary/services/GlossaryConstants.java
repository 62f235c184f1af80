/*
 * Gathers the string keys for glossary data and parameters under shared constants. The class
 * cannot be instantiated.
 */
package org.brarimex.editor.glossary.services;

public class GlossaryConstants {

	public static final String API_KEY = "apiKey";

	public static final String BL_PROJECT_ID = "blProjectId";

	public static final String BLACKLIST_LIST = "blacklistList";

	public static final String CREATE_BLACKLIST = "createBlacklist";

	public static final String DATA = "data";

	public static final String DEFAULT_VALUE = "defaultValue";

	public static final String GLOSSARIES = "glossaries";

	public static final String GLOSSARY = "glossary";

	public static final String GLOSSARY_ID = "glossaryId";

	public static final String GLOSSARY_LIST = "glossaryList";

	public static final String GLOSSARY_NAME = "glossaryName";

	public static final String GLOSSARY_PATH = "glossaryPath";

	public static final String GLOSSARY_TYPE = "glossaryType";

	public static final String IMPORT_FILE_LOCATION = "importFileLocation";

	/**
	 * "isSelected" and the SELECTED key "selected" are separate strings and cannot be swapped for
	 * each other.
	 */
	public static final String IS_SELECTED = "isSelected";

	public static final String IS_VALID = "isValid";

	public static final String LOCATION = "location";

	public static final String OBFUSCATED_CONNECTION = "obfuscatedConnection";

	public static final String READONLY = "readOnly";

	public static final String SELECTED = "selected";

	public static final String SOURCE_LOCALE = "sourceLocale";

	public static final String SUPPORTED_EXPORT_TYPES = "supportedExportTypes";

	public static final String SUPPORTED_IMPORT_TYPES = "supportedImportTypes";

	/**
	 * Holds the singular key. TARGET_LOCALES below is a different key, "targetLocales".
	 */
	public static final String TARGET_LOCALE = "targetLocale";

	public static final String TARGET_LOCALES = "targetLocales";

	public static final String TERM_IMPORT_OPTIONS = "termImportOptions";

	public static final String TERMINOLOGY_ANCESTOR_TYPE = "terminologyAncestorType";

	public static final String URL = "url";

	public static final String VALUE = "value";

	public static final String WFA_URL = "wfaUrl";

	/**
	 * The private constructor keeps the class a pure holder of constants.
	 */
	private GlossaryConstants() {
	}

}
