// Stand-in for the maker's tm3 analyzer library: the documents of a list of file paths, in order.
package org.brarimex.tm3.analyzer.impl;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.brarimex.tm3.analyzer.AnalysisDocument;
import org.brarimex.tm3.analyzer.DocumentIterator;
import org.brarimex.tm3.analyzer.FileAnalysisDocument;

public class MultiDocumentIterator implements DocumentIterator {

    private final int _count;
    private final Iterator<String> _paths;

    public MultiDocumentIterator(List<String> paths) {
        _count = paths.size();
        _paths = paths.iterator();
    }

    @Override
    public int getDocumentCount() {
        return _count;
    }

    @Override
    public boolean hasNext() {
        return _paths.hasNext();
    }

    @Override
    public AnalysisDocument next() {
        String path = _paths.next();
        return new FileAnalysisDocument(path, new File(path));
    }
}
