/*
 * Extends the base document iterator so that each FileAnalysisDocument it returns also carries an
 * original file name, taken in order from a second list that advances in step with the first.
 */
package org.brarimex.editor.project.analyzer;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.tm3.analyzer.AnalysisDocument;
import org.brarimex.tm3.analyzer.FileAnalysisDocument;
import org.brarimex.tm3.analyzer.impl.MultiDocumentIterator;

public class MultiDocumentIteratorExtended extends MultiDocumentIterator {

    /**
     * Used to discover original file names of the documents
     */
    private Iterator<String> _realFileNamesIterator;

    public MultiDocumentIteratorExtended(List<String> fileNames) {
        // Without a separate list, the original names are the base names of the analyzed files
        // themselves.
        this(fileNames, fileNames);
    }

    public MultiDocumentIteratorExtended(List<String> fileNames, List<String> realFilesNames) {
        super(fileNames);

        _realFileNamesIterator = realFilesNames.iterator();

        if (fileNames.size() != realFilesNames.size())
            throw new IllegalArgumentException("You should have the same number of fileNames and realFilesNames");
    }

    @Override
    public AnalysisDocument next() {
        FileAnalysisDocument next = (FileAnalysisDocument) super.next();

        String realFileName = getRealFileNamesIterator().next();
        // The base name drops directories and extension, so /tmp/in/report.docx is stored as
        // report.
        next.setOriginalFileName(FilenameUtils.getBaseName(realFileName));

        return next;
    }

    private Iterator<String> getRealFileNamesIterator() {
        return _realFileNamesIterator;
    }
}
