/*
 * Builds the set of autocomplete suggestions for one segment from five sources: TM subsegment
 * hits, glossary hits, TM segments, machine translation and the segment's source text. The
 * project's auto-suggest configuration switches each source on or off separately. The config
 * object supplies every input, and the owning preparator service supplies the AutoSuggestService
 * each time one is needed. Results are appended to one insertion-ordered set in a fixed source
 * order, so earlier sources' entries come first and an entry equal to one already added is not
 * added again.
 */
package org.brarimex.editor.xliff.segment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.brarimex.editor.autosuggest.services.AutoSuggestService;
import org.brarimex.editor.autosuggest.services.SuggestionData;
import org.brarimex.editor.preferences.services.items.AutoSuggestConfigurationItem;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.SubSegmentHit;
import org.brarimex.tm3.api.XliffTmSegment;
import org.brarimex.tm3.api.glossary.SegmentTermHit;

public class PrepareSuggestionSubWorker {

    /**
     * The owning service, asked for the AutoSuggestService on every call to getAutoSuggestService;
     * the service is never stored here.
     */
    private SegmentPreparatorServiceImpl caller;

    protected PrepareSuggestionSubWorker(SegmentPreparatorServiceImpl caller) {
        this.caller = caller;
    }

    /**
     * Returns an empty set when the project has no AutoSuggestConfigurationItem. Otherwise the
     * result holds entries in this order: TM subsegment, glossary, TM, MT, then source-derived.
     * The config's project must be non-null because it is dereferenced at once.
     */
    public Set<SuggestionData> createSuggestions(PrepareSuggestionSubWorkerConfig config) {

        BlProject blProject = config.getBlProject();
        MlProject mlProject = blProject.getMlProject();
        AutoSuggestConfigurationItem autoSuggestItem =
                mlProject.getProjectConfigurationItem(AutoSuggestConfigurationItem.class);
        List<SubSegmentHit> subSegmentHits = config.getSubSegmentHits();
        List<SegmentTermHit> glossHits = config.getGlossHits();
        List<XliffTmSegment> tmSegments = config.getTmSegments();
        XliffSegment segment = config.getSegment();
        // LinkedHashSet keeps first-insertion order and drops any suggestion equal to one already
        // present, so a TM hit also returned by MT keeps its TM position.
        Set<SuggestionData> allSuggestions = new LinkedHashSet<>();

        if (autoSuggestItem != null) {
            // Tm subsegment suggestions
            if (autoSuggestItem.isAutoCompleteTmSubSegment() && (subSegmentHits != null)) {
                Set<SuggestionData> suggestions =
                        getAutoSuggestService().getTmSubsegmentSuggestions(subSegmentHits);
                allSuggestions.addAll(suggestions);
            }

            // Glossary suggestions
            if (autoSuggestItem.isAutoCompleteGloss()) {
                Set<SuggestionData> suggestions =
                        getAutoSuggestService().getGlossarySuggestions(glossHits);
                allSuggestions.addAll(suggestions);
            }

            // Tm suggestions
            if (autoSuggestItem.isAutoCompleteTm() && (tmSegments != null)) {
                Set<SuggestionData> suggestions =
                        getAutoSuggestService().getTmSuggestions(tmSegments);
                allSuggestions.addAll(suggestions);
            }

            // Mt suggestions
            if (autoSuggestItem.isAutoCompleteMt() && (tmSegments != null)) {
                Set<SuggestionData> suggestions =
                        getAutoSuggestService().getMtSuggestions(tmSegments);
                allSuggestions.addAll(suggestions);
            }

            // Numbers suggestions
            if (autoSuggestItem.isAutoCompleteSource() && segment != null && segment.getSource() != null) {
                String sourceText = segment.getSource().getTextWithWhite();
                Set<SuggestionData> suggestions =
                        getAutoSuggestService().getSourceAutoSuggestions(sourceText, blProject);
                allSuggestions.addAll(sortNumberSuggestions(suggestions));
            }

        }

        return allSuggestions;
    }

    private AutoSuggestService getAutoSuggestService() {
        return this.caller.getAutoSuggestService();
    }

    /**
     * Copies the set into a list, sorts it by SuggestionData's own compareTo, and wraps the sorted
     * list in a LinkedHashSet so that order survives when the result is merged into
     * allSuggestions. For example, entries inserted as B, A come back as A, B when A compares
     * lower.
     */
    private Set<SuggestionData> sortNumberSuggestions(Set<SuggestionData> suggestions) {
        List<SuggestionData> suggestionsList = new ArrayList<SuggestionData>(suggestions);
        Collections.sort(suggestionsList, new Comparator<SuggestionData>() {
            @Override
            public int compare(SuggestionData o1, SuggestionData o2) {
                return o1.compareTo(o2);
            }
        });
        return new LinkedHashSet<SuggestionData>(suggestionsList);
    }
}
