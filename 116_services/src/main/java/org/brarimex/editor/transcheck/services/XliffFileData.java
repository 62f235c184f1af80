/*
 * Holder that pairs a parsed XliffDocument with its file path and file name, all three set once by
 * the constructor.
 */
package org.brarimex.editor.transcheck.services;

import org.brarimex.foundation3.xliff.model.XliffDocument;

public class XliffFileData {

    private final XliffDocument _document;

    private final String _fileName;

    private final String _xliffFilePath;

    /**
     * Parameters come in the order document, path, name. Swapping the two String arguments still
     * compiles but mixes up path and name.
     */
    public XliffFileData(XliffDocument document, String xliffFilePath, String fileName) {
        _document = document;
        _xliffFilePath = xliffFilePath;
        _fileName = fileName;
    }

    public XliffDocument getDocument() {
        return _document;
    }

    public String getFileName() {
        return _fileName;
    }

    public String getXliffFilePath() {
        return _xliffFilePath;
    }
}
