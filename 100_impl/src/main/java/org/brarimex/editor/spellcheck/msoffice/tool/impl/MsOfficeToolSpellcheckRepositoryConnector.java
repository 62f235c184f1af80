/*
 * Wraps an already connected spellcheck provider and filters its results per session. Each session
 * id maps to its own MsOfficeToolSpellcheckData, created lazily on first access by any of the add,
 * get or check methods. A lookup for an unknown session therefore adds an empty entry rather than
 * returning null. getSegmentSuggestions asks the wrapped provider for hits, then drops every hit
 * whose text, cut from the segment by its range, is in that session's ignored list.
 */
package org.brarimex.editor.spellcheck.msoffice.tool.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.differences.Range;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.spellcheck.SegmentSuggestionHit;
import org.brarimex.tm3.commonlayer.ConnectorProvider;
import org.brarimex.tm3.commonlayer.SpellCheckRepositoriesProvider;

/**
 * This class provides the connection to the MS Office spellcheck connector and
 * ignores the specified misspells even if the remote spellcheck result contains them.
 */
public class MsOfficeToolSpellcheckRepositoryConnector extends SpellCheckRepositoriesProvider {

    private final SpellCheckRepositoriesProvider _repositoriesProvider;
    private final Map<String, MsOfficeToolSpellcheckData> _spellcheckData;

    public MsOfficeToolSpellcheckRepositoryConnector(SpellCheckRepositoriesProvider spellCheckRepositoriesProvider) throws TmException {
        // The superclass gets its own empty connector list; suggestions are taken from the wrapped
        // provider instead.
        super(new ConnectorProvider(null), new ArrayList<>());
        _repositoriesProvider = spellCheckRepositoriesProvider;
        _spellcheckData = new HashMap<>();
    }

    public void addAcceptedChangeMisspell(String sessionId, String misspelledWord, String acceptedChange) {
        getSpellcheckData().computeIfAbsent(sessionId, key -> new MsOfficeToolSpellcheckData()).addAcceptedChangeMisspell(misspelledWord, acceptedChange);
    }

    public void addIgnoredMisspell(String sessionId, String wordToIgnore) {
        getSpellcheckData().computeIfAbsent(sessionId, key -> new MsOfficeToolSpellcheckData()).addIgnoredMisspell(wordToIgnore);
    }

    /**
     * @param sessionId
     * @return the acceptedChangesMisspells
     */
    public Map<String, String> getAcceptedChangesMisspells(String sessionId) {
        return getSpellcheckData().computeIfAbsent(sessionId, key -> new MsOfficeToolSpellcheckData()).getAcceptedChangesMisspells();
    }

    public List<SegmentSuggestionHit> getSegmentSuggestions(String sessionId, String segment, Locale locale) throws TmException {
        List<SegmentSuggestionHit> misspells = getRepositoriesProvider().getSegmentSuggestions(segment, locale);
        removeIgnoredMispells(sessionId, misspells, segment);
        return misspells;
    }

    public Map<String, MsOfficeToolSpellcheckData> getSpellcheckData() {
        return _spellcheckData;
    }

    private boolean isMisspellIgnored(String sessionId, SegmentSuggestionHit misspell, String textToCheck) {
        Range range = misspell.getRange();
        // Assumes the range lies inside the segment: offset 4 and length 3 on "the teh" give
        // "teh". A range past the end throws StringIndexOutOfBoundsException.
        String misspelledWord = textToCheck.substring(range.getOffset(), range.getOffset() + range.getLength());
        return getSpellcheckData().computeIfAbsent(sessionId, key -> new MsOfficeToolSpellcheckData()).getIgnoredMisspells().contains(misspelledWord);
    }

    private void removeIgnoredMispells(String sessionId, List<SegmentSuggestionHit> misspells, String segment) {
        // Filters the provider's list in place, so the caller gets the same list back without the
        // ignored hits. The comparison is exact, case-sensitive string equality.
        misspells.removeIf(misspell -> isMisspellIgnored(sessionId, misspell, segment));
    }

    protected SpellCheckRepositoriesProvider getRepositoriesProvider() {
        return _repositoriesProvider;
    }
}
