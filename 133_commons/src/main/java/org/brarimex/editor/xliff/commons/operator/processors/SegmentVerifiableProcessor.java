/*
 * Updates a verifiable marker on each segment through XliffSegmentWrapper and reports which
 * paragraphs had any segment altered. The flag is cleared in paragraphStarted, ORed with each
 * segment's change result, and returned from paragraphFinished with the second result value false.
 */
package org.brarimex.editor.xliff.commons.operator.processors;

import org.brarimex.editor.xliff.commons.operator.AbstractBilingmentElementsProcessor;
import org.brarimex.editor.xliff.commons.operator.XliffProcessorResult;
import org.brarimex.editor.xliff.standalone.XliffSegmentWrapper;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;

/**
 * This processor is designed for checking whether segment is verifiable
 * and saving the information in XLIFF.
 */
public class SegmentVerifiableProcessor extends AbstractBilingmentElementsProcessor {

    private boolean _paragraphUpdateNeeded;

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

    private boolean isParagraphUpdateNeeded() {
        return _paragraphUpdateNeeded;
    }

    private void setParagraphUpdateNeeded(boolean neededParagraphUpdate) {
        _paragraphUpdateNeeded = neededParagraphUpdate;
    }

    @Override
    protected void segmentStarted(XliffSegment segment, int documentOrdinal) {
        // A new wrapper is made for each segment, and its boolean result is taken as whether the
        // segment changed. The OR below keeps an earlier true in the same paragraph.
        boolean segmentChanged = new XliffSegmentWrapper(segment).updateSegmentVerifiableTempAttr();
        setParagraphUpdateNeeded(isParagraphUpdateNeeded() || segmentChanged);
    }
}
