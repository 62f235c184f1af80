/*
 * Recounts every segment's words with a WordCounter, writes the new count back when it differs
 * from the stored one, and keeps translation statistics at two levels at once. Whole-document
 * counters are zeroed in documentStarted and subdocument counters in subdocumentStarted, and
 * segmentStarted adds to both sets. documentFinished and subdocumentFinished each store a
 * TranslationStatistics snapshot in one shared map keyed by the Bilingment passed in.
 * Per-paragraph flags, cleared in paragraphStarted, record whether any segment's word count was
 * rewritten and are handed back through paragraphFinished.
 */
package org.brarimex.editor.xliff.commons.operator.processors;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsService;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsServiceProvider;
import org.brarimex.editor.xliff.commons.operator.AbstractBilingmentElementsProcessor;
import org.brarimex.editor.xliff.commons.operator.XliffProcessorResult;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.wordcounter.WordCountInfoBean;
import org.brarimex.tm3.wordcounter.WordCounter;

/**
 * This processor is designed for recalculating segment level statistics and recalculate
 * document: translation, review, sign-off and total statistics.
 */
public class RecalculateTranslationStatisticsProcessor extends AbstractBilingmentElementsProcessor {

    protected static final String RECHECK_TOTAL_SEGMENTS_COUNT_WARNING = "Mismatch in total segments count.";

    protected static final String RECHECK_TRANSLATED_SEGMENTS_COUNT_WARNING = "Mismatch in translated segments count.";

    protected static final String RECHECK_WORDCOUNT_WARNING = "Mismatch in word count.";

    /**
     * Set when a segment's word count is rewritten. It is cleared at each paragraph start, so it
     * describes only the current paragraph.
     */
    private boolean _documentChanged;

    /**
     * One result map serves both levels. If a document and a subdocument are the same Bilingment
     * instance they share one key, and the later put wins.
     */
    private final Map<Bilingment, TranslationStatistics> _documentStatistics;

    /**
     * Whether the current paragraph needs writing back, raised for the same reason as
     * _documentChanged.
     */
    private boolean _paragraphUpdateNeeded;

    private int _reviewedWordsCount = 0;

    private int _signedOffWordsCount = 0;

    /**
     * The subdocument counters mirror the document-wide ones below, but subdocumentStarted resets
     * them instead of documentStarted.
     */
    private int _subdocumentReviewedWordsCount = 0;

    private int _subdocumentSignedOffWordsCount = 0;

    private int _subdocumentTotalSegmentsCount = 0;

    private int _subdocumentTotalWordsCount = 0;

    private int _subdocumentTranslatedSegmentsCount = 0;

    private int _subdocumentTranslatedWordsCount = 0;

    private int _totalSegmentsCount = 0;

    private int _totalWordsCount = 0;

    private int _translatedSegmentsCount = 0;

    private int _translatedWordsCount = 0;

    private final TranslationStatisticsServiceProvider _translationStatisticsProvider;

    /**
     * Recounts each segment from its content in segmentStarted, and its result replaces the stored
     * word count whenever the two differ.
     */
    private final WordCounter _wordCounter;

    public RecalculateTranslationStatisticsProcessor(
            TranslationStatisticsServiceProvider translationStatisticsProvider, WordCounter wordCounter) {
        // Created once, and nothing in this class clears it, so entries from every document this
        // instance processes stay in it.
        _documentStatistics = new HashMap<>();
        _wordCounter = wordCounter;
        _translationStatisticsProvider = translationStatisticsProvider;
    }

    @Override
    public void documentFinished(Bilingment document) {
        // Built from the document-wide counters, which include the segments of every subdocument
        // seen since documentStarted.
        TranslationStatistics translationStatistics = new TranslationStatistics.TranslationStatisticsBuilder()
                .totalWordsCount(getTotalWordsCount()).translatedWordsCount(getTranslatedWordsCount())
                .reviewedWordsCount(getReviewedWordsCount()).signedOffWordsCount(getSignedOffWordsCount())
                .totalSegmentsCount(getTotalSegmentsCount()).translatedSegmentsCount(getTranslatedSegmentsCount())
                .build();

        // The entry is keyed by the document object, so processing the same Bilingment again
        // replaces its earlier statistics.
        getDocumentStatistics().put(document, translationStatistics);
    }

    @Override
    public void documentStarted(Bilingment document) {
        // Only the document-wide counters are reset here; the subdocument counters rely on
        // subdocumentStarted.
        setTranslatedWordsCount(0);
        setReviewedWordsCount(0);
        setSignedOffWordsCount(0);
        setTotalWordsCount(0);
        setTotalSegmentsCount(0);
        setTranslatedSegmentsCount(0);
    }

    /**
     * Returns the live map, not a copy, so callers see entries added later and can change it.
     */
    public Map<Bilingment, TranslationStatistics> getDocumentStatistics() {
        return _documentStatistics;
    }

    @Override
    public boolean hiddenSegmentsSupported() {
        return false;
    }

    @Override
    public XliffProcessorResult paragraphFinished(XliffParagraph paragraph) {
        // Both values come from the segmentStarted calls since the last paragraphStarted. Both are
        // true exactly when at least one of those segments had its word count rewritten.
        return new XliffProcessorResult(isParagraphUpdateNeeded(), isDocumentChanged());
    }

    @Override
    public void paragraphStarted(XliffParagraph paragraph, int ordinalOfSubdocument) {
        // Both flags restart as false, so one paragraph's correction does not force a write-back
        // of the next.
        setParagraphUpdateNeeded(false);
        setDocumentChanged(false);
    }

