// Stand-in for the maker's tm3 analyzer library: runs the components over one document.
package org.brarimex.tm3.analyzer;

import java.util.List;

import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.tm3.statistics.DocumentStatistics;

public interface DocumentAnalyzer {

    /** The components the configuration names, in their order. */
    List<AnalyzerComponent> getComponents(AnalyzerConfiguration configuration);

    /**
     * Runs the components over every paragraph; the listener hears of each paragraph done. True when
     * any paragraph changed.
     */
    boolean analyze(AnalysisDocument document, XliffDocument xliffDocument, DocumentStatistics statistics,
            List<AnalyzerComponent> components, Runnable paragraphListener) throws Exception;
}
