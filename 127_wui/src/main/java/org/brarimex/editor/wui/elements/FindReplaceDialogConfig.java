/*
 * Holds the settings of a find/replace dialog: the search and replacement text, direction, case
 * and non-breaking-space handling, regex and whole-word modes, and whether source, target or
 * opened files are searched. Nothing ties the flags together, so both source and target may be
 * off, or whole words may be on while marked disabled. equals and hashCode cover the same eleven
 * fields, so two configs are equal only when every setting matches, and any new field must be
 * added to both.
 */
package org.brarimex.editor.wui.elements;

public class FindReplaceDialogConfig {

    /**
     * Defaults to false until setDirectionForward(true) is called, as do all the boolean flags
     * here.
     */
    private boolean _directionForward;

    /**
     * Null until set; equals treats null and the empty string as different.
     */
    private String _findWhat;

    private boolean _ignoreCase;

    private boolean _ignoreNonBreakingSpace;

    private String _replaceWith;

    private boolean _searchOpenedFiles;

    private boolean _searchSource;

    private boolean _searchTarget;

    private boolean _useRegex;

    private boolean _wholeWordsOnly;

    /**
     * Separate from _wholeWordsOnly; setting one never changes the other.
     */
    private boolean _wholeWordsOnlyDisabled;

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match, so a subclass instance is never equal to a base instance.
        if (getClass() != obj.getClass())
            return false;
        FindReplaceDialogConfig other = (FindReplaceDialogConfig) obj;
        if (_directionForward != other._directionForward)
            return false;
        // Plain equals, so the text is compared case-sensitively even when _ignoreCase is true:
        // "abc" and "ABC" make two configs unequal.
        if (_findWhat == null) {
            if (other._findWhat != null)
                return false;
        } else if (!_findWhat.equals(other._findWhat))
            return false;
        if (_ignoreCase != other._ignoreCase)
            return false;
        if (_ignoreNonBreakingSpace != other._ignoreNonBreakingSpace)
            return false;
        if (_replaceWith == null) {
            if (other._replaceWith != null)
                return false;
        } else if (!_replaceWith.equals(other._replaceWith))
            return false;
        if (_searchOpenedFiles != other._searchOpenedFiles)
            return false;
        if (_searchSource != other._searchSource)
            return false;
        if (_searchTarget != other._searchTarget)
            return false;
        if (_wholeWordsOnly != other._wholeWordsOnly)
            return false;
        if (_wholeWordsOnlyDisabled != other._wholeWordsOnlyDisabled)
            return false;
        // Checked last although declared earlier; the order of checks does not change the result.
        if (_useRegex != other._useRegex)
            return false;
        return true;
    }

    public String getFindWhat() {
        return _findWhat;
    }

    public String getReplaceWith() {
        return _replaceWith;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Same 31-based fold with 1231/1237 for booleans; with every flag false and both strings
        // null, the first two steps give 31*1+1237 = 1268, then 31*1268+0 = 39308.
        result = prime * result + (_directionForward ? 1231 : 1237);
        result =
            prime * result + ((_findWhat == null) ? 0 : _findWhat.hashCode());
        result = prime * result + (_ignoreCase ? 1231 : 1237);
        result = prime * result + (_ignoreNonBreakingSpace ? 1231 : 1237);
        result =
            prime * result + ((_replaceWith == null) ? 0 : _replaceWith.hashCode());
        result = prime * result + (_searchOpenedFiles ? 1231 : 1237);
        result = prime * result + (_searchSource ? 1231 : 1237);
        result = prime * result + (_searchTarget ? 1231 : 1237);
        result = prime * result + (_wholeWordsOnly ? 1231 : 1237);
        result = prime * result + (_wholeWordsOnlyDisabled ? 1231 : 1237);
        result = prime * result + (_useRegex ? 1231 : 1237);
        return result;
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

    public boolean isSearchOpenedFiles() {
        return _searchOpenedFiles;
    }

    public boolean isSearchSource() {
        return _searchSource;
    }

    public boolean isSearchTarget() {
        return _searchTarget;
    }

    public boolean isUseRegex() {
        return _useRegex;
    }

    public boolean isWholeWordsOnly() {
        return _wholeWordsOnly;
    }

    public boolean isWholeWordsOnlyDisabled() {
        return _wholeWordsOnlyDisabled;
    }

    public void setDirectionForward(boolean directionForward) {
        this._directionForward = directionForward;
    }

    /**
     * Stored as given; no trimming, and no regex syntax check even when _useRegex is set.
     */
    public void setFindWhat(String findWhat) {
        this._findWhat = findWhat;
    }

    public void setIgnoreCase(boolean ignoreCase) {
        this._ignoreCase = ignoreCase;
    }

    public void setIgnoreNonBreakingSpace(boolean ignoreNonBreakingSpace) {
        this._ignoreNonBreakingSpace = ignoreNonBreakingSpace;
    }

    /**
     * Null is accepted, and equals distinguishes it from an empty replacement.
     */
    public void setReplaceWith(String replaceWith) {
        this._replaceWith = replaceWith;
    }

    public void setSearchOpenedFiles(boolean searchOpenedFiles) {
        this._searchOpenedFiles = searchOpenedFiles;
    }

    public void setSearchSource(boolean searchSource) {
        this._searchSource = searchSource;
    }

    public void setSearchTarget(boolean searchTarget) {
        this._searchTarget = searchTarget;
    }

    public void setUseRegex(boolean useRegex) {
        this._useRegex = useRegex;
    }

    public void setWholeWordsOnly(boolean wholeWordsOnly) {
        this._wholeWordsOnly = wholeWordsOnly;
    }

    public void setWholeWordsOnlyDisabled(boolean wholeWordsOnlyDisabled) {
        this._wholeWordsOnlyDisabled = wholeWordsOnlyDisabled;
    }
}
