/*
 * Holds a segment's document ordinal and index ordinal, copied as plain ints from a
 * DocumentSegmentHolder at construction, so later changes to the holder do not alter them.
 */
package org.brarimex.editor.xliff.mvc;

import org.brarimex.editor.xliff.services.DocumentSegmentHolder;

public class DocumentSegmentPosition {

    private final int _documentOrdinal;

    private final int _indexOrdinal;

    public DocumentSegmentPosition(DocumentSegmentHolder documentSegmentHolder) {
        _indexOrdinal = documentSegmentHolder.getIndexOrdinal();
        _documentOrdinal = documentSegmentHolder.getDocumentOrdinal();
    }

    public int getDocumentOrdinal() {
        return _documentOrdinal;
    }

    public int getIndexOrdinal() {
        return _indexOrdinal;
    }

}
