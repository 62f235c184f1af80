// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): SearchFilter.
package org.brarimex.tm3.api;

import java.util.Date;

/**
 * Restricts a concordance search or a browse by who made or changed an entry, and when.
 */
public class SearchFilter {

    private String _creationUser;

    private String _modificationUser;

    private DateFilter _creationDate;

    private DateFilter _modificationDate;

    private boolean _onlyPublicTus;

    public String getCreationUser() {
        return _creationUser;
    }

    public void setCreationUser(String creationUser) {
        _creationUser = creationUser;
    }

    public String getModificationUser() {
        return _modificationUser;
    }

    public void setModificationUser(String modificationUser) {
        _modificationUser = modificationUser;
    }

    public DateFilter getCreationDate() {
        return _creationDate;
    }

    public void setCreationDate(DateFilter creationDate) {
        _creationDate = creationDate;
    }

    public DateFilter getModificationDate() {
        return _modificationDate;
    }

    public void setModificationDate(DateFilter modificationDate) {
        _modificationDate = modificationDate;
    }

    public void setOnlyPublicTus(boolean onlyPublicTus) {
        _onlyPublicTus = onlyPublicTus;
    }

    /** True when an entry with these creation and modification data passes the filter. */
    public boolean accepts(String creationUser, Date creationDate, String modificationUser, Date modificationDate) {
        return matches(_creationUser, creationUser) && matches(_modificationUser, modificationUser)
                && (_creationDate == null || _creationDate.accepts(creationDate))
                && (_modificationDate == null || _modificationDate.accepts(modificationDate));
    }

    private static boolean matches(String wanted, String actual) {
        return wanted == null || wanted.isEmpty() || wanted.equalsIgnoreCase(actual);
    }
}
