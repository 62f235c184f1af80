/*
 * Tests the autosuggestions built from TM and MT matches and from the source text. TM matches come
 * from writing a small XLIFF file and reading its segments back. Projects are dynamic proxies that
 * answer only the calls the suggester makes for languages and layout. Suggestions are compared by
 * type and sorted text, so set order does not matter.
 */
package org.brarimex.editor.autosuggest.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.brarimex.editor.autosuggest.services.AutoSuggestionType;
import org.brarimex.editor.autosuggest.services.SuggestionData;
import org.brarimex.editor.preferences.services.items.EditorLayoutConfigurationItem;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.XliffTmSegment;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Autosuggestions offered while typing a target: TM and MT matches each under their own type,
 * words and numbers of the source, numbers in the target language's format.
 */
class AutoSuggestImplTest {

    /**
     * JUnit creates a fresh temporary directory per test and removes it afterwards; the TM file is
     * written there.
     */
    @TempDir
    Path _dir;

    private final AutoSuggestImpl _autoSuggest = new AutoSuggestImpl();

    /**
     * Builds TM segments from a one-file XLIFF 1.2 document with source en-US and target de-DE, in
     * argument order; an empty string gives a trans-unit with an empty target.
     */
    private List<XliffTmSegment> matches(String... targets) throws Exception {
        StringBuilder units = new StringBuilder();
        for (int i = 0; i < targets.length; i++) {
            // IDs start at 1 and sources run s0, s1, and so on, so every trans-unit is distinct;
            // targets are inserted unescaped, so they must not contain markup characters.
            units.append("<trans-unit id=\"").append(i + 1).append("\"><source>s").append(i)
                    .append("</source><target>").append(targets[i]).append("</target></trans-unit>");
        }
        File file = _dir.resolve("tm.txlf").toFile();
        Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<xliff version=\"1.2\" xmlns=\"urn:oasis:names:tc:xliff:document:1.2\">"
                + "<file original=\"tm.txt\" source-language=\"en-US\" target-language=\"de-DE\" datatype=\"plaintext\"><body>"
                + units + "</body></file></xliff>").getBytes(StandardCharsets.UTF_8));
        XliffDocument document = new XliffDocument(file);
        List<XliffTmSegment> result = new ArrayList<>();
        // Paragraph positions start at 1, matching trans-unit order, and every segment of a
        // paragraph becomes one TM segment.
        for (int i = 1; i <= targets.length; i++) {
            for (XliffSegment segment : document.getParagraphByPosition(i).getSegmentsIterator()) {
                result.add(new XliffTmSegment(segment));
            }
        }
        return result;
    }

    /**
     * Keeps the suggestions of one type and sorts their texts, giving a stable list to compare
     * against.
     */
    private static List<String> texts(Set<SuggestionData> suggestions, AutoSuggestionType type) {
        return suggestions.stream().filter(s -> s.getSuggestionType() == type).map(SuggestionData::getSuggestedText)
                .sorted().collect(Collectors.toList());
    }

    @Test
    void tmAndMtMatchesAreSuggestedUnderTheirOwnTypesAndEmptyTargetsAreSkipped() throws Exception {
        // Index 0 stays a primary TM match, index 1 is marked secondary, index 2 is marked MT, and
        // index 3 has an empty target.
        List<XliffTmSegment> matches = matches("Hallo Welt", "Guten Tag", "Maschine", "");
        matches.get(1).setSecondary(true);
        matches.get(2).setMt(true);

        // The TM set holds one suggestion each for the primary and the secondary match; the MT
        // match and the empty target give none, hence size 2.
        Set<SuggestionData> tm = _autoSuggest.getTmSuggestions(matches);
        assertEquals(Arrays.asList("Hallo Welt"), texts(tm, AutoSuggestionType.PRIMARY_TM));
        assertEquals(Arrays.asList("Guten Tag"), texts(tm, AutoSuggestionType.SECONDARY_TM));
        assertEquals(2, tm.size());

        // From the same list, only the match marked MT is suggested.
        Set<SuggestionData> mt = _autoSuggest.getMtSuggestions(matches);
        assertEquals(Arrays.asList("Maschine"), texts(mt, AutoSuggestionType.MACHINE_TRANSLATION));
        assertEquals(1, mt.size());
    }

    @Test
    void sourceWordsAndNumbersAreSuggestedWithNumbersInTheTargetFormat() {
        // Every call on the ML project returns a new default layout configuration.
        MlProject mlProject = (MlProject) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { MlProject.class }, (proxy, method, args) -> new EditorLayoutConfigurationItem());
        BlProject blProject = (BlProject) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { BlProject.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getSourceLanguage":
                        return Locale.makeLocale("en-US");
                    case "getTargetLanguage":
                        return Locale.makeLocale("de-DE");
                    default:
                        return mlProject;
                    }
                });

        // The source holds the English-formatted number 1,234.50 among ordinary words.
        List<String> suggested = _autoSuggest.getSourceAutoSuggestions("Order 1,234.50 units from Berlin today", blProject)
                .stream().map(SuggestionData::getSuggestedText).collect(Collectors.toList());

        // The number is offered both in the German target format and as it is written in the
        // source.
        assertTrue(suggested.contains("1.234,50"), suggested.toString());
        assertTrue(suggested.contains("1,234.50"), suggested.toString());
        assertTrue(suggested.contains("Berlin"), suggested.toString());
        assertTrue(suggested.contains("Order"), suggested.toString());
    }

    @Test
    void largeNumbersAfterAFourDigitNumberKeepTheirGrouping() {
        EditorLayoutConfigurationItem layout = new EditorLayoutConfigurationItem();
        // This test runs with custom localized separators switched on, in the layout that every ML
        // project call returns.
        layout.setCustomLocalizedSeparators(true);
        MlProject mlProject = (MlProject) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { MlProject.class }, (proxy, method, args) -> layout);
        BlProject blProject = (BlProject) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { BlProject.class }, (proxy, method, args) -> method.getName().equals("getMlProject")
                        ? mlProject : Locale.makeLocale(method.getName().equals("getSourceLanguage") ? "en-US" : "de-DE"));

        // The four-digit 1234 comes before 1234567, and the larger number is expected back as
        // 1,234,567 with its groups of three.
        List<String> suggested = texts(_autoSuggest.getSourceAutoSuggestions("Pay 1234 and 1234567 now", blProject),
                AutoSuggestionType.SOURCE);

        assertTrue(suggested.contains("1,234,567"), suggested.toString());
    }

    @Test
    void aWordFoundEarlierInsideALongerWordGivesNoFragments() {
        // Berlin first appears inside dasBerlinZentrum; only the standalone word is offered, once,
        // with no fragment of the longer word.
        assertEquals(Arrays.asList("Berlin"),
                texts(SimplePatterns.getSuggestions("dasBerlinZentrum liegt in Berlin"), AutoSuggestionType.SOURCE));
    }
}
