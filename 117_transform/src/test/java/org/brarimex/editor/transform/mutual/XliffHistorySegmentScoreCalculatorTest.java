/*
 * Pins the label the history score calculator gives a segment from its score, its target state
 * qualifier and a flag. Fuzzy matches show the number with a percent sign, and in-context matches
 * show 100+%. MT suggestions show MT unless the flag is set. Aligned and null qualifiers show
 * nothing.
 */
package org.brarimex.editor.transform.mutual;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;
import org.junit.jupiter.api.Test;

class XliffHistorySegmentScoreCalculatorTest {

    private final XliffHistorySegmentScoreCalculator _calculator = new XliffHistorySegmentScoreCalculator();

    @Test
    void scoreTextFollowsTheMatchKind() {
        assertEquals("85%", _calculator.calculateSegmentScore(85, XliffTargetStateQualifierEnum.FUZZY_MATCH, false));
        // An exact match scored 0 gets a dash, not "0%".
        assertEquals("-", _calculator.calculateSegmentScore(0, XliffTargetStateQualifierEnum.EXACT_MATCH, false));
        assertEquals("100+%", _calculator.calculateSegmentScore(100, XliffTargetStateQualifierEnum.IN_CONTEXT_MATCH, false));
        assertEquals("MT", _calculator.calculateSegmentScore(70, XliffTargetStateQualifierEnum.MT_SUGGESTION, false));
        assertEquals("-", _calculator.calculateSegmentScore(70, XliffTargetStateQualifierEnum.MT_SUGGESTION, true));
        assertEquals("", _calculator.calculateSegmentScore(0, XliffTargetStateQualifierEnum.ALIGNED, false));
        // A client-provided target shows the bare number, with no percent sign.
        assertEquals("0", _calculator.calculateSegmentScore(0, XliffTargetStateQualifierEnum.CLIENT_PROVIDED, false));
        assertEquals("", _calculator.calculateSegmentScore(90, null, false));
    }
}
