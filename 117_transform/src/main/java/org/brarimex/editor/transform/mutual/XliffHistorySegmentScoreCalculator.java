/*
 * Turns a history entry's score value and state qualifier into a short score label. The result is
 * an empty string when the qualifier is null or falls to the default case. Numeric formatting is
 * handed to a SegmentScoreProvider method chosen by the qualifier.
 */
package org.brarimex.editor.transform.mutual;

import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;

public class XliffHistorySegmentScoreCalculator {

    public String calculateSegmentScore(int scoreValue, XliffTargetStateQualifierEnum stateQualifier,
            boolean hideMtScore) {
        String score = "";
        if (stateQualifier != null) {
            switch (stateQualifier) {
                case MT_SUGGESTION:
                    // hideMtScore affects only MT suggestions, where it shows a dash instead of
                    // MT.
                    if (hideMtScore) {
                        score = "-";
                    } else {
                        score = "MT";
                    }
                    break;
                case NO_MATCH:
                    score = "-";
                    break;
                case IN_CONTEXT_MATCH:
                    // The in-context flag is always true on this path.
                    boolean inContextMatch = true;
                    score = SegmentScoreProvider.provideContextMatchScore(scoreValue, inContextMatch);
                    break;
                case ALIGNED:
                    score = SegmentScoreProvider.provideAlignedScore(scoreValue);
                    break;
                case CLIENT_PROVIDED:
                    score = SegmentScoreProvider.provideClientProvidedScore(scoreValue);
                    break;
                // These three qualifiers share the same score-to-string formatting.
                case FUZZY_MATCH:
                case EXACT_MATCH:
                case GOLDEN_MATCH:
                    score = SegmentScoreProvider.getStringBasedOnScoreValue(scoreValue);
                    break;
                default:
                    score = "";
            }
        }
        return score;
    }
}
