// Stand-in for the maker's tm3 word counter library: counts the words of segment sources.
package org.brarimex.tm3.wordcounter;

import org.brarimex.foundation3.xliff.model.XliffSegment;

public class WordCounter {

    private final WordCounterStrategy _strategy;

    public WordCounter(WordCounterStrategy strategy) {
        _strategy = strategy;
    }

    public WordCounterStrategy getStrategy() {
        return _strategy;
    }

    /** The words and characters of the segment's source text (tags left out). */
    public synchronized WordCountInfoBean count(XliffSegment segment) {
        return count(segment.getSource().extractTextOnly());
    }

    public synchronized WordCountInfoBean count(String text) {
        _strategy.reset();
        _strategy.countText(text);
        WordCountInfoBean info = new WordCountInfoBean(_strategy.getWordCount(), _strategy.getCharacterCount());
        _strategy.reset();
        return info;
    }
}
