// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TmConcordanceQuery.
package org.brarimex.tm3.api;

/**
 * A text search in the source and/or target of the TUs; an empty query matches every TU.
 */
public class TmConcordanceQuery extends Query {

    private String _query;

    private boolean _caseSensitive;

    private boolean _exactMatch;

    private boolean _matchWholeWords;

    private SearchFilter _filter;

    public String getQuery() {
        return _query;
    }

    public void setQuery(String query) {
        _query = query;
    }

    public boolean isCaseSensitive() {
        return _caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        _caseSensitive = caseSensitive;
    }

    public boolean isExactMatch() {
        return _exactMatch;
    }

    public void setExactMatch(boolean exactMatch) {
        _exactMatch = exactMatch;
    }

    public boolean isMatchWholeWords() {
        return _matchWholeWords;
    }

    public void setMatchWholeWords(boolean matchWholeWords) {
        _matchWholeWords = matchWholeWords;
    }

    public SearchFilter getFilter() {
        return _filter;
    }

    public void setFilter(SearchFilter filter) {
        _filter = filter;
    }
}
