/*
 * Contract for preparing word-count settings and building word counters for a source locale. The
 * constants give defaults: a counting strategy name, whether Korean is counted by characters, and
 * whether whitespace counts toward the total character count. The two build methods differ in
 * their inputs: one takes a tokenization configuration and a segment list, the other the
 * whitespace flag and an editor Configuration.
 */
package org.brarimex.editor.xliff.services;

import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.configuration.segmenter.WordCountConfiguration;
import org.brarimex.tm3.api.configuration.tokenization.TokenizationConfiguration;
import org.brarimex.tm3.wordcounter.WordCounter;
import org.brarimex.tm3.wordcounter.WordCounterAnalyzerComponent;

public interface WordCounterProviderService {

    /*
     * Default strategies for different word counting methods
     */
    public static final String DEFAULT_WORD_COUNTER_STRATEGY = "trados";

    /**
     * Declared as a boxed Boolean, unlike the primitive default below, so callers that unbox it
     * get true.
     */
    public static final Boolean DEFAULT_WORDCOUNTER_KOREAN_AS_CHAR = Boolean.TRUE;

    /**
     * Primitive default of false; it matches the countWhiteSpacesInTotalChars parameter of the
     * methods below.
     */
    public static final boolean DEFAULT_INCLUDE_WHITESPACES_IN_TOTAL_CHARACTER_COUNT = false;

    void prepareWordCounterConfiguration(Locale sourceLocale, boolean countWhiteSpacesInTotalChars,
                                         WordCountConfiguration wordCountConfig, Configuration editorConfig);

    WordCounter provideWordCounter(Locale sourceLocale, WordCountConfiguration wordCountConfig,
                                   TokenizationConfiguration tokenizationConfig, List<String> segmentList);

    WordCounterAnalyzerComponent provideWordCounterComponent(Locale sourceLocale, boolean countWhiteSpacesInTotalChars,
                                                             WordCountConfiguration wordCountConfig,
                                                             Configuration editorConfig);
}
