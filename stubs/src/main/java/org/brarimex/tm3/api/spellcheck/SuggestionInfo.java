// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): SuggestionInfo.
package org.brarimex.tm3.api.spellcheck;

/**
 * Whether one word is spelled correctly, and the spellings suggested for it.
 */
public class SuggestionInfo {

    private String _word;

    private boolean _correct;

    private String[] _suggestions;

    public SuggestionInfo(String word, boolean correct, String[] suggestions) {
        _word = word;
        _correct = correct;
        _suggestions = suggestions;
    }

    public String getWord() {
        return _word;
    }

    public boolean isCorrect() {
        return _correct;
    }

    public String[] getSuggestions() {
        return _suggestions;
    }
}
