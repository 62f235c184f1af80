// Stand-in for the maker's tm3 analyzer library: a document handed to an analysis.
package org.brarimex.tm3.analyzer;

import java.io.File;

public abstract class AnalysisDocument {

    private final String _name;
    private final File _file;

    protected AnalysisDocument(String name, File file) {
        _name = name;
        _file = file;
    }

    /** How the statistics and errors name the document (its path). */
    public String getName() {
        return _name;
    }

    public File getFile() {
        return _file;
    }
}
