/*
 * Holds the find and replace dialog settings: search direction, match options, which sides and
 * files to search, and the last search and replacement text. It also keeps a dirty flag. Most
 * setters raise the flag only when the value changes. The two text setters also ignore null.
 * setModified is public here, so callers can set or clear the flag directly as well as through
 * clearModified.
 */
package org.brarimex.editor.xliff.services.findreplace;

import org.brarimex.editor.project.services.ApplicationConfigurationItem;

public class FindReplaceConfigurationItem implements ApplicationConfigurationItem {

	private boolean _directionForward;
	/**
	 * Starts null until the constructor stores the empty string. The setter keeps it from ever
	 * going back to null.
	 */
	private String _findWhatText;
	private boolean _ignoreCase;
	private boolean _ignoreNonBreakingSpace;
	private boolean _modified;
	private boolean _moreOptionEnabled;
	private String _replaceWithText;
	private boolean _searchOpenedFiles;
	private boolean _searchSourceEnabled;
	private boolean _searchTargetEnabled;
	private boolean _useRegex;
	private boolean _wholeWordsOnly;

	/**
	 * Defaults go through the setters. Each one that differs from the field's initial false or
	 * null marks the item modified: direction, ignore case, more options, opened files, source,
	 * target and both texts. So isModified returns true right after construction until
	 * clearModified is called. The calls that set false change nothing and raise no flag.
	 */
	public FindReplaceConfigurationItem() {
		setDirectionForward(true);
		setIgnoreCase(true);
		setIgnoreNonBreakingSpace(false);
		setMoreOptionEnabled(true);
		setSearchOpenedFiles(true);
		setSearchSourceEnabled(true);
		setSearchTargetEnabled(true);
		setWholeWordsOnly(false);
		setUseRegex(false);
		setReplaceWithText("");
		setFindWhatText("");
	}

	@Override
	public void clearModified() {
		setModified(false);
	}

	public String getFindWhatText() {
		return _findWhatText;
	}

	public String getReplaceWithText() {
		return _replaceWithText;
	}

	public boolean isDirectionForward() {
		return _directionForward;
	}

	public boolean isIgnoreCase() {
		return _ignoreCase;
	}

	public boolean isIgnoreNonBreakingSpace() {
		return _ignoreNonBreakingSpace;
	}

	@Override
	public boolean isModified() {
		return _modified;
	}

	public boolean isMoreOptionEnabled() {
		return _moreOptionEnabled;
	}

	public boolean isSearchOpenedFiles() {
		return _searchOpenedFiles;
	}

	public boolean isSearchSourceEnabled() {
		return _searchSourceEnabled;
	}

	public boolean isSearchTargetEnabled() {
		return _searchTargetEnabled;
	}

	public boolean isUseRegex() {
		return _useRegex;
	}

	public boolean isWholeWordsOnly() {
		return _wholeWordsOnly;
	}

	public void setDirectionForward(boolean directionForward) {
		if (_directionForward != directionForward) {
			_directionForward = directionForward;
			setModified(true);
		}
	}

	public void setFindWhatText(String findWhatText) {
		// A null argument is ignored, so the old text stays. The first call with an empty string
		// from the null start counts as a change, since "".equals(null) is false. Calling it again
		// with an equal string leaves the flag alone.
		if ((findWhatText != null) && !findWhatText.equals(_findWhatText)) {
			_findWhatText = findWhatText;
			setModified(true);
		}
	}

	public void setIgnoreCase(boolean ignoreCase) {
		if (_ignoreCase != ignoreCase) {
			_ignoreCase = ignoreCase;
			setModified(true);
		}
	}

	public void setIgnoreNonBreakingSpace(boolean ignoreNonBreakingSpace) {
		if (_ignoreNonBreakingSpace != ignoreNonBreakingSpace) {
			_ignoreNonBreakingSpace = ignoreNonBreakingSpace;
			setModified(true);
		}
	}

	/**
	 * Public, unlike in the other configuration items, so any caller can mark this item dirty or
	 * clean without changing a setting.
	 */
	public void setModified(boolean modified) {
		_modified = modified;
	}

	public void setMoreOptionEnabled(boolean moreOptionEnabled) {
		if (_moreOptionEnabled != moreOptionEnabled) {
			_moreOptionEnabled = moreOptionEnabled;
			setModified(true);
		}
	}

	public void setReplaceWithText(String replaceWithText) {
		// Same rules as the search text: null is skipped, and only a different non-null string is
		// stored and raises the flag.
		if ((replaceWithText != null) && !replaceWithText.equals(_replaceWithText)) {
			_replaceWithText = replaceWithText;
			setModified(true);
		}
	}

	public void setSearchOpenedFiles(boolean searchOpenedFiles) {
		if (_searchOpenedFiles != searchOpenedFiles) {
			_searchOpenedFiles = searchOpenedFiles;
			setModified(true);
		}
	}

	public void setSearchSourceEnabled(boolean searchSourceEnabled) {
		if (_searchSourceEnabled != searchSourceEnabled) {
			_searchSourceEnabled = searchSourceEnabled;
			setModified(true);
		}
	}

	public void setSearchTargetEnabled(boolean searchTargetEnabled) {
		if (_searchTargetEnabled != searchTargetEnabled) {
			_searchTargetEnabled = searchTargetEnabled;
			setModified(true);
		}
	}

	/**
	 * This stores the value directly, with no comparison first.
	 */
	public void setUseRegex(boolean useRegex) {
		_useRegex = useRegex;
	}

	public void setWholeWordsOnly(boolean wholeWordsOnly) {
		if (_wholeWordsOnly != wholeWordsOnly) {
			_wholeWordsOnly = wholeWordsOnly;
			setModified(true);
		}
	}
}
