package org.brarimex.editor.blacklistadmin.services;

import java.util.List;

import org.brarimex.tm3.api.blacklist.BlacklistTerm;

/**
 * Turns a page of terms into row objects for display, given the page number.
 */
public interface BlacklistAdminViewService {

	List<Object> transformPage(List<BlacklistTerm> terms, String pageNumber);
}
