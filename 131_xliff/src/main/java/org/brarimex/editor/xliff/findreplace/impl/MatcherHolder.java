/*
 * Pairs a Matcher with a flag telling whether a match was found with it. Both are set once in the
 * constructor.
 */
package org.brarimex.editor.xliff.findreplace.impl;

import java.util.regex.Matcher;

public class MatcherHolder {

    private Matcher _matcher;
    private boolean _matchFound;

    public MatcherHolder(final Matcher matcher, final boolean matchFound) {
        super();
        _matcher = matcher;
        _matchFound = matchFound;
    }

    public Matcher getMatcher() {
        return _matcher;
    }

    public boolean isMatchFound() {
        return _matchFound;
    }
}
