/*
 * Holds string keys for blacklist data in the project creation flow, each a camel-case literal.
 * The private constructor blocks instantiation, so the class serves only as a holder of constants.
 * Code that reads or writes these keys must use the literal values.
 */
package org.brarimex.editor.project.desktop.creation.blacklist;

public class PcBlacklistConstants {

	public static final String ADDITIONAL_SERVER_DATA = "additionalServerData";
	public static final String ALREADY_ADDED_BLACKLIST_IDS = "alreadyAddedBlacklistIds";
	public static final String BLACKLIST_ID = "blacklistId";
	public static final String BLACKLIST_TYPE = "blacklistType";
	/**
	 * The value is tuImportOptions rather than a name built from the constant, so producers and
	 * consumers must match that literal.
	 */
	public static final String BLACKLISTED_TERM_IMPORT_OPTIONS = "tuImportOptions";
	public static final String BLACKLISTS = "blacklists";
	public static final String DEFAULT_VALUE = "defaultValue";
	public static final String DESCRIPTION = "description";
	public static final String DESCRIPTOR = "descriptor";
	public static final String DIALOG_ID = "dialogId";
	public static final String IMPORT_FILE_LOCATION = "importFileLocation";
	public static final String IMPORTED_TERMS = "importedTerms";
	public static final String INIT_DIALOG_DATA = "initDialogData";
	public static final String LOCATION = "location";
	public static final String NAME = "name";
	public static final String PROJECT_TARGET_LOCALES = "projectTargetLocales";
	public static final String READ_ONLY = "readOnly";
	public static final String SUPPORTED_EXTENSIONS = "supportedExtensions";
	public static final String SUPPORTED_IMPORT_TYPES = "supportedImportTypes";
	public static final String TARGET_LOCALE = "targetLocale";
	public static final String TARGET_LOCALES = "targetLocales";
	public static final String TEST_MODE = "testMode";
	public static final String TEST_NAME = "testName";
	public static final String TEST_SUCCESS = "testSuccess";
	public static final String VALUE = "value";

	/**
	 * Empty private constructor; nothing should create instances of this constants holder.
	 */
	private PcBlacklistConstants() {
		
	}
}
