// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): MatchInfo.
package org.brarimex.tm3.commonlayer.model;

/**
 * A text looked for in another text; on a match it tells whether the match was fuzzy.
 */
public class MatchInfo {

    private final String _text;

    private final boolean _fuzzy;

    public MatchInfo(String text) {
        this(text, false);
    }

    public MatchInfo(String text, boolean fuzzy) {
        _text = text;
        _fuzzy = fuzzy;
    }

    public String getText() {
        return _text;
    }

    public boolean isFuzzy() {
        return _fuzzy;
    }
}
