// Stand-in for the maker's tm3 word counter library: counts the words and characters of the texts
// given to it until reset. "trados" finds words with java.text.BreakIterator and counts characters
// without whitespace; "wordfast" takes blank-separated words and counts whitespace as characters.
// Both count a word only when it holds a letter or digit, and count each Chinese or Japanese
// character (and each Korean one when asked to) as one word.
package org.brarimex.tm3.wordcounter;

import java.text.BreakIterator;

import org.brarimex.foundation.locale.Locale;

public class WordCounterStrategy {

    public static final String TRADOS = "trados";
    public static final String WORDFAST = "wordfast";

    private final String _type;
    private final java.util.Locale _locale;
    private final boolean _koreanAsChar;
    private int _wordCount;
    private int _characterCount;

    public WordCounterStrategy(String type, Locale locale, boolean koreanAsChar) {
        _type = WORDFAST.equals(type) ? WORDFAST : TRADOS;
        _locale = locale == null ? java.util.Locale.ROOT : locale.getJdkLocale();
        _koreanAsChar = koreanAsChar;
    }

    public void countText(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        if (WORDFAST.equals(_type)) {
            _characterCount += text.length();
            for (String word : text.split("\\s+")) {
                _wordCount += countWord(word);
            }
        } else {
            _characterCount += (int) text.codePoints().filter(c -> !Character.isWhitespace(c) && c != 0xA0).count();
            BreakIterator words = BreakIterator.getWordInstance(_locale);
            words.setText(text);
            int start = words.first();
            for (int end = words.next(); end != BreakIterator.DONE; end = words.next()) {
                _wordCount += countWord(text.substring(start, end));
                start = end;
            }
        }
    }

    /** One word, or one per Chinese, Japanese (and Korean when so configured) character in it. */
    private int countWord(String word) {
        int count = 0;
        boolean inWord = false;
        for (int i = 0; i < word.length(); i = word.offsetByCodePoints(i, 1)) {
            int c = word.codePointAt(i);
            if (isCountedAsCharacter(c)) {
                count++;
                inWord = false;
            } else if (Character.isLetterOrDigit(c)) {
                if (!inWord) {
                    count++;
                    inWord = true;
                }
            }
        }
        return count;
    }

    private boolean isCountedAsCharacter(int c) {
        Character.UnicodeScript script = Character.UnicodeScript.of(c);
        return script == Character.UnicodeScript.HAN || script == Character.UnicodeScript.HIRAGANA
                || script == Character.UnicodeScript.KATAKANA
                || (_koreanAsChar && script == Character.UnicodeScript.HANGUL);
    }

    public int getWordCount() {
        return _wordCount;
    }

    public int getCharacterCount() {
        return _characterCount;
    }

    public void reset() {
        _wordCount = 0;
        _characterCount = 0;
    }
}
