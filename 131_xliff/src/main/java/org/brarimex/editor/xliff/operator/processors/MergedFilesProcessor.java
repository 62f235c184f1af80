/*
 * Tags every visited segment with a "fileId" temp attribute holding the zero-based position of its
 * subdocument among those started so far, and flags each paragraph whose segments were tagged. The
 * counter only grows, so one instance must receive subdocumentStarted for each subdocument, in
 * order, before that subdocument's segments arrive.
 */
package org.brarimex.editor.xliff.operator.processors;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.xliff.commons.operator.AbstractBilingmentElementsProcessor;
import org.brarimex.editor.xliff.commons.operator.XliffProcessorResult;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;

/**
 * A processor which stamps every segment with the zero-based index of the
 * subdocument it belongs to. Implementation is stateful with respect to the
 * current number of subdocuments scanned.
 *
 */
public class MergedFilesProcessor extends AbstractBilingmentElementsProcessor {

    private boolean _paragraphUpdateNeeded;

    /**
     * Count of subdocumentStarted calls so far. After the third call it is 3, so segments seen
     * from then on get fileId "2".
     */
    private int _subdocumentCounter;

    public MergedFilesProcessor() {
        setParagraphUpdateNeeded(false);
        _subdocumentCounter = 0;
    }

    @Override
    public boolean hiddenSegmentsSupported() {
        return false;
    }

    @Override
    public XliffProcessorResult paragraphFinished(XliffParagraph paragraph) {
        // First argument is true when at least one segment of this paragraph received a fileId.
        return new XliffProcessorResult(isParagraphUpdateNeeded(), false);
    }

    @Override
    public void paragraphStarted(XliffParagraph paragraph, int ordinalOfSubdocument) {
        setParagraphUpdateNeeded(false);
    }

    @Override
    public void subdocumentStarted(Bilingment subdocument) {
        // Never reset, so numbering continues across every subdocument this instance sees.
        _subdocumentCounter++;
    }

    private int getSubdocumentCounter() {
        return _subdocumentCounter;
    }

    private boolean isParagraphUpdateNeeded() {
        return _paragraphUpdateNeeded;
    }

    private void setParagraphUpdateNeeded(boolean paragraphUpdateNeeded) {
        _paragraphUpdateNeeded = paragraphUpdateNeeded;
    }

    @Override
    protected void segmentStarted(XliffSegment segment, int documentOrdinal) {
        // Subtracts one to turn the count into a zero-based index: the first subdocument, counted
        // as 1, yields "0".
        segment.setTempAttribute("fileId", Integer.toString(getSubdocumentCounter() - 1));
        setParagraphUpdateNeeded(true);
    }
}
