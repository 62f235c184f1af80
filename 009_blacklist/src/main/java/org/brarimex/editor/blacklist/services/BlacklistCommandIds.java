/*
 * String identifiers for three blacklist commands, in a class whose private constructor blocks
 * instantiation.
 */
package org.brarimex.editor.blacklist.services;

public class BlacklistCommandIds {
	public static final String CREATE_LOCAL_BLACKLIST = "createLocalBlacklist";

	public static final String IMPORT_BLACKLIST = "importBlacklist";

	public static final String LOAD_BLACKLIST_DIALOG_DATA = "loadBlacklistDialogData";

	private BlacklistCommandIds() {
	}

}
