/*
 * Covers three parts of blacklist administration: how a search type and keyword become a
 * concordance query, how a page of terms becomes table rows, and how the connector registry keeps
 * its data apart by user context. The services are created directly, without activation. Only the
 * registry test installs a context, through enter, and leave clears it after every test.
 */
package org.brarimex.editor.blacklistadmin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.blacklistadmin.services.BlacklistAdminSearchType;
import org.brarimex.editor.blacklistadmin.services.BlacklistData;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.TemporaryContext;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.blacklist.BlacklistConcordanceQuery;
import org.brarimex.tm3.api.blacklist.BlacklistTerm;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The blacklist administration screen: its search filter, its table rows and the per-user registry
 * of open blacklists.
 */
class BlacklistAdminRulesTest {

    @AfterEach
    void leave() {
        ContextHolder.clearContext();
    }

    /**
     * Installs a fresh user context together with a temporary context; the registry test calls
     * this once per user, so the second call replaces the first user's context.
     */
    private static void enter(String id) {
        UserContext context = new UserContext(id);
        context.setTemporaryContext(new TemporaryContext());
        ContextHolder.setContext(context);
    }

    @Test
    void theSearchFilterLooksInTheChosenColumnsOnlyWhenAKeywordIsGiven() {
        BlacklistAdminServiceImpl service = new BlacklistAdminServiceImpl();

        // TARGET fills only the text keywords, SUGGESTION only the suggestion keywords, and
        // SUGGESTION_AND_TARGET fills both with the same keyword.
        BlacklistConcordanceQuery target = service.createSearchFilter(BlacklistAdminSearchType.TARGET, "knopf");
        assertEquals("knopf", target.getTextKeywords());
        assertNull(target.getSuggestionKeywords());

        BlacklistConcordanceQuery suggestion = service.createSearchFilter(BlacklistAdminSearchType.SUGGESTION, "taste");
        assertNull(suggestion.getTextKeywords());
        assertEquals("taste", suggestion.getSuggestionKeywords());

        BlacklistConcordanceQuery both = service.createSearchFilter(BlacklistAdminSearchType.SUGGESTION_AND_TARGET, "x");
        assertEquals("x", both.getTextKeywords());
        assertEquals("x", both.getSuggestionKeywords());

        // An empty keyword leaves both fields null, so the query filters on neither column.
        BlacklistConcordanceQuery none = service.createSearchFilter(BlacklistAdminSearchType.TARGET, "");
        assertNull(none.getTextKeywords());
        assertNull(none.getSuggestionKeywords());
    }

    @Test
    @SuppressWarnings("unchecked")
    void tableRowsShowTheFirstSuggestionOrNothing() {
        Locale german = Locale.makeLocale("de-DE");
        // Each term becomes one map row; the second argument, 1, is passed through as given.
        List<Object> rows = new BlacklistAdminViewServiceImpl().transformPage(Arrays.asList(
                new BlacklistTerm("Knopf", new String[] { "Schaltfläche", "Taste" }, german),
                new BlacklistTerm("Fenster", new String[0], german)), "1");

        assertEquals(2, rows.size());
        Map<String, Object> first = (Map<String, Object>) rows.get(0);
        assertEquals("Knopf", first.get("target"));
        // Only the first suggestion is shown. A term with no suggestions gets an empty string
        // rather than null, and a null page gives an empty list.
        assertEquals("Schaltfläche", first.get("suggestion"));
        assertEquals("", ((Map<String, Object>) rows.get(1)).get("suggestion"));
        assertTrue(new BlacklistAdminViewServiceImpl().transformPage(null, "1").isEmpty());
    }

    @Test
    void eachUserContextKeepsItsOwnOpenBlacklists() {
        BlacklistConnectorRegistryServiceImpl registry = new BlacklistConnectorRegistryServiceImpl();
        enter("one");
        // Stored under key c1 while user one is current.
        registry.addBlacklistConnectorData("c1", new BlacklistData(null, "bl1", null, Locale.makeLocale("de-DE"), null));
        assertEquals("bl1", registry.getBlacklistData("c1").getBlacklistId());

        enter("two");
        // After the switch to user two the registry is empty and c1 is unknown, so the data
        // follows the context, not the registry object.
        assertTrue(registry.isEmpty());
        assertNull(registry.getBlacklistData("c1"));
    }
}
