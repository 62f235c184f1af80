/*
 * Replays a segment refresh as a redo step. It remembers a document and a segment position; on
 * redo it re-reads the segment now stored at that position, writes the segment's content into the
 * document's plain index and runs it through segment preparation. It is queued through the
 * manager's addCommandToRedoStack and used up by a single redo. No segment text is captured, so
 * the redo works on whatever the document holds at that moment.
 */
package org.brarimex.editor.xliff.command.impl;

import org.brarimex.editor.index.services.PlainIndex;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.wui.services.WuiException;
import org.brarimex.editor.xliff.command.UCommand;
import org.brarimex.editor.xliff.command.UCommandContext;
import org.brarimex.editor.xliff.command.UCommandResult;
import org.brarimex.editor.xliff.command.UCommandType;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.filter.IndexContentCreator;
import org.brarimex.editor.xliff.mvc.DocumentSegmentPosition;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.operator.Autopropagator;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorConfig;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorException;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public class UCommandAdditionalRedo implements UCommand {

    private XliffDocumentHolder _documentHolder;

    private DocumentSegmentPosition _documentSegmentPosition;

    /**
     * The segment holder itself is not stored. Only a DocumentSegmentPosition built from it is
     * kept, and its document and index ordinals are used later.
     */
    public UCommandAdditionalRedo(XliffDocumentHolder documentHolder, DocumentSegmentHolder documentSegmentHolder) {
        this.setDocumentHolder(documentHolder);
        this.setDocumentSegmentPosition(new DocumentSegmentPosition(documentSegmentHolder));
    }

    @Override
    public UCommandType getCommandType() {
        return UCommandType.ADDITIONAL_REDO;
    }

    /**
     * Returns an empty result, and the manager fills in the stack levels afterwards. The index is
     * updated before preparation runs. SegmentPreparatorException and WuiException must be
     * unchecked, since redo declares neither, and they propagate to the caller.
     */
    public UCommandResult redo(UCommandContext uCommandContext) {
        UCommandResult result = new UCommandResult();

        XliffSegment newSegment = findSegment();

        DocumentSegmentPosition segmentPosition = getDocumentSegmentPosition();

        updateIndex(newSegment, segmentPosition);

        prepareSegment(uCommandContext, newSegment, segmentPosition);

        return result;
    }

    /*
     * Looks up the segment currently stored at the remembered document ordinal.
     */
    private XliffSegment findSegment() {
        return getDocumentHolder().getDocument().getSegment(getDocumentSegmentPosition().getDocumentOrdinal());
    }

    private XliffDocumentHolder getDocumentHolder() {
        return _documentHolder;
    }

    private DocumentSegmentPosition getDocumentSegmentPosition() {
        return _documentSegmentPosition;
    }

    /**
     * Builds a new DocumentSegmentHolder from the freshly read segment and the remembered
     * ordinals, and marks source, target and status as already changed. The temp attribute
     * additionalRedo = "true" is set before prepareSegment, so the mark is present while
     * preparation runs. Afterwards, UI states are created for the document's editor elements.
     */
    private void prepareSegment(UCommandContext uCommandContext, XliffSegment segment,
            DocumentSegmentPosition segmentPosition) throws SegmentPreparatorException, WuiException {
        SegmentPreparatorConfig segmentConfig = new SegmentPreparatorConfig();
        segmentConfig.setXliffHolder(getDocumentHolder());
        segmentConfig.setDocumentSegmentHolder(new DocumentSegmentHolder(segment,
                segmentPosition.getDocumentOrdinal(), segmentPosition.getIndexOrdinal(),
                getDocumentHolder().getFilename()));
        segmentConfig.setSegmentStatusAlreadyChanged(true);
        segmentConfig.setSegmentSourceAlreadyChanged(true);
        segmentConfig.setSegmentTargetAlreadyChanged(true);
        segment.setTempAttribute("additionalRedo", String.valueOf(true));

        uCommandContext.getSegmentPreparatorService().prepareSegment(segmentConfig);

        uCommandContext.createStates(uCommandContext.getWuiElementHolder()
                .getElements(getDocumentHolder().getWuiElementGroup().getEditorElements()));
    }

    private void setDocumentHolder(XliffDocumentHolder documentHolder) {
        _documentHolder = documentHolder;
    }

    private void setDocumentSegmentPosition(DocumentSegmentPosition documentSegmentPos) {
        _documentSegmentPosition = documentSegmentPos;
    }

    /**
     * The holder must be an XliffDocumentHolderExtended, otherwise the cast throws
     * ClassCastException. The index entry is keyed by the document ordinal, and its content is
     * rebuilt from the segment, the holder's autopropagator and its segment history option.
     */
    private void updateIndex(XliffSegment segment, DocumentSegmentPosition segmentPosition) {
        XliffDocumentHolderExtended holder = (XliffDocumentHolderExtended) getDocumentHolder();
        PlainIndex index = holder.getPlainIndex();
        Autopropagator autopropagator = holder.getAutopropagator();
        SegmentContent content = IndexContentCreator.getInstance().createContent(segment, autopropagator,
                holder.getSegmentHistoryOption());

        index.update(segmentPosition.getDocumentOrdinal(), content);
    }
}
