// Stand-in for the maker's tm3 analyzer library: the documents of an analysis, one after the other.
package org.brarimex.tm3.analyzer;

public interface DocumentIterator {

    int getDocumentCount();

    boolean hasNext();

    AnalysisDocument next();
}
