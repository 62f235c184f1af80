package org.brarimex.editor.xliff.findreplace.impl;

import java.util.regex.Matcher;

import org.brarimex.editor.xliff.services.findreplace.FindReplaceResult;

/**
 * Find/replace result that also carries the matcher in use and the text that was searched.
 */
public class FindReplaceResultExtended extends FindReplaceResult {

	/**
	 * Matcher left active after a match; cleared to null by clearResult.
	 */
	private Matcher _activeMatcher;

	private String _searchedContent;


	/**
	 * @return the activeMacher
	 */
	public Matcher getActiveMatcher() {
		return _activeMatcher;
	}

	/**
	 * @return the searched content
	 */
	public String getSearchedContent() {
		return _searchedContent;
	}

	/**
	 * @param activeMacher
	 *            the activeMacher to set
	 */
	public void setActiveMatcher(Matcher activeMacher) {
		_activeMatcher = activeMacher;
	}

	/**
	 * @param searchedContent
	 *            the searched content to set
	 */
	public void setSearchedContent(String searchedContent) {
		_searchedContent = searchedContent;
	}
}
