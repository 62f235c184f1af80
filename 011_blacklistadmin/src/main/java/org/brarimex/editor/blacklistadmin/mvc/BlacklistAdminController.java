/*
 * Serves one page of blacklist terms as JSON. It checks the parameters and gets the connector from
 * the registry. For a filter action it builds a concordance query from the search type and term
 * text. The sort column and order are resolved, defaulting to ID and ASC, and the admin service is
 * asked for the page at the given offset and length. Each term becomes a row map with its id, a
 * running display number, its first suggestion and its text. The rows are serialized together with
 * the total count and status under responseString. Services are injected and removed through
 * synchronized accessors.
 */
package org.brarimex.editor.blacklistadmin.mvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.blacklist.services.BlacklistConnector;
import org.brarimex.editor.blacklistadmin.services.BlacklistAdminColumnType;
import org.brarimex.editor.blacklistadmin.services.BlacklistAdminSearchType;
import org.brarimex.editor.blacklistadmin.services.BlacklistAdminService;
import org.brarimex.editor.blacklistadmin.services.BlacklistAdminServiceException;
import org.brarimex.editor.blacklistadmin.services.BlacklistConnectorRegistryService;
import org.brarimex.editor.blacklistadmin.services.BlacklistTermsSortOrderType;
import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.webserver.services.ControllerService;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.tm3.api.Page;
import org.brarimex.tm3.api.blacklist.BlacklistConcordanceQuery;
import org.brarimex.tm3.api.blacklist.BlacklistTerm;

/**
 * Controller responsible for listing a page of blacklisted terms
 */

public class BlacklistAdminController implements ControllerService {

	/**
	 * Keys of each row map and of the JSON response.
	 */
	private static final String DISPLAY_ID = "displayId"; //$NON-NLS-1$
	private static final String SUGGESTION = "suggestion"; //$NON-NLS-1$
	private static final String TARGET = "target"; //$NON-NLS-1$
	private static final String TERM_COUNT = "termCount"; //$NON-NLS-1$
	private static final String TERM_ID = "termId"; //$NON-NLS-1$
	private static final String TERMS = "terms"; //$NON-NLS-1$
	private BlacklistAdminService _blacklistAdminService;
	private BlacklistConnectorRegistryService _blacklistConnectorRegistryService;

	public Class<?> getParameterClass() {
		return BlacklistAdminParameters.class;
	}

	public ModelAndView handle(Object parameter) {

		checkParam(parameter);
		BlacklistAdminParameters param = (BlacklistAdminParameters) parameter;
		String blacklistId = param.getBlacklistId();

		BlacklistConnector connector = provideConnector(blacklistId);
		// The registry returns null for this blacklist id, which this controller reports as the
		// admin having been closed.
		if (connector == null) {
			throw new ControllerServiceException(
					"Blacklist Admin has been closed. You can not list blacklisted terms."); //$NON-NLS-1$
		}
		int length = param.getLength();
		int offset = param.getOffset();

		Page<BlacklistTerm> page = getTerms(connector, param, offset, length);
		List<BlacklistTerm> termsPerPage = page.getResults();

		if (termsPerPage.isEmpty()) {
		}

		Map<String, Object> map = new HashMap<>();

		int tuCount = page.getTotalResults();
		// Display numbers are 1-based and continue across pages. For example, offset 20 makes the
		// first row 21.
		int displayId = offset + 1;

		List<Object> obj = transformPage(termsPerPage, displayId);
		map.put(TERMS, obj);
		map.put(TERM_COUNT, tuCount);
		map.put("status", "ok"); //$NON-NLS-1$//$NON-NLS-2$

		Map<String, Object> model = new HashMap<>();
		model.put("responseString", JSONUtils.putAll(map)); //$NON-NLS-1$

		return new ModelAndView(model, "simpleView"); //$NON-NLS-1$
	}

	/**
	 * A filter action must name a search filter; the term text itself is not checked here. Both
	 * failures pass false as the exception flag.
	 */
	private void checkParam(Object parameter) {
		BlacklistAdminParameters param = (BlacklistAdminParameters) parameter;
		String blacklistId = param.getBlacklistId();
		if (StringUtils.isEmpty(blacklistId)) {
			throw new ControllerServiceException("blacklistId should be specified", false); //$NON-NLS-1$
		}

		if (param.isFilterAction() && StringUtils.isEmpty(param.getSearchFilter())) {
			throw new ControllerServiceException("No search filter specified", false); //$NON-NLS-1$
		}
	}

	private synchronized BlacklistAdminService getBlacklistAdminService() {
		return _blacklistAdminService;
	}

	/**
	 * Empty input falls back to ID, for example null or "" gives ID. A non-empty name is
	 * upper-cased, and Enum.valueOf throws IllegalArgumentException when no constant matches.
	 */
	private BlacklistAdminColumnType getBlacklistColumn(String sortByColumn) {
		BlacklistAdminColumnType blacklistAdminColumnType = null;
		if (StringUtils.isNotEmpty(sortByColumn)) {
			blacklistAdminColumnType = BlacklistAdminColumnType.valueOf(sortByColumn.toUpperCase());
		}

		if (blacklistAdminColumnType == null) {
			blacklistAdminColumnType = BlacklistAdminColumnType.ID;
		}
		return blacklistAdminColumnType;
	}

