/*
 * Runs the segment difference service over each segment, with the history option fixed at
 * construction, and tells the caller which paragraphs it altered. paragraphStarted clears a flag,
 * and segmentStarted ORs in whether the service reported a change for the segment.
 * paragraphFinished returns that flag as the paragraph-update value, with the second result value
 * always false.
 */
package org.brarimex.editor.xliff.commons.operator.processors;

import org.brarimex.editor.xliff.commons.operator.AbstractBilingmentElementsProcessor;
import org.brarimex.editor.xliff.commons.operator.XliffProcessorResult;
import org.brarimex.editor.xliff.services.segment.SegmentDifferenceServiceProvider;
import org.brarimex.editor.xliff.standalone.SegmentHistoryOption;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;

/**
 * This processor updates segment difference and creates segment history item if
 * it is necessary using segment histories preservation mode, which is given as
 * an argument in the constructor.
 */
public class SegmentDifferenceProcessor extends AbstractBilingmentElementsProcessor {

    private boolean _paragraphUpdateNeeded;

    private final SegmentDifferenceServiceProvider _segmentDifferenceProvider;

    /**
     * Passed unchanged to every process call; only the constructor sets it.
     */
    private SegmentHistoryOption _segmentHistoryOption;

    public SegmentDifferenceProcessor(SegmentDifferenceServiceProvider segmentDifferenceProvider,
            SegmentHistoryOption segmentHistoryOption) {
        setSegmentHistoryOption(segmentHistoryOption);
        _segmentDifferenceProvider = segmentDifferenceProvider;
    }

    @Override
    public boolean hiddenSegmentsSupported() {
        return false;
    }

    @Override
    public XliffProcessorResult paragraphFinished(XliffParagraph paragraph) {
        return new XliffProcessorResult(isParagraphUpdateNeeded(), false);
    }

    @Override
    public void paragraphStarted(XliffParagraph paragraph, int ordinalOfSubdocument) {
        setParagraphUpdateNeeded(false);
    }

    private SegmentDifferenceServiceProvider getSegmentDifferenceProvider() {
        return _segmentDifferenceProvider;
    }

    private SegmentHistoryOption getSegmentHistoryOption() {
        return _segmentHistoryOption;
    }

    private boolean isParagraphUpdateNeeded() {
        return _paragraphUpdateNeeded;
    }

    private void setParagraphUpdateNeeded(boolean neededParagraphUpdate) {
        _paragraphUpdateNeeded = neededParagraphUpdate;
    }

    private void setSegmentHistoryOption(SegmentHistoryOption segmentHistoryOption) {
        _segmentHistoryOption = segmentHistoryOption;
    }

    @Override
    protected void segmentStarted(XliffSegment segment, int documentOrdinal) {
        // The service is looked up through the provider for each segment, and its boolean result
        // is read as whether this segment changed.
        boolean segmentChanged = getSegmentDifferenceProvider().getSegmentDifferenceService()
                .process(segment, getSegmentHistoryOption());
        // The OR keeps the flag raised once set, so if three segments report false, true, false,
        // the paragraph still needs an update.
        setParagraphUpdateNeeded(isParagraphUpdateNeeded() || segmentChanged);
    }
}
