// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TokenizationConfiguration.
package org.brarimex.tm3.api.configuration.tokenization;

import java.util.ArrayList;
import java.util.List;

/**
 * Which kinds of tokens (numbers, dates, currencies, percentages, custom patterns) are recognized in
 * segments.
 */
public class TokenizationConfiguration {

    private boolean _numberEnabled = true;

    private boolean _datetimeEnabled = true;

    private boolean _currencyEnabled = true;

    private boolean _percentageEnabled = true;

    private List<RegexpCustomToken> _regexpCustomTokens = new ArrayList<>();

    public boolean isNumberEnabled() {
        return _numberEnabled;
    }

    public void setNumberEnabled(boolean numberEnabled) {
        _numberEnabled = numberEnabled;
    }

    public boolean isDatetimeEnabled() {
        return _datetimeEnabled;
    }

    public void setDatetimeEnabled(boolean datetimeEnabled) {
        _datetimeEnabled = datetimeEnabled;
    }

    public boolean isCurrencyEnabled() {
        return _currencyEnabled;
    }

    public void setCurrencyEnabled(boolean currencyEnabled) {
        _currencyEnabled = currencyEnabled;
    }

    public boolean isPercentageEnabled() {
        return _percentageEnabled;
    }

    public void setPercentageEnabled(boolean percentageEnabled) {
        _percentageEnabled = percentageEnabled;
    }

    public List<RegexpCustomToken> getRegexpCustomTokens() {
        return _regexpCustomTokens;
    }

    public void setRegexpCustomTokens(List<RegexpCustomToken> regexpCustomTokens) {
        _regexpCustomTokens = regexpCustomTokens;
    }
}
