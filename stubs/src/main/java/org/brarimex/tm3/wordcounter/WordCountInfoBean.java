// Stand-in for the maker's tm3 word counter library: the word and character count of a segment.
package org.brarimex.tm3.wordcounter;

public class WordCountInfoBean {

    private final int _wordCount;
    private final int _characterCount;

    public WordCountInfoBean(int wordCount, int characterCount) {
        _wordCount = wordCount;
        _characterCount = characterCount;
    }

    public int getWordCount() {
        return _wordCount;
    }

    public int getCharacterCount() {
        return _characterCount;
    }
}
