// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): SpellCheckRepositoriesProvider.
package org.brarimex.tm3.commonlayer;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.spellcheck.ISpellChecker;
import org.brarimex.tm3.api.spellcheck.ISpellCheckerProvider;
import org.brarimex.tm3.api.spellcheck.SegmentSuggestionHit;
import org.brarimex.tm3.api.spellcheck.SuggestionInfo;

/**
 * Checks spelling with the first connected spell checker whose (target) locale accepts the
 * language asked for.
 */
public class SpellCheckRepositoriesProvider extends AbstractRepositoriesProvider<ISpellCheckerProvider, ISpellCheckerProvider>
        implements ISpellChecker {

    public SpellCheckRepositoriesProvider(ConnectorProvider connectorProvider, List<ConnectionInfo> connectionInfos)
            throws TmException {
        super(connectorProvider, connectionInfos, ISpellCheckerProvider.class);
    }

    public ISpellChecker getChecker() {
        return this;
    }

    /** The misspellings of the text, in a list the caller may change. */
    @Override
    public List<SegmentSuggestionHit> getSegmentSuggestions(String text, Locale locale) throws TmException {
        return new ArrayList<>(checker(locale).getSegmentSuggestions(text, locale));
    }

    /** The misspellings of the segment's target; none when it has no target. */
    public List<SegmentSuggestionHit> getSegmentSuggestions(XliffSegment segment) throws TmException {
        if (segment.getTarget() == null) {
            return new ArrayList<>();
        }
        return getSegmentSuggestions(segment.getTarget().getTextWithWhite(), segment.getTargetLocale());
    }

    @Override
    public SuggestionInfo getSuggestions(String word, Locale locale) throws TmException {
        return checker(locale).getSuggestions(word, locale);
    }

    private ISpellChecker checker(Locale locale) throws TmException {
        for (ISpellCheckerProvider provider : readableConnectors(null, locale)) {
            return provider.getChecker();
        }
        throw new TmException("No spell checker is connected for " + locale);
    }
}
