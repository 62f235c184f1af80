// Stand-in for the maker's configuration library: AutoCorrectorConfigurationHelper.
package org.brarimex.configuration.penalizer;

import org.apache.commons.configuration.Configuration;
import org.brarimex.tm3.api.configuration.penalizer.AutoCorrectorConfiguration;

/**
 * Builds an auto-corrector configuration from the "penalizer.autocorrection.*" properties.
 */
public class AutoCorrectorConfigurationHelper {

    static final String URL = "penalizer.autocorrection.regexp.url.enabled";

    static final String EMAIL = "penalizer.autocorrection.regexp.email.enabled";

    static final String NUMBER = "penalizer.autocorrection.regexp.complexnumber.enabled";

    static final String PUNCTUATION = "penalizer.autocorrection.specialchars";

    public AutoCorrectorConfiguration createSystemAutoCorrectorConfiguration(Configuration config) {
        AutoCorrectorConfiguration configuration = new AutoCorrectorConfiguration();
        configuration.setCorrectUrl(config.getBoolean(URL, false));
        configuration.setCorrectEmailAddress(config.getBoolean(EMAIL, false));
        configuration.setCorrectNumber(config.getBoolean(NUMBER, false));
        configuration.setCorrectPunctuation(config.getBoolean(PUNCTUATION, false));
        return configuration;
    }
}