	private synchronized BlacklistConnectorRegistryService getBlacklistConnectorRegistryService() {
		return _blacklistConnectorRegistryService;
	}

	private Page<BlacklistTerm> getTerms(BlacklistConnector connector, BlacklistAdminParameters param, int offset,
			int length) {
		BlacklistConcordanceQuery blacklistConcordanceQuery = null;
		if (param.isFilterAction()) {
			// The filter name is upper-cased to match the enum constants. Enum.valueOf throws
			// IllegalArgumentException when none matches.
			String mainSearchFilter = param.getSearchFilter().toUpperCase();

			BlacklistAdminSearchType searchType = BlacklistAdminSearchType.valueOf(mainSearchFilter);
			if (searchType != null) { // user provided filters for search
				blacklistConcordanceQuery = getBlacklistAdminService().createSearchFilter(searchType,
						param.getTermText());
			} else {
				throw new ControllerServiceException("unknown search filter specified"); //$NON-NLS-1$
			}
		}

		// Only BlacklistAdminServiceException is converted here, wrapped with the flag false. The
		// query above is built outside this block.
		try {
			BlacklistAdminColumnType blacklistAdminColumnType = getBlacklistColumn(param.getSortByColumn());
			String sortOrder = param.getSortOrder();

			BlacklistTermsSortOrderType blacklistTermsSortOrderType = null;
			// An empty sort order defaults to ASC. A non-empty value is upper-cased before lookup.
			if (StringUtils.isNotEmpty(sortOrder)) {
				blacklistTermsSortOrderType = BlacklistTermsSortOrderType.valueOf(sortOrder.toUpperCase());
			}

			if (blacklistTermsSortOrderType == null) {
				blacklistTermsSortOrderType = BlacklistTermsSortOrderType.ASC;
			}

			return getBlacklistAdminService().getTerms(connector, offset, length,
					blacklistConcordanceQuery, blacklistTermsSortOrderType, blacklistAdminColumnType);

		} catch (BlacklistAdminServiceException e) {
			throw new ControllerServiceException(e, false);
		}
	}

	private BlacklistConnector provideConnector(String blacklistId) {
		return getBlacklistConnectorRegistryService().getConnector(blacklistId);
	}

	/**
	 * Only the first suggestion is shown. A null or empty suggestion array yields an empty string.
	 */
	private String provideSuggestion(BlacklistTerm term) {
		String[] suggestions = term.getSuggestions();
		String suggestion;
		if (suggestions == null || suggestions.length == 0) {
			suggestion = ""; //$NON-NLS-1$
		} else {
			suggestion = suggestions[0];
		}

		return suggestion;
	}

	private synchronized void setBlacklistAdminService(BlacklistAdminService service) {
		_blacklistAdminService = service;
	}

	private synchronized void setBlacklistConnectorRegistryService(
			BlacklistConnectorRegistryService service) {
		_blacklistConnectorRegistryService = service;
	}

	/**
	 * The counter starts at displayId and rises by one per term, so the rows are numbered
	 * consecutively. A null or empty list gives an empty result.
	 */
	private List<Object> transformPage(List<BlacklistTerm> terms, int displayId) {
		List<Object> termList = new ArrayList<>();
		int displayIdCounter = displayId;

		if (terms != null && !terms.isEmpty()) {
			for (BlacklistTerm term : terms) {
				Map<String, Object> map = new HashMap<>();
				// The term id is converted to a string for the JSON row.
				String termId = String.valueOf(term.getId());
				map.put(TERM_ID, termId);
				map.put(DISPLAY_ID, displayIdCounter++);
				String suggestion = provideSuggestion(term);
				map.put(SUGGESTION, suggestion);
				map.put(TARGET, term.getText());
				termList.add(map);
			}
		}
		return termList;
	}

	protected void addBlacklistAdminService(BlacklistAdminService service) {
		setBlacklistAdminService(service);
	}

	protected void addBlacklistConnectorRegistryService(
			BlacklistConnectorRegistryService service) {
		setBlacklistConnectorRegistryService(service);
	}

	/**
	 * Clears the field only when the departing service equals the one currently held.
	 */
	protected void removeBlacklistAdminService(BlacklistAdminService service) {
		if (service.equals(getBlacklistAdminService())) {
			setBlacklistAdminService(null);
		}
	}

	/**
	 * Same identity rule for the registry: another instance leaves the current one in place.
	 */
	protected void removeBlacklistConnectorRegistryService(BlacklistConnectorRegistryService service) {
		if (service.equals(getBlacklistConnectorRegistryService())) {
			setBlacklistConnectorRegistryService(null);
		}
	}

}
