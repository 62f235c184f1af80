// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): ISpellChecker.
package org.brarimex.tm3.api.spellcheck;

import java.util.List;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.TmException;

/**
 * Checks spelling in a language.
 */
public interface ISpellChecker {

    /** The misspelled words of the text, with suggestions. */
    List<SegmentSuggestionHit> getSegmentSuggestions(String text, Locale locale) throws TmException;

    SuggestionInfo getSuggestions(String word, Locale locale) throws TmException;
}
