// Stand-in for the maker's tm3 analyzer library: leaves the analysed documents as they were on disk.
package org.brarimex.tm3.analyzer.impl;

import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.tm3.analyzer.AnalysisDocument;
import org.brarimex.tm3.analyzer.AnalyzerConfiguration;
import org.brarimex.tm3.analyzer.XliffParagraphWriter;
import org.brarimex.tm3.statistics.StatisticsImpl;

public class NullXliffParagraphWriter implements XliffParagraphWriter {

    @Override
    public void documentAnalyzed(AnalysisDocument document, XliffDocument xliffDocument, boolean changed) {
    }

    @Override
    public void analysisFinished(AnalyzerConfiguration configuration, StatisticsImpl statistics) {
    }
}
