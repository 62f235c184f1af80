// Stand-in for the maker's tm3 analyzer library: saves each changed document into its own file.
package org.brarimex.tm3.analyzer.impl;

import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.tm3.analyzer.AnalysisDocument;
import org.brarimex.tm3.analyzer.AnalyzerConfiguration;
import org.brarimex.tm3.analyzer.XliffParagraphWriter;
import org.brarimex.tm3.statistics.StatisticsImpl;

public class SameFileParagraphWriter implements XliffParagraphWriter {

    @Override
    public void documentAnalyzed(AnalysisDocument document, XliffDocument xliffDocument, boolean changed) {
        if (changed) {
            xliffDocument.save();
        }
    }

    @Override
    public void analysisFinished(AnalyzerConfiguration configuration, StatisticsImpl statistics) {
    }
}
