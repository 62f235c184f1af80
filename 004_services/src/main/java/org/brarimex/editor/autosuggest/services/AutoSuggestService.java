/*
 * Declares operations that turn glossary term hits, machine-translation and translation-memory
 * segment hits, subsegment hits, or a project's source segment into sets of suggestion entries.
 * Behaviour on empty or null input is left to implementations.
 */
package org.brarimex.editor.autosuggest.services;

import java.util.List;
import java.util.Set;

import org.brarimex.editor.project.services.BlProject;
import org.brarimex.tm3.api.SubSegmentHit;
import org.brarimex.tm3.api.XliffTmSegment;
import org.brarimex.tm3.api.glossary.SegmentTermHit;

public interface AutoSuggestService {
    Set<SuggestionData> getGlossarySuggestions(List<SegmentTermHit> hits);

    Set<SuggestionData> getMtSuggestions(List<XliffTmSegment> hits);

    Set<SuggestionData> getSourceAutoSuggestions(String segment, BlProject project);

    Set<SuggestionData> getTmSubsegmentSuggestions(List<SubSegmentHit> hits);

    Set<SuggestionData> getTmSuggestions(List<XliffTmSegment> hits);
}
