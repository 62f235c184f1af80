/*
 * Resolves a word-count strategy name from the locale, a whitespace flag and an optional
 * WordCountConfiguration. It writes that name and the Korean counting flag into a commons
 * Configuration and asks one shared WordCounterFactory for a counter or an analyzer component.
 * prepareWordCounterConfiguration only fills the caller's configuration, while the other two
 * methods also build objects.
 */
package org.brarimex.editor.xliff.wordcounterprovider;

import java.util.List;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.brarimex.configuration.tokenization.TokenizationConfigurationParser;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.xliff.services.WordCounterProviderService;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.configuration.segmenter.WordCountConfiguration;
import org.brarimex.tm3.api.configuration.tokenization.TokenizationConfiguration;
import org.brarimex.tm3.wordcounter.WordCounter;
import org.brarimex.tm3.wordcounter.WordCounterAnalyzerComponent;
import org.brarimex.tm3.wordcounter.WordCounterFactory;

public class WordCounterProviderServiceImpl implements WordCounterProviderService {

    private static final WordCounterFactory WORDCOUNTER_FACTORY = new WordCounterFactory();

    public void prepareWordCounterConfiguration(Locale locale, boolean includeWhitespacesInTotalCharacterCount,
            WordCountConfiguration wordCountConfiguration, Configuration config) {
        String strategyType = provideWordCountStrategyTypeInternal(locale,
                includeWhitespacesInTotalCharacterCount,
                wordCountConfiguration);

        config.setProperty("wordcounter.default.strategy", strategyType);
        config.setProperty("wordcounter.korean.countAsChar", countKoreanAsChar(wordCountConfiguration));
    }

    @Override
    public WordCounter provideWordCounter(Locale locale, WordCountConfiguration wordCountConfiguration,
            TokenizationConfiguration tokenizationConfiguration, List<String> countableTokens) {
        // A fresh configuration is built here, holding the tokenization settings and the countable
        // tokens under "wordcounter.token". Unlike the other methods, the strategy name goes only
        // to the factory and is not stored as the default-strategy property.
        Configuration config = new BaseConfiguration();
        config.setProperty("wordcounter.korean.countAsChar", countKoreanAsChar(wordCountConfiguration));

        TokenizationConfigurationParser.persist(config, tokenizationConfiguration);
        config.setProperty("wordcounter.token", countableTokens);

        // The strategy is resolved without including whitespaces in the character count
        String strategyType = provideWordCountStrategyTypeInternal(locale, false, wordCountConfiguration);
        return WORDCOUNTER_FACTORY.getWordCounter(strategyType, locale, config);
    }

    public WordCounterAnalyzerComponent provideWordCounterComponent(Locale locale,
            boolean includeWhitespacesInTotalCharacterCount, WordCountConfiguration wordCountConfiguration,
            Configuration config) {
        String strategyType = provideWordCountStrategyTypeInternal(locale,
                includeWhitespacesInTotalCharacterCount,
                wordCountConfiguration);

        config.setProperty("wordcounter.default.strategy", strategyType);
        config.setProperty("wordcounter.korean.countAsChar", countKoreanAsChar(wordCountConfiguration));
        // The caller's configuration is changed in place before the factory reads it.
        return WORDCOUNTER_FACTORY.getWordCounterComponent(strategyType, locale, config);
    }

    /**
     * A null configuration falls back to DEFAULT_WORDCOUNTER_KOREAN_AS_CHAR, which the class takes
     * from its implemented interface.
     */
    private boolean countKoreanAsChar(WordCountConfiguration wordCountConfiguration) {
        return (wordCountConfiguration == null) ? DEFAULT_WORDCOUNTER_KOREAN_AS_CHAR
                : wordCountConfiguration.isKoreanCountAsChar();
    }

    private String provideWordCountStrategyTypeInternal(Locale locale, boolean includeWhitespacesInTotalCharacterCount,
            WordCountConfiguration wordCountConfiguration) {
        // A non-Far-East locale with whitespaces included always yields "wordfast" and overrides
        // any configured strategy. Otherwise the configured strategy is kept, and "trados" is used
        // when the configuration is null or its strategy is empty. For example, a Far-East locale
        // with the flag set and "x" configured gives "x". The locale must not be null.
        String strategyType = (wordCountConfiguration == null) ? "trados"
                : wordCountConfiguration.getDefaultStrategy();

        if (!locale.isFarEast() && includeWhitespacesInTotalCharacterCount) {
            strategyType = "wordfast";
        } else if (StringUtils.isEmpty(strategyType)) {
            strategyType = "trados";
        }
        return strategyType;
    }
}
