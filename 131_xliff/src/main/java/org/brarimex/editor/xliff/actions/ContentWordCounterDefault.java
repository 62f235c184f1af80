/*
 * Counts the words in a string with a locale-based word counter that the constructor builds once.
 * Each call feeds the text to the counter's strategy, reads the total and then resets the
 * strategy.
 */
package org.brarimex.editor.xliff.actions;

import org.brarimex.editor.index.services.ContentWordCounter;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.wordcounter.WordCounter;
import org.brarimex.tm3.wordcounter.WordCounterFactory;
import org.brarimex.tm3.wordcounter.WordCounterStrategy;

public class ContentWordCounterDefault implements ContentWordCounter {

    private final WordCounter wordCounter;

    public ContentWordCounterDefault(Locale locale) {
        wordCounter = new WordCounterFactory().getWordCounter(null, locale, null);
    }

    @Override
    public int countWords(String content) {
        WordCounterStrategy strategy = wordCounter.getStrategy();
        strategy.countText(content);
        int count = strategy.getWordCount();
        // The reset comes after the count has been read, which clears the strategy's totals before
        // any later call.
        strategy.reset();
        return count;
    }
}
