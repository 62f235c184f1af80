/*
 * Turns a page of blacklist terms into a list of maps for the view, one map per term with keys
 * termId, suggestion and target. A null or empty term list gives an empty list.
 */
package org.brarimex.editor.blacklistadmin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.blacklistadmin.services.BlacklistAdminViewService;
import org.brarimex.tm3.api.blacklist.BlacklistTerm;

public class BlacklistAdminViewServiceImpl implements BlacklistAdminViewService {

	private static final String SUGGESTION = "suggestion";
	private static final String TARGET = "target";
	private static final String TERM_ID = "termId";

	public List<Object> transformPage(List<BlacklistTerm> terms, String pageNumber) {
		List<Object> termList = new ArrayList<Object>();
		if (terms != null && !terms.isEmpty()) {
			for (BlacklistTerm term : terms) {
				Map<String, Object> map = new HashMap<String, Object>();
				String termId = String.valueOf(term.getId());
				map.put(TERM_ID, termId);
				String suggestion = provideSuggestion(term);
				map.put(SUGGESTION, suggestion);
				map.put(TARGET, term.getText());
				termList.add(map);
			}
		}
		return termList;
	}

	/**
	 * Only the first suggestion is shown, e.g. {"a","b"} gives "a"; a null or empty array gives
	 * "".
	 */
	private String provideSuggestion(BlacklistTerm term) {
		String suggestion = null;
		String[] suggestions = term.getSuggestions();
		if (suggestions != null && suggestions.length != 0) {
			suggestion = suggestions[0];
		} else {
			suggestion = "";
		}
		return suggestion;
	}

}
