/*
 * Holds one session's spellcheck choices: a map from a misspelled word to the replacement the user
 * accepted, and a list of words to ignore. The getters return the live collections, so the adders
 * and any caller change the same instances.
 */
package org.brarimex.editor.spellcheck.msoffice.tool.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsOfficeToolSpellcheckData {

    private final Map<String, String> _acceptedChangesMisspells;
    private final List<String> _ignoredMisspells = new ArrayList<>();

    public MsOfficeToolSpellcheckData() {
        _acceptedChangesMisspells = new HashMap<>();
    }

    /**
     * @return the acceptedChangesMisspells
     */
    public Map<String, String> getAcceptedChangesMisspells() {
        return _acceptedChangesMisspells;
    }

    /**
     * @return the ignoredMisspells
     */
    public List<String> getIgnoredMisspells() {
        return _ignoredMisspells;
    }

    /**
     * A later call with the same misspelled word replaces the change stored earlier.
     */
    public void addAcceptedChangeMisspell(String misspelledWord, String acceptedChange) {
        getAcceptedChangesMisspells().put(misspelledWord, acceptedChange);
    }

    /**
     * The list does not check for an existing entry, so repeated words are kept; lookups only use
     * contains, so a repeat changes no result.
     */
    public void addIgnoredMisspell(String wordToIgnore) {
        getIgnoredMisspells().add(wordToIgnore);
    }
}
