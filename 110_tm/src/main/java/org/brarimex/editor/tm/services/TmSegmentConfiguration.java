/*
 * Mutable bean that names one XliffSegment together with a Bilingment document, a file name and a
 * document ordinal. TmService takes it as input for search and update.
 */
package org.brarimex.editor.tm.services;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public class TmSegmentConfiguration {

    /**
     * A plain int, so it reads 0 until setDocOrdinal is called.
     */
    private int _docOrdinal;

    private Bilingment _document;

    private String _fileName;

    private XliffSegment _segment;

    public int getDocOrdinal() {
        return _docOrdinal;
    }

    public Bilingment getDocument() {
        return _document;
    }

    public String getFileName() {
        return _fileName;
    }

    public XliffSegment getSegment() {
        return _segment;
    }

    public void setDocOrdinal(int docOrdinal) {
        _docOrdinal = docOrdinal;
    }

    public void setDocument(Bilingment document) {
        _document = document;
    }

    public void setFileName(String fileName) {
        _fileName = fileName;
    }

    public void setSegment(XliffSegment segment) {
        _segment = segment;
    }

}
