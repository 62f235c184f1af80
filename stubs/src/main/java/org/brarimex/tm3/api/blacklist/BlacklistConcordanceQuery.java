// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): BlacklistConcordanceQuery.
package org.brarimex.tm3.api.blacklist;

import org.brarimex.tm3.api.Query;

/**
 * A search in the blacklisted texts and/or their suggestions; empty keywords match every term.
 */
public class BlacklistConcordanceQuery extends Query {

    private String _textKeywords;

    private String _suggestionKeywords;

    public String getTextKeywords() {
        return _textKeywords;
    }

    public void setTextKeywords(String textKeywords) {
        _textKeywords = textKeywords;
    }

    public String getSuggestionKeywords() {
        return _suggestionKeywords;
    }

    public void setSuggestionKeywords(String suggestionKeywords) {
        _suggestionKeywords = suggestionKeywords;
    }
}
