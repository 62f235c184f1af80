/*
 * Tests the locale matching rules of ProjectLocalesChecker: a locale with no country matches any
 * country of the same language, two different countries never match, and a lookup in a supported
 * list prefers an exact locale to an earlier loose one.
 */
package org.brarimex.editor.project.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.brarimex.editor.commons.utils.LocalePair;
import org.brarimex.foundation.locale.Locale;
import org.junit.jupiter.api.Test;

class ProjectLocalesCheckerTest {

    private final ProjectLocalesChecker _checker = new ProjectLocalesChecker();

    @Test
    void emptyCountryIsWildcardButDifferentCountriesDoNotMatch() {
        assertTrue(_checker.singlePairLocalesMatchCheck(Locale.get("de-DE"), Locale.get("de")));
        assertTrue(_checker.singlePairLocalesMatchCheck(Locale.get("de"), Locale.get("de-AT")));
        assertFalse(_checker.singlePairLocalesMatchCheck(Locale.get("de-DE"), Locale.get("de-AT")));
        assertFalse(_checker.singlePairLocalesMatchCheck(Locale.get("de"), Locale.get("fr")));
        // A null locale simply does not match; no exception is expected.
        assertFalse(_checker.singlePairLocalesMatchCheck(null, Locale.get("de")));
    }

    @Test
    void exactLocaleWinsOverEarlierLooseMatch() {
        List<Locale> supported = Arrays.asList(Locale.get("en-US"), Locale.get("en-GB"), Locale.get("fr"));

        assertEquals(Locale.get("en-GB"), _checker.findMatchingLocaleInSupportedLocales(supported, Locale.get("en-GB")));
        // Plain en has no exact entry, so the first loose match, en-US, is returned; de matches
        // nothing and gives null.
        assertEquals(Locale.get("en-US"), _checker.findMatchingLocaleInSupportedLocales(supported, Locale.get("en")));
        assertNull(_checker.findMatchingLocaleInSupportedLocales(supported, Locale.get("de")));
        // fr-CA counts as contained because the supported fr has no country.
        assertTrue(_checker.isLocaleContaintedInSupportedLocales(supported, Locale.get("fr-CA")));
    }

    @Test
    void localePairMatchesOnlyWhenSourceAndTargetBothMatch() {
        LocalePair enDe = new LocalePair(Locale.get("en-US"), Locale.get("de-DE"));
        LocalePair enFr = new LocalePair(Locale.get("en-US"), Locale.get("fr-FR"));
        List<LocalePair> supported = Arrays.asList(enFr, enDe);

        // en with de finds enDe even though enFr comes first; en-US with de-AT fails because de-DE
        // and de-AT differ in country, although the sources match exactly.
        assertEquals(enDe, _checker.findMatchingLocalePairInSupportedLocalePairs(supported,
                new LocalePair(Locale.get("en"), Locale.get("de"))));
        assertNull(_checker.findMatchingLocalePairInSupportedLocalePairs(supported,
                new LocalePair(Locale.get("en-US"), Locale.get("de-AT"))));
    }
}
