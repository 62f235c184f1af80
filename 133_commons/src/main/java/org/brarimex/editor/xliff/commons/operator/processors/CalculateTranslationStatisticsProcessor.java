/*
 * Tallies segment and word totals for one document and freezes them into a TranslationStatistics
 * snapshot. documentStarted zeroes six counters. segmentStarted adds each segment to them, using
 * the statistics service's translated, reviewed and signed-off checks. documentFinished builds the
 * snapshot that getDocumentStatistics returns. Segments add to word totals only when they carry a
 * stored word count, and nothing here recounts words or writes to the segment.
 */
package org.brarimex.editor.xliff.commons.operator.processors;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsService;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsServiceProvider;
import org.brarimex.editor.xliff.commons.operator.AbstractBilingmentElementsProcessor;
import org.brarimex.foundation3.xliff.model.XliffSegment;

/**
 * This processor is designed to calculate the basic translation statistics on
 * the file.
 */
public class CalculateTranslationStatisticsProcessor extends AbstractBilingmentElementsProcessor {

    protected static final String RECHECK_TOTAL_SEGMENTS_COUNT_WARNING = "Mismatch in total segments count.";

    protected static final String RECHECK_TRANSLATED_SEGMENTS_COUNT_WARNING = "Mismatch in translated segments count.";

    protected static final String RECHECK_WORDCOUNT_WARNING = "Mismatch in word count.";

    /**
     * Holds the snapshot from the last documentFinished. It is null until the first one runs, and
     * each later document replaces it rather than merging into it.
     */
    private TranslationStatistics _documentStatistics;

    private int _reviewedWordsCount;

    private int _signedOffWordsCount;

    private int _totalSegmentsCount;

    private int _totalWordsCount;

    private int _translatedSegmentsCount;

    private int _translatedWordsCount;

    private final TranslationStatisticsServiceProvider _translationStatisticsProvider;

    /**
     * The provider is kept, and segmentStarted asks it for a statistics service on every segment.
     */
    public CalculateTranslationStatisticsProcessor(
            TranslationStatisticsServiceProvider translationStatisticsProvider) {
        _translationStatisticsProvider = translationStatisticsProvider;
    }

    @Override
    public void documentFinished(Bilingment document) {

        // Reads the counters as they stand at this moment, so segments reported after this call
        // and before the next documentStarted are not part of the snapshot.
        _documentStatistics = new TranslationStatistics.TranslationStatisticsBuilder().totalWordsCount(getTotalWordsCount())
                .translatedWordsCount(getTranslatedWordsCount()).reviewedWordsCount(getReviewedWordsCount())
                .signedOffWordsCount(getSignedOffWordsCount()).totalSegmentsCount(getTotalSegmentsCount())
                .translatedSegmentsCount(getTranslatedSegmentsCount()).build();
    }

    @Override
    public void documentStarted(Bilingment subdocument) {
        // Zeroing here makes each document's snapshot start from nothing instead of carrying the
        // previous document's totals.
        setTranslatedWordsCount(0);
        setReviewedWordsCount(0);
        setSignedOffWordsCount(0);
        setTotalWordsCount(0);
        setTotalSegmentsCount(0);
        setTranslatedSegmentsCount(0);
    }

    public TranslationStatistics getDocumentStatistics() {
        return _documentStatistics;
    }

    @Override
    public boolean hiddenSegmentsSupported() {
        return false;
    }

    private int getReviewedWordsCount() {
        return _reviewedWordsCount;
    }

    private int getSignedOffWordsCount() {
        return _signedOffWordsCount;
    }

    private int getTotalSegmentsCount() {
        return _totalSegmentsCount;
    }

    private int getTotalWordsCount() {
        return _totalWordsCount;
    }

    private int getTranslatedSegmentsCount() {
        return _translatedSegmentsCount;
    }

    private int getTranslatedWordsCount() {
        return _translatedWordsCount;
    }

    private TranslationStatisticsServiceProvider getTranslationStatisticsProvider() {
        return _translationStatisticsProvider;
    }

    private void setReviewedWordsCount(int reviewedWordsCount) {
        _reviewedWordsCount = reviewedWordsCount;
    }

    private void setSignedOffWordsCount(int signedOffWordsCount) {
        _signedOffWordsCount = signedOffWordsCount;
    }

    private void setTotalSegmentsCount(int totalSegmentsCount) {
        _totalSegmentsCount = totalSegmentsCount;
    }

    private void setTotalWordsCount(int totalWordsCount) {
        _totalWordsCount = totalWordsCount;
    }

    private void setTranslatedSegmentsCount(int translatedSegmentsCount) {
        _translatedSegmentsCount = translatedSegmentsCount;
    }

    private void setTranslatedWordsCount(int translatedWordsCount) {
        _translatedWordsCount = translatedWordsCount;
    }

    @Override
    protected void segmentStarted(XliffSegment segment, int documentOrdinal) {
        TranslationStatisticsService translationStatisticsService = getTranslationStatisticsProvider()
                .getTranslationStatisticsService();
        boolean segmentTranslated = translationStatisticsService.isSegmentTranslated(segment);

        // Segment counts rise for every segment, even one with no stored word count.
        _totalSegmentsCount++;
        if (segmentTranslated) {
            _translatedSegmentsCount++;
        }

        // Word totals use only the stored count. Example: a segment holding 12 words that is
        // translated and signed off but not reviewed adds 12 to total, translated and signed-off
        // words, while reviewed words stay put. Without a stored count, the reviewed and
        // signed-off checks are not asked at all.
        if (segment.wordCountExist()) {
            int currentSegmentWordCount = segment.getWordCount();
            _totalWordsCount += currentSegmentWordCount;
            if (segmentTranslated) {
                _translatedWordsCount += currentSegmentWordCount;
            }

            // Review and sign-off are checked on their own, not nested under translation, so a
            // reviewed segment adds its words here whether or not it counted as translated.
            boolean segmentReviewed = translationStatisticsService.isSegmentReviewed(segment);
            if (segmentReviewed) {
                _reviewedWordsCount += currentSegmentWordCount;
            }

            boolean segmentSignedOff = translationStatisticsService.isSegmentSignedOff(segment);
            if (segmentSignedOff) {
                _signedOffWordsCount += currentSegmentWordCount;
            }
        }
    }
}
