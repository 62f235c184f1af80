// Stand-in for the maker's tm3 analyzer library: the documents of file infos, in the given order or
// sorted by their sort names.
package org.brarimex.tm3.analyzer.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.brarimex.tm3.analyzer.AnalysisDocument;
import org.brarimex.tm3.analyzer.AnalysisFileInfo;
import org.brarimex.tm3.analyzer.DocumentIterator;
import org.brarimex.tm3.analyzer.FileAnalysisDocument;

public class DocumentIteratorImpl implements DocumentIterator {

    private final int _count;
    private final Iterator<AnalysisFileInfo> _infos;

    public DocumentIteratorImpl(List<AnalysisFileInfo> infos, boolean sort) {
        List<AnalysisFileInfo> ordered = new ArrayList<>(infos);
        if (sort) {
            ordered.sort(Comparator.comparing(AnalysisFileInfo::getSortFilename));
        }
        _count = ordered.size();
        _infos = ordered.iterator();
    }

    @Override
    public int getDocumentCount() {
        return _count;
    }

    @Override
    public boolean hasNext() {
        return _infos.hasNext();
    }

    @Override
    public AnalysisDocument next() {
        AnalysisFileInfo info = _infos.next();
        return new FileAnalysisDocument(info.getPathToFile(), new File(info.getPathToFile()));
    }
}
