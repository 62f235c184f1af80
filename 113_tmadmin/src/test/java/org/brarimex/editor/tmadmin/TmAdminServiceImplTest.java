/*
 * Tests two parts of the TM admin service. One is how prepareMiscItem merges a TU's edit status
 * into a misc item that carries the repository and TU id. The other is how
 * createTmConcordanceQuery turns the search fields into a concordance query and its filter.
 */
package org.brarimex.editor.tmadmin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.brarimex.editor.tmadmin.services.DateRange;
import org.brarimex.editor.tmadmin.services.EditStatusType;
import org.brarimex.editor.tmadmin.services.TmAdminSearchScope;
import org.brarimex.editor.tmadmin.services.TmAdminServiceException;
import org.brarimex.editor.tmadmin.services.localcache.TmMiscItem;
import org.brarimex.tm3.api.QueryMatchLocation;
import org.brarimex.tm3.api.TmConcordanceQuery;
import org.junit.jupiter.api.Test;

/**
 * The TM editor's search query and the edit state it keeps per edited TU.
 */
class TmAdminServiceImplTest {

    private final TmAdminServiceImpl _service = new TmAdminServiceImpl();

    @Test
    void editStatusOnlyWidens() {
        // With no earlier item, a new one is created that carries the status name, the repository
        // and the TU id as attributes.
        TmMiscItem first = _service.prepareMiscItem(null, "tm1", "7", EditStatusType.SOURCE);
        assertEquals("SOURCE", first.getAttribute("editStatus"));
        assertEquals("tm1", first.getAttribute("repo"));
        assertEquals("7", first.getAttribute("ID"));

        assertEquals("SOURCE", _service.prepareMiscItem(first, "tm1", "7", EditStatusType.SOURCE)
                .getAttribute("editStatus"));
        // In the cases shown, SOURCE merged with TARGET gives BOTH, and BOTH merged with SOURCE
        // stays BOTH, so the status does not narrow.
        TmMiscItem both = _service.prepareMiscItem(first, "tm1", "7", EditStatusType.TARGET);
        assertEquals("BOTH", both.getAttribute("editStatus"));
        assertEquals("BOTH", _service.prepareMiscItem(both, "tm1", "7", EditStatusType.SOURCE)
                .getAttribute("editStatus"));
        // The previous item is left as it was.
        assertEquals("SOURCE", first.getAttribute("editStatus"));

        // The text "NONE" is rejected, and so is an earlier item created here with no attributes
        // set.
        assertThrows(TmAdminServiceException.class, () -> _service.provideEditStatus(null, "NONE"));
        assertThrows(TmAdminServiceException.class,
                () -> _service.prepareMiscItem(new TmMiscItem(), "tm1", "7", EditStatusType.TARGET));
    }

    @Test
    void searchQueryFollowsScopeUsersAndDates() {
        DateRange created = new DateRange();
        // Date bounds are given as strings of milliseconds, so "1000" and "2000" become new
        // Date(1000) and new Date(2000).
        created.setFromDate("1000");
        created.setToDate("2000");

        // The empty modification user and the null modification range add no modification criteria
        // to the filter; with the flags true then false, the query is exact, whole-word and
        // case-insensitive.
        TmConcordanceQuery query = _service.createTmConcordanceQuery(TmAdminSearchScope.TARGET, "house", "anna", "",
                created, null, true, false);

        assertEquals("house", query.getQuery());
        assertEquals(QueryMatchLocation.TARGET, query.getLocation());
        assertTrue(query.isExactMatch());
        assertTrue(query.isMatchWholeWords());
        assertFalse(query.isCaseSensitive());
        assertEquals("anna", query.getFilter().getCreationUser());
        assertNull(query.getFilter().getModificationUser());
        assertEquals(new Date(1000), query.getFilter().getCreationDate().getStartDate());
        assertEquals(new Date(2000), query.getFilter().getCreationDate().getEndDate());
        assertNull(query.getFilter().getModificationDate());

        // An empty search text gives a null query and leaves only the user filter, and the flags
        // false then true make the search case-sensitive.
        TmConcordanceQuery filterOnly = _service.createTmConcordanceQuery(TmAdminSearchScope.SOURCE, "", null, "bob",
                null, null, false, true);
        assertNull(filterOnly.getQuery());
        assertEquals("bob", filterOnly.getFilter().getModificationUser());
        assertTrue(filterOnly.isCaseSensitive());
    }
}