    @Override
    public void subdocumentFinished(Bilingment document) {
        TranslationStatistics translationStatistics = new TranslationStatistics.TranslationStatisticsBuilder()
                .totalWordsCount(getSubdocumentTotalWordsCount())
                .translatedWordsCount(getSubdocumentTranslatedWordsCount())
                .reviewedWordsCount(getSubdocumentReviewedWordsCount())
                .signedOffWordsCount(getSubdocumentSignedOffWordsCount())
                .totalSegmentsCount(getSubdocumentTotalSegmentsCount())
                .translatedSegmentsCount(getSubdocumentTranslatedSegmentsCount()).build();

        // Uses the same map as documentFinished, so subdocument and document statistics sit side
        // by side, told apart only by their keys.
        getDocumentStatistics().put(document, translationStatistics);
    }

    @Override
    public void subdocumentStarted(Bilingment subdocument) {
        setSubdocumentTotalWordsCount(0);
        setSubdocumentTranslatedWordsCount(0);
        setSubdocumentReviewedWordsCount(0);
        setSubdocumentSignedOffWordsCount(0);
        setSubdocumentTotalSegmentsCount(0);
        setSubdocumentTranslatedSegmentsCount(0);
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

    private int getSubdocumentTotalSegmentsCount() {
        return _subdocumentTotalSegmentsCount;
    }

    private int getSubdocumentTotalWordsCount() {
        return _subdocumentTotalWordsCount;
    }

    private int getSubdocumentTranslatedSegmentsCount() {
        return _subdocumentTranslatedSegmentsCount;
    }

    private int getSubdocumentTranslatedWordsCount() {
        return _subdocumentTranslatedWordsCount;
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

    private WordCounter getWordCounter() {
        return _wordCounter;
    }

    private boolean isDocumentChanged() {
        return _documentChanged;
    }

    private boolean isParagraphUpdateNeeded() {
        return _paragraphUpdateNeeded;
    }

    private void setDocumentChanged(boolean documentChanged) {
        _documentChanged = documentChanged;
    }

    private void setParagraphUpdateNeeded(boolean paragraphUpdateNeeded) {
        _paragraphUpdateNeeded = paragraphUpdateNeeded;
    }

    private void setReviewedWordsCount(int reviewedWordsCount) {
        _reviewedWordsCount = reviewedWordsCount;
    }

    private void setSignedOffWordsCount(int signedOffWordsCount) {
        _signedOffWordsCount = signedOffWordsCount;
    }

    private void setSubdocumentReviewedWordsCount(int subdocumentReviewedWordsCount) {
        _subdocumentReviewedWordsCount = subdocumentReviewedWordsCount;
    }

    private void setSubdocumentSignedOffWordsCount(int subdocumentSignedOffWordsCount) {
        _subdocumentSignedOffWordsCount = subdocumentSignedOffWordsCount;
    }

    private void setSubdocumentTotalSegmentsCount(int subdocumentTotalSegmentsCount) {
        _subdocumentTotalSegmentsCount = subdocumentTotalSegmentsCount;
    }

    private void setSubdocumentTotalWordsCount(int subdocumentTotalWordsCount) {
        _subdocumentTotalWordsCount = subdocumentTotalWordsCount;
    }

    private void setSubdocumentTranslatedSegmentsCount(int subdocumentTranslatedSegmentsCount) {
        _subdocumentTranslatedSegmentsCount = subdocumentTranslatedSegmentsCount;
    }

    private void setSubdocumentTranslatedWordsCount(int subdocumentTranslatedWordsCount) {
        _subdocumentTranslatedWordsCount = subdocumentTranslatedWordsCount;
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
        // The stored count is read only to compare it with the recount below; every statistic uses
        // the recalculated value.
        int currentSegmentWordCount = segment.getWordCount();
        WordCountInfoBean countInfo = getWordCounter().count(segment);
        int recalculatedWordCount = countInfo.getWordCount();

        // Every segment counts toward the totals at both levels, whatever its state.
        _totalWordsCount += recalculatedWordCount;
        _totalSegmentsCount++;

        _subdocumentTotalWordsCount += recalculatedWordCount;
        _subdocumentTotalSegmentsCount++;

        // The service is fetched from the provider for each segment and then asked three separate
        // questions about it.
        TranslationStatisticsService translationStatisticsService = getTranslationStatisticsProvider()
                .getTranslationStatisticsService();
        boolean segmentTranslated = translationStatisticsService.isSegmentTranslated(segment);

        if (segmentTranslated) {
            _translatedWordsCount += recalculatedWordCount;
            _subdocumentTranslatedWordsCount += recalculatedWordCount;

            _translatedSegmentsCount++;
            _subdocumentTranslatedSegmentsCount++;
        }

        // Review and sign-off are tested independently of translation, so one segment's words can
        // be added to the translated, reviewed and signed-off totals all at once.
        boolean segmentReviewed = translationStatisticsService.isSegmentReviewed(segment);
        if (segmentReviewed) {
            _reviewedWordsCount += recalculatedWordCount;
            _subdocumentReviewedWordsCount += recalculatedWordCount;
        }

        boolean segmentSignedOff = translationStatisticsService.isSegmentSignedOff(segment);
        if (segmentSignedOff) {
            _signedOffWordsCount += recalculatedWordCount;
            _subdocumentSignedOffWordsCount += recalculatedWordCount;
        }

        // Example: a stored 10 and a recount of 11 add 11 to every total, set the segment to 11
        // and raise both flags. When stored and recount agree, the segment is left untouched and
        // the flags keep whatever earlier segments in the paragraph set.
        if (currentSegmentWordCount != recalculatedWordCount) {
            segment.setWordCount(recalculatedWordCount);
            setParagraphUpdateNeeded(true);
            setDocumentChanged(true);
        }
    }
}
