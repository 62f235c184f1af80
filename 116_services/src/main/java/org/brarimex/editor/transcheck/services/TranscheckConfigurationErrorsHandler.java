/*
 * Contract for reacting to configuration errors: turning one test off by its properties class,
 * building a message from locales, and deciding whether the check proceeds for given errors.
 */
package org.brarimex.editor.transcheck.services;

import java.util.List;

import org.brarimex.editor.transcheck.services.config.TranscheckConfiguration;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.foundation.locale.Locale;

public interface TranscheckConfigurationErrorsHandler {

    <T extends TranscheckTestProperties> void disableTranscheckTest(TranscheckConfiguration transcheckConfig,
            Class<T> clazz);

    String createMissingDictioraryLanguagesMessage(List<Locale> locales);

    boolean shouldContinueWithTranscheck(TranscheckConfigurationErrors errors, TranscheckConfiguration transcheckConfig);
}
