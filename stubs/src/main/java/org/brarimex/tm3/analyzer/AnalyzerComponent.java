// Stand-in for the maker's tm3 analyzer library: one step of an analysis (segmenting, word counting,
// leveraging, clean-up ...), run on every paragraph of every document.
package org.brarimex.tm3.analyzer;

import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.tm3.statistics.DocumentStatistics;
import org.brarimex.tm3.statistics.StatisticsImpl;

public abstract class AnalyzerComponent {

    private int _totalParagraphCount;

    /** The number of paragraphs of all documents, for the progress. */
    public void setTotalParagraphCount(int totalParagraphCount) {
        _totalParagraphCount = totalParagraphCount;
    }

    public int getTotalParagraphCount() {
        return _totalParagraphCount;
    }

    /** The id the configuration's component list names the component by. */
    public abstract String getId();

    /** Called before the first document. */
    public void initialize(AnalyzerConfiguration configuration, StatisticsImpl statistics) throws InitializeException {
    }

    /** Called before the document's first paragraph. */
    public void startDocument(AnalysisDocument document, XliffDocument xliffDocument, DocumentStatistics statistics) {
    }

    /** Works on the paragraph (a working copy); true when it changed it. */
    public abstract boolean processParagraph(XliffParagraph paragraph, DocumentStatistics statistics) throws Exception;

    /** Called after the document's last paragraph. */
    public void endDocument(AnalysisDocument document, XliffDocument xliffDocument, DocumentStatistics statistics) {
    }

    /** Called after the last document, before the writer finishes. */
    public void analysisFinished(AnalyzerConfiguration configuration, StatisticsImpl statistics) {
    }

    /** Called after the last document, or when the analysis stops; frees what initialize took. */
    public void finish(StatisticsImpl statistics) {
    }
}
