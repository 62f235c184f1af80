// Stand-in for the maker's tm3 analyzer library: analyses the documents one by one. A document that
// has no reader, cannot be read or fails is reported to the callback and skipped; stopping by the
// user (UserAbortException) ends the run. The progress is the share of paragraphs done.
package org.brarimex.tm3.analyzer.impl;

import java.util.List;
import java.util.function.Function;

import org.brarimex.foundation3.core.progress.UserAbortException;
import org.brarimex.foundation3.xliff.filters.XliffParagraphReader;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.tm3.analyzer.AnalysisDocument;
import org.brarimex.tm3.analyzer.AnalyzerComponent;
import org.brarimex.tm3.analyzer.AnalyzerConfiguration;
import org.brarimex.tm3.analyzer.AnalyzerNotificationCallback;
import org.brarimex.tm3.analyzer.DocumentAnalyzer;
import org.brarimex.tm3.analyzer.DocumentGroupAnalyzer;
import org.brarimex.tm3.analyzer.DocumentIterator;
import org.brarimex.tm3.analyzer.InitializeException;
import org.brarimex.tm3.analyzer.XliffParagraphWriter;
import org.brarimex.tm3.statistics.DocumentStatistics;
import org.brarimex.tm3.statistics.StatisticsImpl;

public class DefaultDocumentGroupAnalyzer implements DocumentGroupAnalyzer {

    private final DocumentAnalyzer _documentAnalyzer;

    public DefaultDocumentGroupAnalyzer(DocumentAnalyzer documentAnalyzer) {
        _documentAnalyzer = documentAnalyzer;
    }

    @Override
    public void analyze(AnalyzerConfiguration configuration, DocumentIterator documents,
            Function<AnalysisDocument, XliffParagraphReader> readerFinder, XliffParagraphWriter writer,
            AnalyzerNotificationCallback callback, StatisticsImpl statistics) throws InitializeException {
        List<AnalyzerComponent> components = _documentAnalyzer.getComponents(configuration);
        int totalParagraphs = 0;
        for (AnalyzerComponent component : components) {
            totalParagraphs = Math.max(totalParagraphs, component.getTotalParagraphCount());
        }
        int total = documents.getDocumentCount();
        int[] done = { 0 };
        try {
            for (AnalyzerComponent component : components) {
                component.initialize(configuration, statistics);
            }
            for (int index = 0; documents.hasNext(); index++) {
                AnalysisDocument document = documents.next();
                int documentIndex = index;
                int paragraphTotal = totalParagraphs;
                callback.handleProgress(document.getName(), total, index, percentage(done[0], paragraphTotal, index, total),
                        document.getName());
                XliffDocument xliffDocument = null;
                try {
                    if (readerFinder != null && readerFinder.apply(document) == null) {
                        throw new IllegalArgumentException("No reader for the file " + document.getName());
                    }
                    xliffDocument = new XliffDocument(document.getFile());
                    xliffDocument.initialize();
                    DocumentStatistics documentStatistics = statistics.startDocument(document.getName());
                    boolean changed = _documentAnalyzer.analyze(document, xliffDocument, documentStatistics, components,
                            () -> {
                                done[0]++;
                                if (paragraphTotal > 0) {
                                    callback.handleProgress(document.getName(), total, documentIndex,
                                            percentage(done[0], paragraphTotal, documentIndex, total), document.getName());
                                }
                            });
                    statistics.endDocument(documentStatistics);
                    writer.documentAnalyzed(document, xliffDocument, changed);
                } catch (UserAbortException e) {
                    throw e;
                } catch (Exception e) {
                    callback.handleException(document, e);
                } finally {
                    if (xliffDocument != null) {
                        xliffDocument.dispose();
                    }
                }
            }
            for (AnalyzerComponent component : components) {
                component.analysisFinished(configuration, statistics);
            }
            writer.analysisFinished(configuration, statistics);
            callback.handleProgress(null, total, total, 100, null);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("The analysis results could not be written: " + e.getMessage(), e);
        } finally {
            for (AnalyzerComponent component : components) {
                component.finish(statistics);
            }
        }
    }

    private static int percentage(int paragraphsDone, int totalParagraphs, int documentIndex, int totalDocuments) {
        if (totalParagraphs > 0) {
            return Math.min(99, paragraphsDone * 100 / totalParagraphs);
        }
        return totalDocuments == 0 ? 0 : documentIndex * 100 / totalDocuments;
    }
}
