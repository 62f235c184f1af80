package org.brarimex.editor.bilingment.model;

import org.brarimex.foundation3.xliff.model.XliffSegment;

/**
 * Represents the bilingments segment. Created object is immutable.
 */
public class BilingmentSegment
{
    /**
     * Fields are set only in the constructor and have no setters, which is what keeps an instance
     * immutable.
     */
    private int _documentOrdinal;
    private XliffSegment _segment;
    private int _subdocumentOrdinal;

    /**
     * Creates a new instance of the bilingments segment.
     * 
     * @param segment
     *            the xliffsegment.
     * @param documentOrdinal
     *            segment ordinal across all the sub-documents.
     */
    public BilingmentSegment(XliffSegment segment, int documentOrdinal)
    {
        // Passes the document ordinal as the subdocument ordinal too, so this form suits segments
        // of a document with no subdocuments.
        this(segment, documentOrdinal, documentOrdinal);
    }

    /**
     * Creates a new instance of the bilingments segment.
     * 
     * @param segment
     *            the xliffsegment.
     * @param documentOrdinal
     *            segment ordinal among the all the sub-documents.
     * @param subdocumentOrdinal
     *            sub-document number where segment has been located.
     */
    public BilingmentSegment(XliffSegment segment, int documentOrdinal, int subdocumentOrdinal)
    {
        // The segment is stored by reference, so changes made to that XliffSegment object are
        // visible through getSegment.
        _segment = segment;
        _documentOrdinal = documentOrdinal;
        _subdocumentOrdinal = subdocumentOrdinal;
    }

    /**
     * The segment ordinal across all the sub-documents.
     * 
     * @return ordinal.
     */
    public int getDocumentOrdinal()
    {
        return _documentOrdinal;
    }

    public XliffSegment getSegment()
    {
        return _segment;
    }

    /**
     * The sub-document where segment is located.
     * 
     * @return the sub-document number.
     */
    public int getSubdocumentOrdinal()
    {
        return _subdocumentOrdinal;
    }
}
