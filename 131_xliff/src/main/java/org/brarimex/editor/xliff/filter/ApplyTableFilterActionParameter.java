/*
 * Mutable parameter object, extending AbstractXliffActionParameter, that carries one table filter
 * request. The request holds the document id, the filter and scope identifiers, a search string
 * with case-sensitivity and regex flags, the cumulative, reset and sort-only flags, and the sort
 * type identifier. Each field is read and written only through its paired getter and setter, and
 * nothing is validated, so the strings and the array stay null and the flags stay false until they
 * are set.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.xliff.commons.actions.AbstractXliffActionParameter;

public class ApplyTableFilterActionParameter extends AbstractXliffActionParameter {
	private boolean _caseSensitive;
	private boolean _cumulative;
	private String _docId;
	/**
	 * Held by reference: the setter stores the caller's array and the getter hands back that same
	 * array, so later edits to it by either side are visible here.
	 */
	private String[] _filterIdentifiers;
	private boolean _regex;
	private boolean _reset;
	private String _scopeIdentifier;
	private String _searchString;
	private boolean _sortOnly;
	private String _sortTypeIdentifier;

	public String getDocId() {
		return _docId;
	}

	public String[] getFilterIdentifiers() {
		return _filterIdentifiers;
	}

	public String getScopeIdentifier() {
		return _scopeIdentifier;
	}

	public String getSearchString() {
		return _searchString;
	}

	public String getSortTypeIdentifier() {
		return _sortTypeIdentifier;
	}

	public boolean isCaseSensitive() {
		return _caseSensitive;
	}

	public boolean isCumulative() {
		return _cumulative;
	}

	public boolean isRegex() {
		return _regex;
	}

	public boolean isReset() {
		return _reset;
	}

	public boolean isSortOnly() {
		return _sortOnly;
	}

	public void setCaseSensitive(final boolean caseSensitive) {
		_caseSensitive = caseSensitive;
	}

	public void setCumulative(final boolean cumulative) {
		_cumulative = cumulative;
	}

	public void setDocId(final String docId) {
		_docId = docId;
	}

	public void setFilterIdentifiers(final String[] filterIdentifiers) {
		_filterIdentifiers = filterIdentifiers;
	}

	public void setRegex(final boolean regex) {
		_regex = regex;
	}

	public void setReset(final boolean reset) {
		_reset = reset;
	}

	public void setScopeIdentifier(final String scopeIdentifier) {
		_scopeIdentifier = scopeIdentifier;
	}

	public void setSearchString(final String searchString) {
		_searchString = searchString;
	}

	public void setSortOnly(final boolean sortOnly) {
		_sortOnly = sortOnly;
	}

	public void setSortTypeIdentifier(final String sortTypeIdentifier) {
		_sortTypeIdentifier = sortTypeIdentifier;
	}
}
