/*
 * Fills in word counts that segments lack and sums each subdocument's words, writing the totals to
 * the subdocument when it finishes. subdocumentStarted zeroes two sums, segmentStarted adds every
 * segment including hidden ones, and subdocumentFinished passes both sums to updateTotalWordCount.
 * A paragraph is flagged for update only when one of its segments got a newly computed count.
 */
package org.brarimex.editor.xliff.commons.operator.processors;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.xliff.commons.operator.AbstractBilingmentElementsProcessor;
import org.brarimex.editor.xliff.commons.operator.XliffProcessorResult;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.wordcounter.WordCountInfoBean;
import org.brarimex.tm3.wordcounter.WordCounter;

/**
 * This processor checks word counts of XLIFF segments and, if they are
 * missing, calculates and sets them. It also sums the total and hidden word
 * counts of each subdocument.
 */
public class WordCountUpdaterProcessor extends AbstractBilingmentElementsProcessor {

    private int _subdocumentTotalHiddenWordCount = 0;

    private int _subdocumentTotalWordCount = 0;

    /**
     * True once any segment in the current paragraph has received a computed count; reset at each
     * paragraph start.
     */
    private boolean _updateParagraph = false;

    private WordCounter _wordCounter;

    public WordCountUpdaterProcessor(WordCounter wordCounter) {
        _wordCounter = wordCounter;
    }

    @Override
    public boolean hiddenSegmentsSupported() {
        // Returns true, and segmentStarted itself separates hidden segments through isHidden().
        return true;
    }

    @Override
    public XliffProcessorResult paragraphFinished(XliffParagraph paragraph) {
        return new XliffProcessorResult(isUpdateParagraph(), false);
    }

    @Override
    public void paragraphStarted(XliffParagraph paragraph, int ordinalOfSubdocument) {
        setUpdateParagraph(false);
    }

    @Override
    public void subdocumentFinished(Bilingment document) {
        // The hidden sum is part of the total, not separate from it: a subdocument with 30 visible
        // and 5 hidden words passes 35 and 5.
        document.updateTotalWordCount(getSubdocumentTotalWordCount(), getSubdocumentTotalHiddenWordCount());
    }

    @Override
    public void subdocumentStarted(Bilingment subdocument) {
        setSubdocumentTotalWordCount(0);
        setSubdocumentTotalHiddenWordCount(0);
    }

    private int getSubdocumentTotalHiddenWordCount() {
        return _subdocumentTotalHiddenWordCount;
    }

    private int getSubdocumentTotalWordCount() {
        return _subdocumentTotalWordCount;
    }

    private WordCounter getWordCounter() {
        return _wordCounter;
    }

    private boolean isUpdateParagraph() {
        return _updateParagraph;
    }

    private void setSubdocumentTotalHiddenWordCount(int subdocumentTotalHiddenWordCount) {
        _subdocumentTotalHiddenWordCount = subdocumentTotalHiddenWordCount;
    }

    private void setSubdocumentTotalWordCount(int subdocumentTotalWordCount) {
        _subdocumentTotalWordCount = subdocumentTotalWordCount;
    }

    private void setUpdateParagraph(boolean updateParagraph) {
        _updateParagraph = updateParagraph;
    }

    @Override
    protected void segmentStarted(XliffSegment segment, int documentOrdinal) {
        int wordCount;

        // A stored count is used as is, without recounting. Only a missing count is computed,
        // saved on the segment and made to flag the paragraph.
        if (segment.wordCountExist()) {
            wordCount = segment.getWordCount();
        } else {
            WordCountInfoBean countInfo = getWordCounter().count(segment);
            wordCount = countInfo.getWordCount();
            segment.setWordCount(wordCount);
            setUpdateParagraph(true);
        }

        // Hidden words are added here and again to the total below.
        if (segment.isHidden()) {
            _subdocumentTotalHiddenWordCount += wordCount;
        }

        _subdocumentTotalWordCount += wordCount;
    }
}
