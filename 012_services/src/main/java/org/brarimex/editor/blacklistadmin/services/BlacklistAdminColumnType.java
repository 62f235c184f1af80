/*
 * Lists the columns of the blacklist admin view and turns each into the BlacklistField that
 * sorting and lookup work with.
 */
package org.brarimex.editor.blacklistadmin.services;

import org.brarimex.tm3.api.blacklist.BlacklistField;

public enum BlacklistAdminColumnType {

	FORBIDDEN,
	ID,
	SUGGESTION;

	public BlacklistField convert() {
		BlacklistField blacklistField;

		switch (this) {
		case ID:
			blacklistField = BlacklistField.ID;
			break;

		case SUGGESTION:
			blacklistField = BlacklistField.SUGGESTION;
			break;

		// FORBIDDEN maps to TEXT, not to a field of the same name.
		case FORBIDDEN:
			blacklistField = BlacklistField.TEXT;
			break;

		// This is reached only by a constant that has no case above.
		default:
			throw new IllegalArgumentException(
					String.format("%s is unknown blacklist admin column", toString()));
		}

		return blacklistField;
	}
}
