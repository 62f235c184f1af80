/*
 * Tests that word percentages are cut toward zero rather than rounded and that a total of zero
 * words gives 0.
 */
package org.brarimex.editor.project.services.statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.brarimex.editor.project.services.statistics.TranslationStatisticsUtils.TranslationWordsStatistics;
import org.junit.jupiter.api.Test;

class TranslationStatisticsUtilsTest {

    @Test
    void percentagesAreTruncatedAndZeroTotalGivesZero() {
        // The total comes first: 2 of 3 words is 66.67 percent, returned as 66.
        assertEquals(66, TranslationStatisticsUtils.calculateRoundedPercentagePerWords(3, 2));
        assertEquals(0, TranslationStatisticsUtils.calculateRoundedPercentagePerWords(0, 5));

        TranslationWordsStatistics words = TranslationStatisticsUtils.calculateRoundedPercentagePerWords(
                new TranslationStatistics.TranslationStatisticsBuilder().totalWordsCount(200)
                        .translatedWordsCount(199).reviewedWordsCount(50).signedOffWordsCount(1).build());
        // 199 of 200 gives 99, not 100, and 1 of 200, half a percent, gives 0.
        assertEquals(99, words.getTranslatedPercentage());
        assertEquals(25, words.getReviewedPercentage());
        assertEquals(0, words.getSignedOffPercentage());
    }
}
