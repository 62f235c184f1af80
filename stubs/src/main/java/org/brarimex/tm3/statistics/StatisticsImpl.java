// Stand-in for the maker's tm3 statistics library: the statistics of an analysis run: one entry per
// document (at most the given number are kept) and the batch totals.
package org.brarimex.tm3.statistics;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.Configuration;

public class StatisticsImpl {

    private final Configuration _configuration;
    private final int _maxDocumentStatistics;
    private final DocumentStatistics _batchStatistics;
    private final List<DocumentStatistics> _documentsStatistics = new ArrayList<>();

    public StatisticsImpl(Configuration configuration, int maxDocumentStatistics) {
        _configuration = configuration;
        _maxDocumentStatistics = maxDocumentStatistics;
        _batchStatistics = new DocumentStatistics(configuration);
    }

    public DocumentStatistics getBatchStatistics() {
        return _batchStatistics;
    }

    public List<DocumentStatistics> getDocumentsStatistics() {
        return _documentsStatistics;
    }

    /** New, empty statistics for a document. */
    public DocumentStatistics startDocument(String documentName) {
        DocumentStatistics statistics = new DocumentStatistics(_configuration);
        statistics.setDocumentName(documentName);
        return statistics;
    }

    /** Adds the finished document's counts to the batch and keeps its entry. */
    public void endDocument(DocumentStatistics statistics) {
        _batchStatistics.append(statistics);
        if (_documentsStatistics.size() < _maxDocumentStatistics) {
            _documentsStatistics.add(statistics);
        }
    }
}
