/*
 * Counts segments per document and per subdocument, tracking hidden ones separately, and writes
 * the counts back into the Bilingment. segmentStarted treats a segment as translated when
 * SegmentUtils reports a non-empty target. It counts every segment, hidden or not, in the overall
 * totals, and also adds hidden segments to the hidden totals. subdocumentFinished always writes
 * the subdocument counts into the subdocument. documentFinished writes the document counts only
 * when they differ from what the document already holds, and then zeroes the document counters for
 * the next document.
 */
package org.brarimex.editor.xliff.operator.processors;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.xliff.commons.operator.AbstractBilingmentElementsProcessor;
import org.brarimex.editor.xliff.utils.SegmentUtils;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SegmentCountUpdaterProcessor extends AbstractBilingmentElementsProcessor {

    private static final Logger LOG = LoggerFactory.getLogger(SegmentCountUpdaterProcessor.class);

    protected static final String RECHECK_TOTAL_SEGMENTS_WARNING = "Mismatch in total segment count.";

    protected static final String RECHECK_TRANSLATED_SEGMENTS_WARNING = "Mismatch in translated segment count.";

    /**
     * Hidden counters are subsets of the matching totals, since hidden segments are counted in
     * both.
     */
    private int _hiddenTotalSegmentCount;

    private int _hiddenTranslatedSegmentCount;

    private int _subdocumentHiddenTotalSegmentCount;

    private int _subdocumentHiddenTranslatedSegmentCount;

    private int _subdocumentTotalSegmentCount;

    private int _subdocumentTranslatedSegmentCount;

    private int _totalSegmentCount;

    private int _translatedSegmentCount = 0;

    public SegmentCountUpdaterProcessor() {
        _totalSegmentCount = 0;
        _subdocumentTranslatedSegmentCount = 0;
        _subdocumentTotalSegmentCount = 0;
        _subdocumentHiddenTotalSegmentCount = 0;
        _subdocumentHiddenTranslatedSegmentCount = 0;
        _hiddenTotalSegmentCount = 0;
        _hiddenTranslatedSegmentCount = 0;
    }

    @Override
    public void documentFinished(Bilingment document) {
        // A difference in either the overall or the hidden total triggers the update, and both
        // tallied values are written together.
        if (document.getTotalSegmentCount() != getTotalSegmentCount()
                || document.getTotalHiddenSegmentCount() != getHiddenTotalSegmentCount()) {
            LOG.warn(RECHECK_TOTAL_SEGMENTS_WARNING);
            document.updateTotalSegmentCount(getTotalSegmentCount(), getHiddenTotalSegmentCount());
        }

        // Translated counts are checked and written independently of the totals above, so either
        // update can happen without the other.
        if (document.getTranslatedSegmentCount() != getTranslatedSegmentCount()
                || document.getTranslatedHiddenSegmentCount() != getHiddenTranslatedSegmentCount()) {
            LOG.warn(RECHECK_TRANSLATED_SEGMENTS_WARNING);
            document.updateTotalTranslatedSegmentCount(getTranslatedSegmentCount(), getHiddenTranslatedSegmentCount());
        }

        // Reset after the comparison so the next document starts from zero; subdocument counters
        // are cleared only by subdocumentStarted.
        setTotalSegmentCount(0);
        setTranslatedSegmentCount(0);
        setHiddenTotalSegmentCount(0);
        setHiddenTranslatedSegmentCount(0);
    }

    @Override
    public boolean hiddenSegmentsSupported() {
        return true;
    }

    @Override
    public void subdocumentFinished(Bilingment document) {
        // Written unconditionally, unlike documentFinished. The counts come from segments seen
        // since the last subdocumentStarted.
        document.updateTotalSegmentCount(getSubdocumentTotalSegmentCount(), getSubdocumentHiddenTotalSegmentCount());
        document.updateTotalTranslatedSegmentCount(getSubdocumentTranslatedSegmentCount(),
                getSubdocumentHiddenTranslatedSegmentCount());
    }

    @Override
    public void subdocumentStarted(Bilingment subdocument) {
        setSubdocumentTotalSegmentCount(0);
        setSubdocumentTranslatedSegCount(0);
        setSubdocumentHiddenTotalSegmentCount(0);
        setSubdocumentHiddenTranslatedSegmentCount(0);
    }

    private int getHiddenTotalSegmentCount() {
        return _hiddenTotalSegmentCount;
    }

    private int getHiddenTranslatedSegmentCount() {
        return _hiddenTranslatedSegmentCount;
    }

    private int getSubdocumentHiddenTotalSegmentCount() {
        return _subdocumentHiddenTotalSegmentCount;
    }

    private int getSubdocumentHiddenTranslatedSegmentCount() {
        return _subdocumentHiddenTranslatedSegmentCount;
    }

    private int getSubdocumentTotalSegmentCount() {
        return _subdocumentTotalSegmentCount;
    }

    private int getSubdocumentTranslatedSegmentCount() {
        return _subdocumentTranslatedSegmentCount;
    }

    private int getTotalSegmentCount() {
        return _totalSegmentCount;
    }

    private int getTranslatedSegmentCount() {
        return _translatedSegmentCount;
    }

    private void setHiddenTotalSegmentCount(int hiddenTotalSegmentCount) {
        _hiddenTotalSegmentCount = hiddenTotalSegmentCount;
    }

    private void setHiddenTranslatedSegmentCount(int hiddenTranslatedSegmentCount) {
        _hiddenTranslatedSegmentCount = hiddenTranslatedSegmentCount;
    }

    private void setSubdocumentHiddenTotalSegmentCount(int subdocumentHiddenTotalSegmentCount) {
        _subdocumentHiddenTotalSegmentCount = subdocumentHiddenTotalSegmentCount;
    }

    private void setSubdocumentHiddenTranslatedSegmentCount(int subdocumentHiddenTranslatedSegmentCount) {
        _subdocumentHiddenTranslatedSegmentCount = subdocumentHiddenTranslatedSegmentCount;
    }

    private void setSubdocumentTotalSegmentCount(int subdocumentTotalSegmentCount) {
        _subdocumentTotalSegmentCount = subdocumentTotalSegmentCount;
    }

    private void setSubdocumentTranslatedSegCount(int subdocumentTranslatedSegCount) {
        _subdocumentTranslatedSegmentCount = subdocumentTranslatedSegCount;
    }

    private void setTotalSegmentCount(int totalSegmentCount) {
        _totalSegmentCount = totalSegmentCount;
    }

    private void setTranslatedSegmentCount(int translatedSegmentCount) {
        _translatedSegmentCount = translatedSegmentCount;
    }

    @Override
    protected void segmentStarted(XliffSegment segment, int documentOrdinal) {
        // Example: one hidden segment with a target, one visible segment with a target and one
        // visible segment with an empty target give total 3, hidden total 1, translated 2 and
        // hidden translated 1.
        if (segment.isHidden()) {
            _hiddenTotalSegmentCount++;
            _subdocumentHiddenTotalSegmentCount++;

            if (!SegmentUtils.isTargetEmpty(segment)) {
                _hiddenTranslatedSegmentCount++;
                _subdocumentHiddenTranslatedSegmentCount++;
            }
        }

        // Runs for every segment, so hidden segments are included in the overall totals as well.
        _totalSegmentCount++;
        _subdocumentTotalSegmentCount++;

        if (!SegmentUtils.isTargetEmpty(segment)) {
            _translatedSegmentCount++;
            _subdocumentTranslatedSegmentCount++;
        }
    }
}
