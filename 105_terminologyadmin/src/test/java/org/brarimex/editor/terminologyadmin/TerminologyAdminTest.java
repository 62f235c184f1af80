/*
 * Tests the terms grid of terminology administration. One test builds a glossary concordance query
 * from the grid's search fields. The other turns terms into the row maps shown for one page of the
 * grid.
 */
package org.brarimex.editor.terminologyadmin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.terminologyadmin.services.DateRange;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.QueryMatchLocation;
import org.brarimex.tm3.api.glossary.GlossaryConcordanceQuery;
import org.brarimex.tm3.api.glossary.GlossaryField;
import org.brarimex.tm3.api.glossary.Term;
import org.junit.jupiter.api.Test;

class TerminologyAdminTest {

    /**
     * Builds a date range from two strings; the tests pass epoch milliseconds as text, with an
     * empty string for an open end.
     */
    private static DateRange range(String from, String to) {
        DateRange range = new DateRange();
        range.setFromDate(from);
        range.setToDate(to);
        return range;
    }

    /** The search of the terms grid: text on the chosen side, users and date ranges as filters. */
    @Test
    void searchFilterOfTheTermsGrid() {
        TerminologyAdminServiceImpl service = new TerminologyAdminServiceImpl();

        // Judging by the assertions, the arguments are: side, text, creation user, modification
        // user, creation range and modification range.
        GlossaryConcordanceQuery query = service.createSearchFilter("Target", "house", "ann", "", range("86400000", ""),
                null);
        assertEquals("house", query.getQuery());
        assertEquals(QueryMatchLocation.TARGET, query.getLocation());
        assertEquals("ann", query.getFilter().getCreationUser());
        // An empty modification user leaves that filter null, and a null modification range leaves
        // the modification date null.
        assertNull(query.getFilter().getModificationUser());
        // "86400000" is read as milliseconds since the epoch, one day, and becomes the start date.
        // The empty upper bound leaves the end date null.
        assertEquals(new Date(86400000L), query.getFilter().getCreationDate().getStartDate());
        assertNull(query.getFilter().getCreationDate().getEndDate());
        assertNull(query.getFilter().getModificationDate());

        // The side names map as "Target" to TARGET, "source" to SOURCE and "all" to
        // SOURCE_AND_TARGET.
        assertEquals(QueryMatchLocation.SOURCE,
                service.createSearchFilter("source", "x", null, null, null, null).getLocation());
        assertEquals(QueryMatchLocation.SOURCE_AND_TARGET,
                service.createSearchFilter("all", "x", null, null, null, null).getLocation());
        // no text: the filter alone applies
        assertNull(service.createSearchFilter(null, "", null, "bob", null, null).getQuery());
    }

    /** Grid rows: every row carries its page; a missing date is left out, a missing user is empty. */
    @Test
    void termsBecomeGridRows() {
        // The first term has an id, a creation date and user, and a description. The second has
        // only empty metadata, to show what a row holds for missing values.
        Term first = new Term("dog", Locale.get("en-US"), "Hund", Locale.get("de-DE"));
        first.setId("7");
        first.setCreationDate(new Date(1000L));
        first.setCreationUser("ann");
        Map<GlossaryField, String> metadata = new HashMap<>();
        metadata.put(GlossaryField.DESCRIPTION, "animal");
        first.setMetadata(metadata);
        Term second = new Term("cat", Locale.get("en-US"), "Katze", Locale.get("de-DE"));
        second.setMetadata(new HashMap<>());

        // "3" is the page number, which is copied into each row under "pageNum".
        List<Object> rows = new TerminologyAdminViewServiceImpl().transformPage(Arrays.asList(first, second), "3");
        @SuppressWarnings("unchecked")
        Map<String, Object> row = (Map<String, Object>) rows.get(0);
        assertEquals("3", row.get("pageNum"));
        assertEquals("7", row.get("termId"));
        assertEquals("Hund", row.get("target"));
        assertEquals("animal", row.get("description"));
        // An unset user appears as an empty string, while an unset date has no key in the row at
        // all.
        assertEquals("", row.get("modificationUser"));
        assertTrue(row.containsKey("creationDate"));
        assertFalse(row.containsKey("modificationDate"));
        @SuppressWarnings("unchecked")
        Map<String, Object> other = (Map<String, Object>) rows.get(1);
        // The second term follows the same rule: its creation user is "" and its creation date key
        // is absent.
        assertEquals("", other.get("creationUser"));
        assertFalse(other.containsKey("creationDate"));
        // A null list of terms gives an empty list of rows rather than an exception.
        assertTrue(new TerminologyAdminViewServiceImpl().transformPage(null, "1").isEmpty());
    }
}
