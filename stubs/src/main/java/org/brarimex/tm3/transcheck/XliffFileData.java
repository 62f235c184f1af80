// Stand-in for the maker's tm3 transcheck library: a document to check, its file and the name the
// report shows for it.
package org.brarimex.tm3.transcheck;

import org.brarimex.foundation3.xliff.model.XliffDocument;

public class XliffFileData {

    private final XliffDocument _document;
    private final String _xliffFilePath;
    private final String _fileName;

    public XliffFileData(XliffDocument document, String xliffFilePath, String fileName) {
        _document = document;
        _xliffFilePath = xliffFilePath;
        _fileName = fileName;
    }

    public XliffDocument getDocument() {
        return _document;
    }

    public String getXliffFilePath() {
        return _xliffFilePath;
    }

    public String getFileName() {
        return _fileName;
    }
}
