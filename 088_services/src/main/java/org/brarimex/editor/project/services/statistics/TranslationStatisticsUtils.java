/*
 * Turns the word counts of a TranslationStatistics into whole-number percentages of total words
 * for translated, reviewed and signed-off words, and returns the three together as a
 * TranslationWordsStatistics.
 */
package org.brarimex.editor.project.services.statistics;

public class TranslationStatisticsUtils {

    public static class TranslationWordsStatistics {

	private final int _reviewedPercentage;

	private final int _signedOffPercentage;

	private final int _translatedPercentage;

	private TranslationWordsStatistics(int translatedPercentage,
		int reviewedPercentage, int signedOffPercentage) {
	    _translatedPercentage = translatedPercentage;
	    _reviewedPercentage = reviewedPercentage;
	    _signedOffPercentage = signedOffPercentage;
	}

	public int getReviewedPercentage() {
	    return _reviewedPercentage;
	}

	public int getSignedOffPercentage() {
	    return _signedOffPercentage;
	}

	public int getTranslatedPercentage() {
	    return _translatedPercentage;
	}
    }

    /**
     * Throws so that no instance can be made, even through reflection. The class offers only
     * static methods.
     */
    private TranslationStatisticsUtils() {
	throw new IllegalStateException("Utility class");
    }

    /**
     * Integer division truncates instead of rounding: 2 of 3 words gives 200 / 3 = 66, not 67. A
     * zero total returns 0 rather than dividing by zero. The product processedWordsCount * 100
     * wraps past Integer.MAX_VALUE once the count exceeds about 21.4 million.
     */
    public static int calculateRoundedPercentagePerWords(int totalWordsCount,
	    int processedWordsCount) {
	return (totalWordsCount == 0) ? 0 : (processedWordsCount * 100)
		/ totalWordsCount;
    }

    /**
     * The local names say count but hold percentages. All three share one total, so a total of 0
     * yields 0, 0 and 0.
     */
    public static TranslationWordsStatistics calculateRoundedPercentagePerWords(
	    TranslationStatistics translationStatistics) {
	int totalWordsCount = translationStatistics.getTotalWordsCount();

	int translatedWordsCount = calculateRoundedPercentagePerWords(
		totalWordsCount,
		translationStatistics.getTranslatedWordsCount());

	int reviewedWordsCount = calculateRoundedPercentagePerWords(
		totalWordsCount,
		translationStatistics.getReviewedWordsCount());

	int signedOffWordsCount = calculateRoundedPercentagePerWords(
		totalWordsCount, translationStatistics.getSignedOffWordsCount());

	return new TranslationWordsStatistics(translatedWordsCount,
		reviewedWordsCount, signedOffWordsCount);
    }
}
