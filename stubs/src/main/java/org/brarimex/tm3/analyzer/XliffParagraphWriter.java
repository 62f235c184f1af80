// Stand-in for the maker's tm3 analyzer library: what becomes of the documents an analysis went
// through (saved, discarded, or turned into new files).
package org.brarimex.tm3.analyzer;

import java.io.IOException;

import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.tm3.statistics.StatisticsImpl;

public interface XliffParagraphWriter {

    /** Called for each document once the components are through it; changed when any paragraph changed. */
    void documentAnalyzed(AnalysisDocument document, XliffDocument xliffDocument, boolean changed) throws IOException;

    /** Called once after the last document. */
    void analysisFinished(AnalyzerConfiguration configuration, StatisticsImpl statistics) throws IOException;
}
