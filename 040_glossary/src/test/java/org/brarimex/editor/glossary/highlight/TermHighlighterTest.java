/*
 * Runs the term highlighter over short English source and German target sentences with hand-built
 * glossary hits. A compact text form of the resulting spans shows which hits are highlighted,
 * hidden or marked as lacking their translation. The last test checks that an empty source is
 * refused.
 */
package org.brarimex.editor.glossary.highlight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.brarimex.editor.glossary.services.GlossaryOptionsConfigurationItem;
import org.brarimex.editor.glossary.services.highlight.HighlightedHit;
import org.brarimex.editor.glossary.services.highlight.HighlightedTermType;
import org.brarimex.editor.glossary.services.highlight.HighlightingResult;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.differences.Range;
import org.brarimex.tm3.api.glossary.SegmentTermHit;
import org.brarimex.tm3.api.glossary.Term;
import org.junit.jupiter.api.Test;

/**
 * Term highlighting: which source and target spans a segment shows for its glossary hits.
 */
class TermHighlighterTest {

    private final TermHighlighter _highlighter = new TermHighlighter();

    /**
     * Builds a hit for one English to German term at the given source offset and length.
     */
    private static SegmentTermHit hit(int offset, int length, String source, String target) {
        Term term = new Term(source, Locale.ENGLISH, target, Locale.GERMAN);
        return new SegmentTermHit(null, new Range(offset, length), new Term[] { term });
    }

    /**
     * Renders each span as position/length TYPE followed by a semicolon, so a whole list compares
     * as one string, such as "4/7 EXACT;".
     */
    private static String describe(List<HighlightedHit> hits) {
        StringBuilder text = new StringBuilder();
        for (HighlightedHit h : hits) {
            text.append(h.getPosition()).append('/').append(h.getLength()).append(' ').append(h.getType().name())
                    .append(';');
        }
        return text.toString();
    }

    @Test
    void longerTranslatedTermHidesTheOverlappingShorterOne() {
        // In "the red car stops", "red car" starts at 4 with length 7 and "car" at 8 with length
        // 3, so the shorter hit lies inside the longer one.
        SegmentTermHit redCar = hit(4, 7, "red car", "rotes Auto");
        SegmentTermHit car = hit(8, 3, "car", "Wagen");

        HighlightingResult result = _highlighter.highlight("the red car stops", "ein rotes Auto hält",
                Arrays.asList(car, redCar), true, true, new GlossaryOptionsConfigurationItem());

        // The shorter hit is still listed in the source, but as NO_HIGHLIGHT, because the longer
        // term covering it wins.
        assertEquals("4/7 EXACT;8/3 NO_HIGHLIGHT;", describe(result.getSource()));
        // In "ein rotes Auto hält", "rotes Auto" starts at 4 and is 10 characters long; only this
        // translation gets a target span.
        assertEquals("4/10 EXACT;", describe(result.getTarget()));
        assertEquals(1, result.getTargetTerms().size());
        assertEquals(4, result.getTargetTerms().values().iterator().next().get(0).getPosition());
    }

    @Test
    void termWithoutItsTranslationInTheTargetIsMarkedAsNoMatch() {
        HighlightingResult result = _highlighter.highlight("the car", "das Auto",
                Collections.singletonList(hit(4, 3, "car", "Wagen")), true, false,
                new GlossaryOptionsConfigurationItem());

        // The source hit at 4/3 is kept but typed EXACT_NO_MATCH because "Wagen" does not occur in
        // "das Auto", and no target span is produced.
        assertEquals("4/3 " + HighlightedTermType.EXACT_NO_MATCH.name() + ";", describe(result.getSource()));
        assertTrue(result.getTarget().isEmpty());
    }

    @Test
    void emptySourceIsRefused() {
        // An empty source is rejected with IllegalArgumentException, even when there are no hits.
        assertThrows(IllegalArgumentException.class, () -> _highlighter.highlight("", "x",
                Collections.emptyList(), true, false, new GlossaryOptionsConfigurationItem()));
    }
}
