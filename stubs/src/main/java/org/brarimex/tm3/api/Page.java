// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): Page.
package org.brarimex.tm3.api;

import java.util.List;

/**
 * One page of search results with the total number found; a failure of one repository is carried
 * in the error while the others' results are kept.
 */
public class Page<T> {

    private final List<T> _results;

    private final int _totalResults;

    private final TmException _error;

    public Page(List<T> results, int totalResults, TmException error) {
        _results = results;
        _totalResults = totalResults;
        _error = error;
    }

    public List<T> getResults() {
        return _results;
    }

    public int getTotalResults() {
        return _totalResults;
    }

    public TmException getError() {
        return _error;
    }
}
