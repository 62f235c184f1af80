/*
 * Static helpers that turn an integer match score into display text, each with its own rule for
 * zero and negative values. The constructor throws, so the class cannot be instantiated.
 */
package org.brarimex.editor.transform.mutual;

public class SegmentScoreProvider {

    private SegmentScoreProvider() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Zero shows "-", a negative value shows an empty string, and a positive value gets a percent
     * sign: 85 gives "85%".
     */
    protected static String getStringBasedOnScoreValue(int scoreValue) {
        String score;
        if (scoreValue == 0) {
            score = "-";
        } else if (scoreValue < 0) {
            score = "";
        } else {
            score = String.valueOf(scoreValue) + "%";
        }
        return score;
    }

    protected static String provideAlignedScore(int scoreValue) {
        String score;
        if (scoreValue > 0) {
            score = String.valueOf(scoreValue);
        } else {
            score = "";
        }
        return score;
    }

    /**
     * Unlike the aligned score, zero is kept here: 0 gives "0".
     */
    protected static String provideClientProvidedScore(int scoreValue) {
        String score;
        if (scoreValue < 0) {
            score = "";
        } else {
            score = String.valueOf(scoreValue);
        }
        return score;
    }

    /**
     * Only 100 with inContextMatchUI set shows "100+%". Anything else falls back to the percent
     * rule, so 100 without it gives "100%".
     */
    protected static String provideContextMatchScore(int scoreValue, boolean inContextMatchUI) {
        String score;
        if (scoreValue == 100 && inContextMatchUI) {
            score = "100+%";
        } else {
            score = getStringBasedOnScoreValue(scoreValue);
        }
        return score;
    }
}
