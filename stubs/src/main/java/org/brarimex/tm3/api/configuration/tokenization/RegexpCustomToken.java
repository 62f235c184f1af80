// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): RegexpCustomToken.
package org.brarimex.tm3.api.configuration.tokenization;

/**
 * A user-defined token: text matching the regular expression is treated as one placeable.
 */
public class RegexpCustomToken {

    private String _name;

    private String _regex;

    private int _sequenceValue;

    public RegexpCustomToken(String name, String regex, int sequenceValue) {
        _name = name;
        _regex = regex;
        _sequenceValue = sequenceValue;
    }

    public String getName() {
        return _name;
    }

    public String getRegex() {
        return _regex;
    }

    public int getSequenceValue() {
        return _sequenceValue;
    }
}
