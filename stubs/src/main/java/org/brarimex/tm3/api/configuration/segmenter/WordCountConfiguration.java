// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): WordCountConfiguration.
package org.brarimex.tm3.api.configuration.segmenter;

/**
 * How words are counted: the default strategy and its options.
 */
public class WordCountConfiguration {

    private String _defaultStrategy = "ICU";

    private boolean _koreanCountAsChar;

    private boolean _icuStrategyCountDashedTokens;

    private boolean _icuStrategyCountNumerics = true;

    public String getDefaultStrategy() {
        return _defaultStrategy;
    }

    public void setDefaultStrategy(String defaultStrategy) {
        _defaultStrategy = defaultStrategy;
    }

    public boolean isKoreanCountAsChar() {
        return _koreanCountAsChar;
    }

    public void setKoreanCountAsChar(boolean koreanCountAsChar) {
        _koreanCountAsChar = koreanCountAsChar;
    }

    public boolean isIcuStrategyCountDashedTokens() {
        return _icuStrategyCountDashedTokens;
    }

    public void setIcuStrategyCountDashedTokens(boolean icuStrategyCountDashedTokens) {
        _icuStrategyCountDashedTokens = icuStrategyCountDashedTokens;
    }

    public boolean isIcuStrategyCountNumerics() {
        return _icuStrategyCountNumerics;
    }

    public void setIcuStrategyCountNumerics(boolean icuStrategyCountNumerics) {
        _icuStrategyCountNumerics = icuStrategyCountNumerics;
    }
}
