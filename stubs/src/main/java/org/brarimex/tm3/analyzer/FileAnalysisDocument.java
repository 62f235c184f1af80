// Stand-in for the maker's tm3 analyzer library: a document read from a file, with the name of the
// user's file it stands for.
package org.brarimex.tm3.analyzer;

import java.io.File;

public class FileAnalysisDocument extends AnalysisDocument {

    private String _originalFileName;

    public FileAnalysisDocument(String name, File file) {
        super(name, file);
    }

    public String getOriginalFileName() {
        return _originalFileName;
    }

    public void setOriginalFileName(String originalFileName) {
        _originalFileName = originalFileName;
    }
}
