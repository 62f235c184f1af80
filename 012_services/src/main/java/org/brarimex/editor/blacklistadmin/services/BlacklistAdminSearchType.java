/*
 * Chooses which text a search covers, passed to createSearchFilter.
 */
package org.brarimex.editor.blacklistadmin.services;

public enum BlacklistAdminSearchType {

	SUGGESTION, SUGGESTION_AND_TARGET, TARGET;
}
