package org.brarimex.editor.xliff.actions.translate;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import org.brarimex.tm3.api.XliffTmSegment;
import org.junit.jupiter.api.Test;

/**
 * Where "translate until fuzzy" and "translate until no match" stop: isFinalEnd ends the run on the
 * segment, isProcessDone answers "keep going".
 */
class TranslateUntilStopRulesTest {

    private static final List<XliffTmSegment> NO_RESULTS = Collections.emptyList();

    /**
     * A one-element list with a null entry; these rules only look at whether results exist.
     */
    private static final List<XliffTmSegment> SOME_RESULTS = Collections.singletonList(null);

    @Test
    void untilFuzzyStopsAtTheFirstEmptyTargetNoExactMatchFilled() {
        // The null collaborators are never touched, because only the stop rules are called.
        TranslateUntilFuzzyProcessor processor = new TranslateUntilFuzzyProcessor(null, null);

        // an empty target that a 100% match filled: go on
        assertFalse(processor.isFinalEnd(SOME_RESULTS, true, true, false));
        assertTrue(processor.isProcessDone(SOME_RESULTS, true, true));
        // an empty target left empty (only fuzzy matches): stop there
        assertTrue(processor.isFinalEnd(SOME_RESULTS, true, false, false));
        assertFalse(processor.isProcessDone(SOME_RESULTS, true, false));
        // a target already filled never stops the run
        assertFalse(processor.isFinalEnd(NO_RESULTS, false, false, false));
        assertTrue(processor.isProcessDone(NO_RESULTS, false, false));
        // copying the source on no match always ends it
        assertTrue(processor.isFinalEnd(NO_RESULTS, true, true, true));
    }

    @Test
    void untilNoMatchGoesOnThroughFuzzyMatchesAndStopsWhereNothingMatched() {
        TranslateUntilNoMatchProcessor processor = new TranslateUntilNoMatchProcessor(null, null);

        // an empty target filled from a match: go on
        assertFalse(processor.isFinalEnd(SOME_RESULTS, true, true, false));
        assertTrue(processor.isProcessDone(SOME_RESULTS, true, true));
        // an empty target without any result: stop there
        assertTrue(processor.isFinalEnd(NO_RESULTS, true, false, false));
        assertFalse(processor.isProcessDone(NO_RESULTS, true, false));
        // A null result list counts the same as an empty one.
        assertFalse(processor.isProcessDone(null, true, false));
        // results that changed nothing still let the process go on
        assertTrue(processor.isProcessDone(SOME_RESULTS, true, false));
        // filled targets never end the run
        assertFalse(processor.isFinalEnd(NO_RESULTS, false, false, false));
        // Copying the source on no match ends the run even here.
        assertTrue(processor.isFinalEnd(NO_RESULTS, true, true, true));
    }
}
