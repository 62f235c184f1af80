/*
 * Numbers paragraphs in the order paragraphStarted is called and writes that number into a
 * "paragraphMark" temp attribute on each visited segment, so all segments of one paragraph share a
 * mark. The count never resets, so it runs on across every subdocument the instance sees.
 */
package org.brarimex.editor.xliff.operator.processors;

import org.brarimex.editor.xliff.commons.operator.AbstractBilingmentElementsProcessor;
import org.brarimex.editor.xliff.commons.operator.XliffProcessorResult;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public class ParagraphMarkProcessor extends AbstractBilingmentElementsProcessor {

    /**
     * Incremented for every paragraph, even one with no segments. The first paragraph therefore
     * gets mark "1", and empty paragraphs still use up a number.
     */
    private int _paragraphCounter;

    /**
     * Not set in the constructor; Java's default of false holds until the first paragraphStarted.
     */
    private boolean _paragraphUpdateNeeded;

    public ParagraphMarkProcessor() {
        _paragraphCounter = 0;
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
        _paragraphCounter++;
        setParagraphUpdateNeeded(false);
    }

    private boolean isParagraphUpdateNeeded() {
        return _paragraphUpdateNeeded;
    }

    private void setParagraphUpdateNeeded(boolean paragraphUpdateNeeded) {
        _paragraphUpdateNeeded = paragraphUpdateNeeded;
    }

    @Override
    protected void segmentStarted(XliffSegment segment, int documentOrdinal) {
        // Reads the counter as set by the latest paragraphStarted, so this relies on that call
        // having run for the enclosing paragraph.
        segment.setTempAttribute("paragraphMark", Integer.toString(_paragraphCounter));
        setParagraphUpdateNeeded(true);
    }
}
