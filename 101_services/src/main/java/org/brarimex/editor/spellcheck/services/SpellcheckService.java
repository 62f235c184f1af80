/*
 * Declares the spellcheck lifecycle: connect for a target locale using the options and ignore
 * settings, then check text for misspelled words or get suggestions for an XLIFF segment through a
 * configuration item, and finally disconnect that item. Connect has two forms: one returns the
 * repository holder wrapped in a result, the other takes a SpellcheckConfigurationItem, which has
 * setters for the same two values.
 */
package org.brarimex.editor.spellcheck.services;

import java.io.IOException;
import java.util.List;

import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.spellcheck.services.item.SpellcheckConfigurationItem;
import org.brarimex.editor.spellcheck.services.item.SpellcheckOptionsConfigurationItem;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.spellcheck.SegmentSuggestionHit;

public interface SpellcheckService {

    SpellcheckServiceResult<SpellcheckRepositoryHolder> connect(SpellcheckOptionsConfigurationItem optionsItem,
            SpellcheckIgnoreConfiguration ignoreConfiguration, Locale targetLocale)
            throws SpellcheckServiceException, IOException;

    void connect(SpellcheckOptionsConfigurationItem optionsItem, SpellcheckConfigurationItem configurationItem,
            SpellcheckIgnoreConfiguration ignoreConfiguration, Locale targetLocale)
            throws SpellcheckServiceException, IOException;

    /**
     * Two overloads report the locales that lack a dictionary, taking either an explicit list of
     * locales with the options or a whole project.
     */
    List<Locale> detectMissingDictionaryLocales(SpellcheckOptionsConfigurationItem optionsItem,
            List<Locale> targetLocales);

    List<Locale> detectMissingDictionaryLocales(MlProject project);

    void disconnect(SpellcheckConfigurationItem configurationItem) throws SpellcheckServiceException;

    List<SegmentSuggestionHit> getMisspelledWords(String text, SpellcheckConfigurationItem configurationItem,
            Locale targetLocale) throws SpellcheckServiceException;

    List<SegmentSuggestionHit> getSuggestions(XliffSegment segment, SpellcheckConfigurationItem configurationItem)
            throws SpellcheckServiceException;

}
