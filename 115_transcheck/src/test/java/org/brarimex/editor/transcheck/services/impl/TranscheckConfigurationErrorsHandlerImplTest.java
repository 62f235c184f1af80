/*
 * Tests TranscheckConfigurationErrorsHandlerImpl on two points. First, whether a run continues
 * given the recorded gaps and the gaps the configuration marks as optional. Second, how the
 * missing-dictionary message is worded for one language versus several.
 */
package org.brarimex.editor.transcheck.services.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.brarimex.editor.transcheck.services.TranscheckConfigurationErrorType;
import org.brarimex.editor.transcheck.services.TranscheckConfigurationErrors;
import org.brarimex.editor.transcheck.services.config.TranscheckConfiguration;
import org.brarimex.foundation.locale.Locale;
import org.junit.jupiter.api.Test;

/**
 * Missing check data stops a transcheck run unless the run lists that gap as optional, and the
 * user is told which dictionaries are missing.
 */
class TranscheckConfigurationErrorsHandlerImplTest {

    /**
     * JUnit creates a new test instance for each method, so each test gets its own handler.
     */
    private final TranscheckConfigurationErrorsHandlerImpl _handler = new TranscheckConfigurationErrorsHandlerImpl();

    @Test
    void runGoesOnOnlyWhenEveryGapIsOptional() {
        TranscheckConfigurationErrors errors = new TranscheckConfigurationErrors();
        TranscheckConfiguration config = new TranscheckConfiguration(new ArrayList<>(), new ArrayList<>(),
                new ArrayList<>());
        // With no recorded gaps the run continues, even with an empty configuration.
        assertTrue(_handler.shouldContinueWithTranscheck(errors, config));

        errors.addMissingTranscheckTestData(TranscheckConfigurationErrorType.NO_TESTS_ENABLED);
        // A single gap that is not listed as optional stops the run.
        assertFalse(_handler.shouldContinueWithTranscheck(errors, config));

        // Marking that same type optional on the configuration, with the errors unchanged, lets
        // the run continue again.
        config.addOptionalError(TranscheckConfigurationErrorType.NO_TESTS_ENABLED);
        assertTrue(_handler.shouldContinueWithTranscheck(errors, config));
    }

    @Test
    void missingDictionariesAreNamed() {
        // One locale selects the singular format string, and two select the plural one.
        String one = _handler.createMissingDictioraryLanguagesMessage(Collections.singletonList(Locale.get("de-DE")));
        String two = _handler.createMissingDictioraryLanguagesMessage(
                Arrays.asList(Locale.get("de-DE"), Locale.get("fr-FR")));

        assertEquals(String.format(TranscheckConfigurationErrorsHandlerImpl.MISSING_DICTIONARY_CONTENT_VIEWABLE, "de-DE"),
                one);
        // Locales are joined with a comma and a space in list order, so de-DE then fr-FR gives
        // "de-DE, fr-FR".
        assertEquals(String.format(TranscheckConfigurationErrorsHandlerImpl.MISSING_DICTIONARIES_CONTENT_VIEWABLE,
                "de-DE, fr-FR"), two);
        assertTrue(two.contains("de-DE, fr-FR"));
    }
}
