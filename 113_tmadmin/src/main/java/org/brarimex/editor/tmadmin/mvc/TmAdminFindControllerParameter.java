/*
 * A plain mutable holder for the criteria of a find request: an id, search text with
 * case-sensitive and exact-match flags, a search type, the users and date ranges for creation and
 * modification, and a clear-all flag. There is no validation, normalising or cross-field logic, so
 * each getter returns exactly what its setter last stored. Unset booleans read as false and unset
 * objects read as null, so callers must handle null for every String and DateRange.
 */
package org.brarimex.editor.tmadmin.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.tmadmin.services.DateRange;

public class TmAdminFindControllerParameter extends AbstractWuiControllerParameter {

    /**
     * The three boolean flags are independent; nothing here stops, for example, exact match and
     * case sensitivity from both being false or both true.
     */
    private boolean _caseSensitive;

    private boolean _clearAll;

    private boolean _exactMatch;

    /**
     * Any string is accepted; no check is made against a fixed set of search types.
     */
    private String _searchType;

    private String _tmId;

    private DateRange _tuCreationDateRange;

    private String _tuCreationUser;

    private DateRange _tuModificationDateRange;

    private String _tuModificationUser;

    private String _tuText;

    public String getSearchType() {
        return _searchType;
    }

    public String getTmId() {
        return _tmId;
    }

    public DateRange getTuCreationDateRange() {
        return _tuCreationDateRange;
    }

    public String getTuCreationUser() {
        return _tuCreationUser;
    }

    public DateRange getTuModificationDateRange() {
        return _tuModificationDateRange;
    }

    public String getTuModificationUser() {
        return _tuModificationUser;
    }

    public String getTuText() {
        return _tuText;
    }

    public boolean isCaseSensitive() {
        return _caseSensitive;
    }

    public boolean isClearAll() {
        return _clearAll;
    }

    public boolean isExactMatch() {
        return _exactMatch;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        _caseSensitive = caseSensitive;
    }

    public void setClearAll(boolean clearAll) {
        _clearAll = clearAll;
    }

    public void setExactMatch(boolean exactMatch) {
        _exactMatch = exactMatch;
    }

    public void setSearchType(String searchType) {
        _searchType = searchType;
    }

    public void setTmId(String tmId) {
        _tmId = tmId;
    }

    public void setTuCreationDateRange(DateRange tuCreationDateRange) {
        _tuCreationDateRange = tuCreationDateRange;
    }

    public void setTuCreationUser(String tuCreationUser) {
        _tuCreationUser = tuCreationUser;
    }

    public void setTuModificationDateRange(DateRange tuModificationDateRange) {
        _tuModificationDateRange = tuModificationDateRange;
    }

    public void setTuModificationUser(String tuModificationUser) {
        _tuModificationUser = tuModificationUser;
    }

    public void setTuText(String tuText) {
        _tuText = tuText;
    }
}
