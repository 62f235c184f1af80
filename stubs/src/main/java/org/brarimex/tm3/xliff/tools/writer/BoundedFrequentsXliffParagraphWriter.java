// Stand-in for the maker's tm3 XLIFF tools library: writes the frequent segments of all documents into
// "<base name>-1.txlf", "<base name>-2.txlf" ..., at most the given number in each.
package org.brarimex.tm3.xliff.tools.writer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContent;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.placeables.XliffInlineCodec;
import org.brarimex.tm3.analyzer.AnalysisDocument;
import org.brarimex.tm3.analyzer.AnalyzerConfiguration;
import org.brarimex.tm3.analyzer.XliffParagraphWriter;
import org.brarimex.tm3.statistics.DocumentStatistics;
import org.brarimex.tm3.statistics.StatisticsImpl;

public class BoundedFrequentsXliffParagraphWriter implements XliffParagraphWriter {

    private final String _baseName;
    private final int _segmentsPerFile;

    public BoundedFrequentsXliffParagraphWriter(String baseName, int segmentsPerFile) {
        _baseName = baseName;
        _segmentsPerFile = segmentsPerFile;
    }

    @Override
    public void documentAnalyzed(AnalysisDocument document, XliffDocument xliffDocument, boolean changed) {
    }

    @Override
    public void analysisFinished(AnalyzerConfiguration configuration, StatisticsImpl statistics) throws IOException {
        if (_segmentsPerFile <= 0) {
            throw new IOException("The number of segments per file must be greater than 0.");
        }
        List<TranslatableContent> sources = new ArrayList<>();
        for (DocumentStatistics document : statistics.getDocumentsStatistics()) {
            sources.addAll(document.getFrequentsInfo().getFrequentSources());
        }
        sources.sort(Comparator.comparing(source -> XliffInlineCodec.textOnly(source.getTextHolders()).toLowerCase()));
        for (int start = 0, part = 1; start < sources.size(); start += _segmentsPerFile, part++) {
            File file = new File(_baseName + "-" + part + ".txlf");
            try {
                FrequentsXliffFiles.write(file, sources.subList(start, Math.min(sources.size(), start + _segmentsPerFile)),
                        configuration.getSourceLocale(), configuration.getTargetLocale());
            } catch (Exception e) {
                throw new IOException("Cannot write " + file + ": " + e.getMessage(), e);
            }
        }
    }
}
