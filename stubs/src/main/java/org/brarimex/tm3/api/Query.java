// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): Query.
package org.brarimex.tm3.api;

import org.brarimex.foundation.locale.Locale;

/**
 * What every query names: the accepted locales, where to match, and the page of results wanted.
 */
public class Query {

    private Locale _sourceAcceptLocale;

    private Locale _targetAcceptLocale;

    private int _maxResults = Integer.MAX_VALUE;

    private int _offset;

    private QueryMatchLocation _location = QueryMatchLocation.SOURCE;

    public Locale getSourceAcceptLocale() {
        return _sourceAcceptLocale;
    }

    public void setSourceAcceptLocale(Locale sourceAcceptLocale) {
        _sourceAcceptLocale = sourceAcceptLocale;
    }

    public Locale getTargetAcceptLocale() {
        return _targetAcceptLocale;
    }

    public void setTargetAcceptLocale(Locale targetAcceptLocale) {
        _targetAcceptLocale = targetAcceptLocale;
    }

    public int getMaxResults() {
        return _maxResults;
    }

    public void setMaxResults(int maxResults) {
        _maxResults = maxResults;
    }

    public int getOffset() {
        return _offset;
    }

    public void setOffset(int offset) {
        _offset = offset;
    }

    public QueryMatchLocation getLocation() {
        return _location;
    }

    public void setLocation(QueryMatchLocation location) {
        _location = location;
    }
}
