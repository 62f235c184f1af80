package org.brarimex.editor.blacklistadmin.services;

import java.util.List;

import org.brarimex.tm3.api.blacklist.BlacklistTerm;

/**
 * Turns a page of terms into row objects for display in the given target locale.
 */
public interface BlacklistAdminViewService {

	List<Object> transformPage(List<BlacklistTerm> blacklistTerms, String targetLocale);
}
