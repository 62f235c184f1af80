/*
 * A mutable holder of filter state: active filter identifiers as an array, an active scope and
 * sort type identifier, a search string and case-sensitive, cumulative and regex flags.
 * SingleXliffEditor gets and sets it whole through getTableFilterData and setTableFilterData.
 */
package org.brarimex.editor.wui.elements;

public class TableFilterData {

    /**
     * Every field keeps its Java default, null for the strings and array and false for the flags,
     * until a setter runs.
     */
    private String[] _activeFilterIdentifiers;

    private String _activeScopeIdentifier;

    private String _activeSortTypeIdentifier;

    private boolean _caseSensitive;

    private boolean _cumulative;

    private boolean _regex;

    private String _searchString;

    public String[] getActiveFilterIdentifiers() {
        return _activeFilterIdentifiers;
    }

    public String getActiveScopeIdentifier() {
        return _activeScopeIdentifier;
    }

    public String getActiveSortTypeIdentifier() {
        return _activeSortTypeIdentifier;
    }

    public String getSearchString() {
        return _searchString;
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

    /**
     * Stores the caller's array reference itself, so later changes to that array show through
     * getActiveFilterIdentifiers.
     */
    public void setActiveFilterIdentifiers(String[] activeFilterIdentifiers) {
        _activeFilterIdentifiers = activeFilterIdentifiers;
    }

    public void setActiveScopeIdentifier(String activeScopeIdentifier) {
        _activeScopeIdentifier = activeScopeIdentifier;
    }

    public void setActiveSortTypeIdentifier(String activeSortTypeIdentifier) {
        _activeSortTypeIdentifier = activeSortTypeIdentifier;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        _caseSensitive = caseSensitive;
    }

    public void setCumulative(boolean cumulativeSearch) {
        _cumulative = cumulativeSearch;
    }

    public void setRegex(boolean regex) {
        _regex = regex;
    }

    public void setSearchString(String searchString) {
        _searchString = searchString;
    }
}
