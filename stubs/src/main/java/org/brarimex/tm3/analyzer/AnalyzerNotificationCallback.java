// Stand-in for the maker's tm3 analyzer library: how an analysis reports failures, files it makes and
// its progress. handleProgress throws UserAbortException to stop the analysis.
package org.brarimex.tm3.analyzer;

import java.io.InputStream;

import org.brarimex.foundation3.core.progress.UserAbortException;

public interface AnalyzerNotificationCallback {

    /** A document failed; the analysis goes on with the next one. */
    void handleException(AnalysisDocument document, Throwable t);

    void handleFile(InputStream fileStream, AnalyzerComponentInfo analyzerComponentInfo);

    /** percentageAnalyzed is the share of the whole run done so far. */
    void handleProgress(String currentDocumentName, int totalDocumentCount, int currentDocumentIndex,
            int percentageAnalyzed, String resourceName) throws UserAbortException;
}
