/*
 * Holds a matched string with its offset, length and fuzzy flag, all set once in the constructor
 * and exposed only through getters.
 */
package org.brarimex.editor.glossary.highlight;

public class TermMatch {

    private boolean _fuzzy;
    private int _length;
    private String _match;
    private int _offset;

    public TermMatch(String match, int offset, int length, boolean fuzzy) {
        _match = match;
        _offset = offset;
        _length = length;
        _fuzzy = fuzzy;
    }

    public int getLength() {
        return _length;
    }

    public String getMatch() {
        return _match;
    }

    public int getOffset() {
        return _offset;
    }

    public boolean isFuzzy() {
        return _fuzzy;
    }
}
