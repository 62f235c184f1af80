/*
 * Tests equality and ordering of suggestion data. A hash set keeps one entry for two glossary
 * suggestions with the same text and term, but a separate entry for the same pair as a TM
 * suggestion. A tree set puts a number suggestion whose locale matches the target locale before
 * one whose locale does not, and both before a plain suggestion.
 */
package org.brarimex.editor.autosuggest.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.brarimex.foundation.locale.Locale;
import org.junit.jupiter.api.Test;

/**
 * Suggestions collapse into one entry per text, type and display, and number suggestions in the
 * target locale's form come first.
 */
class SuggestionDataTest {

    @Test
    void duplicatesCollapseAndGlossaryShowsTheTypedTerm() {
        SuggestionData glossary = new SuggestionData("Auto", "car", AutoSuggestionType.GLOSSARY);
        Set<SuggestionData> suggestions = new HashSet<>(Arrays.asList(glossary,
                new SuggestionData("Auto", "car", AutoSuggestionType.GLOSSARY),
                new SuggestionData("Auto", "car", AutoSuggestionType.PRIMARY_TM)));

        // The two glossary suggestions are equal, and the TM one differs only by type, so two
        // entries remain.
        assertEquals(2, suggestions.size());
        // A glossary suggestion displays its second constructor argument, an arrow, then its
        // first.
        assertEquals("car->Auto", glossary.getDisplayText());
        assertTrue(CurrencySymbols.isValid('\u20AC'));
        assertFalse(CurrencySymbols.isValid('a'));
    }

    @Test
    void numberSuggestionsInTheTargetLocaleSortFirst() {
        // A German-formatted source number whose locale differs from the English target locale.
        SuggestionData source = SuggestionData.getSuggesionDataForNumberSuggestions("1,5", "1,5",
                AutoSuggestionType.SOURCE, Locale.GERMAN, 0, Locale.ENGLISH);
        SuggestionData target = SuggestionData.getSuggesionDataForNumberSuggestions("1.5", "1,5",
                AutoSuggestionType.SOURCE, Locale.ENGLISH, 0, Locale.ENGLISH);
        SuggestionData plain = new SuggestionData("15", "15", AutoSuggestionType.SOURCE);

        List<SuggestionData> sorted = List.copyOf(new TreeSet<>(Arrays.asList(plain, source, target)));

        // The target-locale number sorts before the source-locale one, and the plain suggestion
        // comes last.
        assertEquals(Arrays.asList(target, source, plain), sorted);
    }
}
