// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): GlossaryConcordanceQuery.
package org.brarimex.tm3.api.glossary;

import org.brarimex.tm3.api.Query;

/**
 * A text search in the terms of a glossary; an empty query matches every term.
 */
public class GlossaryConcordanceQuery extends Query {

    private String _query;

    private boolean _exactMatch;

    private boolean _matchWholeWords;

    private GlossarySearchFilter _filter;

    public String getQuery() {
        return _query;
    }

    public void setQuery(String query) {
        _query = query;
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

    public GlossarySearchFilter getFilter() {
        return _filter;
    }

    public void setFilter(GlossarySearchFilter filter) {
        _filter = filter;
    }
}
