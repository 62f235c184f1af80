// Stand-in for the maker's tm3 word counter library: makes word counters. A null strategy means the
// configured one ("wordcounter.default.strategy", else "trados"); "wordcounter.korean.countAsChar"
// (default true) counts each Korean character as a word.
package org.brarimex.tm3.wordcounter;

import org.apache.commons.configuration.Configuration;
import org.brarimex.foundation.locale.Locale;

public class WordCounterFactory {

    public WordCounter getWordCounter(String strategy, Locale locale, Configuration configuration) {
        String type = strategy;
        if (type == null && configuration != null) {
            type = configuration.getString("wordcounter.default.strategy", null);
        }
        boolean koreanAsChar = configuration == null || configuration.getBoolean("wordcounter.korean.countAsChar", true);
        return new WordCounter(new WordCounterStrategy(type, locale, koreanAsChar));
    }

    public WordCounterAnalyzerComponent getWordCounterComponent(String strategy, Locale locale,
            Configuration configuration) {
        return new WordCounterAnalyzerComponent(getWordCounter(strategy, locale, configuration));
    }
}
