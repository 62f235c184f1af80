// Stand-in for the maker's tm3 analyzer library: runs an analysis over a group of documents.
package org.brarimex.tm3.analyzer;

import java.util.function.Function;

import org.brarimex.foundation3.xliff.filters.XliffParagraphReader;
import org.brarimex.tm3.statistics.StatisticsImpl;

public interface DocumentGroupAnalyzer {

    /**
     * Analyses each document the reader finder gives a reader for (the others are reported as
     * failed), collecting the counts in the statistics.
     */
    void analyze(AnalyzerConfiguration configuration, DocumentIterator documents,
            Function<AnalysisDocument, XliffParagraphReader> readerFinder, XliffParagraphWriter writer,
            AnalyzerNotificationCallback callback, StatisticsImpl statistics) throws InitializeException;
}
