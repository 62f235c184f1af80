// Stand-in for the maker's configuration library: TokenizationConfigurationParser.
package org.brarimex.configuration.tokenization;

import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.brarimex.tm3.api.configuration.tokenization.RegexpCustomToken;
import org.brarimex.tm3.api.configuration.tokenization.TokenizationConfiguration;

/**
 * Writes a tokenization configuration as "tokenizer.*" properties.
 */
public final class TokenizationConfigurationParser {

    private TokenizationConfigurationParser() {
    }

    /** A null configuration writes nothing. */
    public static void persist(Configuration config, TokenizationConfiguration tokenization) {
        if (tokenization == null) {
            return;
        }
        config.setProperty("tokenizer.number.enabled", tokenization.isNumberEnabled());
        config.setProperty("tokenizer.datetime.enabled", tokenization.isDatetimeEnabled());
        config.setProperty("tokenizer.currency.enabled", tokenization.isCurrencyEnabled());
        config.setProperty("tokenizer.percentage.enabled", tokenization.isPercentageEnabled());
        List<RegexpCustomToken> tokens = tokenization.getRegexpCustomTokens();
        if (tokens != null) {
            for (RegexpCustomToken token : tokens) {
                String key = "tokenizer.custom." + token.getName();
                config.setProperty(key + ".regex", token.getRegex());
                config.setProperty(key + ".sequence", token.getSequenceValue());
            }
        }
    }
}
