/*
 * Mutable holder for a set of suggestion entries. The setter stores the given reference and the
 * getter returns that same reference, without copying.
 */
package org.brarimex.editor.autosuggest.services;

import java.util.Set;

public class AutosuggestionResult {
    private Set<SuggestionData> _suggestionData;

    public Set<SuggestionData> getSuggestionData() {
        return _suggestionData;
    }

    public void setSuggestionData(Set<SuggestionData> suggestionData) {
        _suggestionData = suggestionData;
    }
}
