/*
 * Tallies translation statistics for the segments this processor visits, keeping two parallel sets
 * of counters: one for the whole document and one for the current subdocument. segmentStarted adds
 * to both sets. When a segment has a stored word count, that count is combined with the statistics
 * service's translated, reviewed and signed-off checks. Otherwise the service recalculates the
 * segment's statistics using the configured word counting, tokenization and countable tokens.
 * subdocumentFinished and documentFinished each build a TranslationStatistics from their counters
 * and store it in a shared map keyed by Bilingment. Subdocument counters are zeroed in
 * subdocumentStarted and document counters in documentFinished, so those calls must bracket the
 * segments each result should cover.
 */
package org.brarimex.editor.xliff.operator.processors;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsService;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsServiceProvider;
import org.brarimex.editor.xliff.commons.operator.AbstractBilingmentElementsProcessor;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.configuration.segmenter.WordCountConfiguration;
import org.brarimex.tm3.api.configuration.tokenization.TokenizationConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecalculateSegmentsProcessor extends AbstractBilingmentElementsProcessor {

    private static final Logger LOG = LoggerFactory.getLogger(RecalculateSegmentsProcessor.class);

    /**
     * Logged by documentFinished when the document's stored count differs from the tally made
     * here.
     */
    protected static final String RECHECK_TOTAL_SEGMENTS_WARNING = "Mismatch in total segment count.";

    protected static final String RECHECK_TRANSLATED_SEGMENTS_WARNING = "Mismatch in translated segment count.";

    /**
     * Results keyed by the Bilingment passed to subdocumentFinished or documentFinished. As a
     * HashMap, a second put for the same Bilingment replaces the earlier statistics.
     * getDocumentStatistics hands out this live map itself.
     */
    private final Map<Bilingment, TranslationStatistics> _documentStatistics;

    /**
     * Document-level tallies cover every segment since construction or the last documentFinished,
     * including segments that were also counted for a subdocument.
     */
    private int _reviewedWordsCount;

    private int _signedOffWordsCount;

    /**
     * Subdocument-level tallies restart at each subdocumentStarted; each segment adds the same
     * amounts here as to the matching document-level counter.
     */
    private int _subdocumentReviewedWordsCount;

    private int _subdocumentSignedOffWordsCount;

    private int _subdocumentTotalSegmentCount;

    private int _subdocumentTotalWordsCount;

    private int _subdocumentTranslatedSegmentCount;

    private int _subdocumentTranslatedWordsCount;

    private int _totalSegmentCount;

    private int _totalWordsCount;

    private int _translatedSegmentCount;

    private int _translatedWordsCount;

    private final TranslationStatisticsServiceProvider _translationStatisticsServiceProvider;

    private final WordCountConfiguration _wordCountConfiguration;

    private final TokenizationConfiguration _tokenizationConfiguration;

    /**
     * Only passed through to the statistics service when a segment has no stored word count.
     */
    private final List<String> _countableTokens;

    public RecalculateSegmentsProcessor(TranslationStatisticsServiceProvider translationStatisticsServiceProvider,
            WordCountConfiguration wordCountConfiguration, TokenizationConfiguration tokenizationConfiguration,
            List<String> countableTokens) {
        super();

        _translationStatisticsServiceProvider = translationStatisticsServiceProvider;

        _translatedSegmentCount = 0;
        _totalSegmentCount = 0;
        _subdocumentTranslatedSegmentCount = 0;
        _subdocumentTotalSegmentCount = 0;
        _subdocumentTotalWordsCount = 0;
        _subdocumentTranslatedWordsCount = 0;
        _subdocumentReviewedWordsCount = 0;
        _subdocumentSignedOffWordsCount = 0;
        _totalWordsCount = 0;
        _translatedWordsCount = 0;
        _reviewedWordsCount = 0;
        _signedOffWordsCount = 0;
        _documentStatistics = new HashMap<>();
        _wordCountConfiguration = wordCountConfiguration;
        _tokenizationConfiguration = tokenizationConfiguration;
        _countableTokens = countableTokens;
    }

    @Override
    public void documentFinished(Bilingment document) {
        // Compares the document's own segment counts with those tallied here. A mismatch is only
        // logged; the document is left unchanged and the statistics below use the tallied values
        // either way.
        if (document.getTotalSegmentCount() != getTotalSegmentCount()) {
            LOG.warn(RECHECK_TOTAL_SEGMENTS_WARNING);
        }

        if (document.getTranslatedSegmentCount() != getTranslatedSegmentCount()) {
            LOG.warn(RECHECK_TRANSLATED_SEGMENTS_WARNING);
        }

        // Snapshot of the document-level counters, taken before they are reset below.
        TranslationStatistics translationStatistics = new TranslationStatistics.TranslationStatisticsBuilder()
                .totalWordsCount(getTotalWordsCount()).translatedWordsCount(getTranslatedWordsCount())
                .reviewedWordsCount(getReviewedWordsCount()).signedOffWordsCount(getSignedOffWordsCount())
                .totalSegmentsCount(getTotalSegmentCount()).translatedSegmentsCount(getTranslatedSegmentCount())
                .build();
        getDocumentStatistics().put(document, translationStatistics);

        // Zeroing after the snapshot starts the next document from nothing; without it, the next
        // document's statistics would include this one's counts. Subdocument counters are left for
        // subdocumentStarted to clear.
        setTranslatedWordsCount(0);
        setReviewedWordsCount(0);
        setSignedOffWordsCount(0);
        setTotalWordsCount(0);
        setTotalSegmentCount(0);
        setTranslatedSegmentCount(0);
    }

    public Map<Bilingment, TranslationStatistics> getDocumentStatistics() {
        return _documentStatistics;
    }

    @Override
    public boolean hiddenSegmentsSupported() {
        return false;
    }

    @Override
    public void subdocumentFinished(Bilingment document) {
        // Snapshot of the subdocument counters. They are not cleared here but at the next
        // subdocumentStarted, so a second subdocumentFinished without a new start would store the
        // same totals again.
        TranslationStatistics translationStatistics = new TranslationStatistics.TranslationStatisticsBuilder()
                .totalWordsCount(getSubdocumentTotalWordsCount())
                .translatedWordsCount(getSubdocumentTranslatedWordsCount())
                .reviewedWordsCount(getSubdocumentReviewedWordsCount())
                .signedOffWordsCount(getSubdocumentSignedOffWordsCount())
                .totalSegmentsCount(getSubdocumentTotalSegmentCount())
                .translatedSegmentsCount(getSubdocumentTranslatedSegmentCount()).build();
        // Stored in the same map as whole-document results, under the subdocument's own Bilingment
        // key.
        getDocumentStatistics().put(document, translationStatistics);
    }

    @Override
    public void subdocumentStarted(Bilingment subdocument) {
        // Must run before the subdocument's segments arrive, otherwise the previous subdocument's
        // totals would be carried into this one.
        setSubdocumentTotalSegmentCount(0);
        setSubdocumentTranslatedSegCount(0);
        setSubdocumentTotalWordsCount(0);
        setSubdocumentTranslatedWordsCount(0);
        setSubdocumentReivewedWordsCount(0);
        setSubdocumentSignedOffWordsCount(0);
    }

    private int getReviewedWordsCount() {
        return _reviewedWordsCount;
    }

    private int getSignedOffWordsCount() {
        return _signedOffWordsCount;
    }

    private int getSubdocumentReviewedWordsCount() {
        return _subdocumentReviewedWordsCount;
    }

    private int getSubdocumentSignedOffWordsCount() {
        return _subdocumentSignedOffWordsCount;
    }

    private int getSubdocumentTotalSegmentCount() {
        return _subdocumentTotalSegmentCount;
    }

    private int getSubdocumentTotalWordsCount() {
        return _subdocumentTotalWordsCount;
    }

    private int getSubdocumentTranslatedSegmentCount() {
        return _subdocumentTranslatedSegmentCount;
    }

    private int getSubdocumentTranslatedWordsCount() {
        return _subdocumentTranslatedWordsCount;
    }

    private int getTotalSegmentCount() {
        return _totalSegmentCount;
    }

    private int getTotalWordsCount() {
        return _totalWordsCount;
    }

    private int getTranslatedSegmentCount() {
        return _translatedSegmentCount;
    }

    private int getTranslatedWordsCount() {
        return _translatedWordsCount;
    }

    private TranslationStatisticsServiceProvider getTranslationStatisticsServiceProvider() {
        return _translationStatisticsServiceProvider;
    }

    private WordCountConfiguration getWordCountConfiguration() {
        return _wordCountConfiguration;
    }

    private void setReviewedWordsCount(int reviewedWordsCount) {
        _reviewedWordsCount = reviewedWordsCount;
    }

    private void setSignedOffWordsCount(int signedOffWordsCount) {
        _signedOffWordsCount = signedOffWordsCount;
    }

    private void setSubdocumentReivewedWordsCount(int subdocumentReviewedWordsCount) {
        _subdocumentReviewedWordsCount = subdocumentReviewedWordsCount;
    }

    private void setSubdocumentSignedOffWordsCount(int subdocumentSignedOffWordsCount) {
        _subdocumentSignedOffWordsCount = subdocumentSignedOffWordsCount;
    }

    private void setSubdocumentTotalSegmentCount(int subdocumentTotalSegmentCount) {
        _subdocumentTotalSegmentCount = subdocumentTotalSegmentCount;
    }

    private void setSubdocumentTotalWordsCount(int subdocumentTotalWordsCount) {
        _subdocumentTotalWordsCount = subdocumentTotalWordsCount;
    }

    private void setSubdocumentTranslatedSegCount(int subdocumentTranslatedSegCount) {
        _subdocumentTranslatedSegmentCount = subdocumentTranslatedSegCount;
    }

    private void setSubdocumentTranslatedWordsCount(int subdocumentTranslatedWordsCount) {
        _subdocumentTranslatedWordsCount = subdocumentTranslatedWordsCount;
    }

    private void setTotalSegmentCount(int totalSegmentCount) {
        _totalSegmentCount = totalSegmentCount;
    }

    private void setTotalWordsCount(int totalWordsCount) {
        _totalWordsCount = totalWordsCount;
    }

    private void setTranslatedSegmentCount(int translatedSegmentCount) {
        _translatedSegmentCount = translatedSegmentCount;
    }

    private void setTranslatedWordsCount(int translatedWordsCount) {
        _translatedWordsCount = translatedWordsCount;
    }

    @Override
    protected void segmentStarted(XliffSegment segment, int documentOrdinal) {
        // The service is fetched from the provider on every segment rather than held in a field.
        TranslationStatisticsService translationStatisticsService = getTranslationStatisticsServiceProvider()
                .getTranslationStatisticsService();
        // Read for every segment but only used in the stored-word-count branch.
        int segmentWordCount = segment.getWordCount();

        // Every segment adds one to the segment totals, whichever branch follows.
        _totalSegmentCount++;
        _subdocumentTotalSegmentCount++;

        // Example: a stored count of 12 words on a segment that is translated and reviewed but not
        // signed off adds 12 to the total, translated and reviewed words, adds 0 to the signed-off
        // words, and adds 1 to the translated segment count.
        if (segment.wordCountExist()) {
            _totalWordsCount += segmentWordCount;
            _subdocumentTotalWordsCount += segmentWordCount;

            // A translated segment adds both one segment and its words.
            boolean segmentTranslated = translationStatisticsService.isSegmentTranslated(segment);

            if (segmentTranslated) {
                _translatedSegmentCount++;
                _subdocumentTranslatedSegmentCount++;
                _translatedWordsCount += segmentWordCount;
                _subdocumentTranslatedWordsCount += segmentWordCount;
            }

            // Reviewed and signed-off are checked independently of translated and of each other,
            // so one segment can add its words to all three tallies; neither check changes a
            // segment count.
            boolean segmentReviewed = translationStatisticsService.isSegmentReviewed(segment);

            if (segmentReviewed) {
                _reviewedWordsCount += segmentWordCount;
                _subdocumentReviewedWordsCount += segmentWordCount;
            }

            boolean segmentSignedOff = translationStatisticsService.isSegmentSignedOff(segment);

            if (segmentSignedOff) {
                _signedOffWordsCount += segmentWordCount;
                _subdocumentSignedOffWordsCount += segmentWordCount;
            }
        } else {
            // No stored word count: compute the segment's statistics from its content
            TranslationStatistics segmentTranslationStatistics = translationStatisticsService
                    .recalculateSegmentTranslationStatistics(segment, getWordCountConfiguration(),
                            getTokenizationConfiguration(), getCountableTokens());
            // The statistics service decides whether the segment counts as translated.
            if (translationStatisticsService.isSegmentTranslated(segment)) {
                _translatedSegmentCount++;
                _subdocumentTranslatedSegmentCount++;
            }
            _totalWordsCount += segmentTranslationStatistics.getTotalWordsCount();
            _subdocumentTotalWordsCount += segmentTranslationStatistics.getTotalWordsCount();
            _translatedWordsCount += segmentTranslationStatistics.getTranslatedWordsCount();
            _subdocumentTranslatedWordsCount += segmentTranslationStatistics.getTranslatedWordsCount();
            _reviewedWordsCount += segmentTranslationStatistics.getReviewedWordsCount();
            _subdocumentReviewedWordsCount += segmentTranslationStatistics.getReviewedWordsCount();
            _signedOffWordsCount += segmentTranslationStatistics.getSignedOffWordsCount();
            _subdocumentSignedOffWordsCount += segmentTranslationStatistics.getSignedOffWordsCount();
        }
    }

    /**
     * Passed with the word-count configuration and countable tokens into recalculation for
     * segments without a stored word count.
     */
    public TokenizationConfiguration getTokenizationConfiguration() {
        return _tokenizationConfiguration;
    }

    public List<String> getCountableTokens() {
        return _countableTokens;
    }
}
