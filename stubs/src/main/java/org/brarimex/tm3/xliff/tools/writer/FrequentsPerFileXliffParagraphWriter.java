// Stand-in for the maker's tm3 XLIFF tools library: writes the frequent segments of each document into
// "<base name>-<document file name>" (documents without any get no file).
package org.brarimex.tm3.xliff.tools.writer;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.tm3.analyzer.AnalysisDocument;
import org.brarimex.tm3.analyzer.AnalyzerConfiguration;
import org.brarimex.tm3.analyzer.XliffParagraphWriter;
import org.brarimex.tm3.statistics.DocumentStatistics;
import org.brarimex.tm3.statistics.StatisticsImpl;

public class FrequentsPerFileXliffParagraphWriter implements XliffParagraphWriter {

    private final String _baseName;

    public FrequentsPerFileXliffParagraphWriter(String baseName) {
        _baseName = baseName;
    }

    @Override
    public void documentAnalyzed(AnalysisDocument document, XliffDocument xliffDocument, boolean changed) {
    }

    @Override
    public void analysisFinished(AnalyzerConfiguration configuration, StatisticsImpl statistics) throws IOException {
        for (DocumentStatistics document : statistics.getDocumentsStatistics()) {
            if (document.getFrequentsInfo().getRepetitionCount() > 0) {
                File file = new File(_baseName + "-" + FilenameUtils.getName(document.getDocumentName()));
                try {
                    FrequentsXliffFiles.write(file, document.getFrequentsInfo().getFrequentSources(),
                            configuration.getSourceLocale(), configuration.getTargetLocale());
                } catch (Exception e) {
                    throw new IOException("Cannot write " + file + ": " + e.getMessage(), e);
                }
            }
        }
    }
}
