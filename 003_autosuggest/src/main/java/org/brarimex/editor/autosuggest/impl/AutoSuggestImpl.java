/*
 * Builds the sets of SuggestionData offered while typing a translation, from five inputs: glossary
 * term hits, machine-translation segments, the source text itself, translation-memory subsegment
 * hits and full translation-memory segments. Each public method converts its own input and tags
 * the results with an AutoSuggestionType. The TM, MT and subsegment paths share
 * getTmSuggestionsInternal, which turns segment targets into suggestions, and most results pass
 * through sort. The source path delegates to SimplePatterns, PatternsWithSubSuggesions,
 * PatternsWithSubGrouping and NumberSuggestionProvider and merges their sets. The class has no
 * fields, so its methods may be called in any order.
 */
package org.brarimex.editor.autosuggest.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.brarimex.editor.autosuggest.services.AutoSuggestService;
import org.brarimex.editor.autosuggest.services.AutoSuggestionType;
import org.brarimex.editor.autosuggest.services.SuggestionData;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.tm3.api.SubSegmentHit;
import org.brarimex.tm3.api.XliffTmSegment;
import org.brarimex.tm3.api.glossary.SegmentTermHit;
import org.brarimex.tm3.api.glossary.Term;

public class AutoSuggestImpl implements AutoSuggestService {

	@Override
	public Set<SuggestionData> getGlossarySuggestions(List<SegmentTermHit> glossHits) {

		// A null list yields an empty set; the loops below assume that every hit and its
		// getSuggestions array are non-null.
		if (glossHits == null) {
			return new HashSet<>(0);
		}

		Set<SuggestionData> glossarySuggestions = new HashSet<>(2 * glossHits.size());

		for (SegmentTermHit entry : glossHits) {
			Term[] terms = entry.getSuggestions();
			for (int i = 0; i < terms.length; i++) {
				String target = terms[i].getTarget();
				String source = terms[i].getSource();
				// Each Term of each hit becomes one GLOSSARY suggestion built from the term's
				// target and source text.
				SuggestionData sourceTargetSuggestionData = new SuggestionData(target, source,
						AutoSuggestionType.GLOSSARY);
				glossarySuggestions.add(sourceTargetSuggestionData);
			}
		}
		Set<SuggestionData> autoSuggestions = new HashSet<>(glossarySuggestions.size());
		autoSuggestions.addAll(sort(glossarySuggestions));
		return autoSuggestions;

	}

	@Override
	public Set<SuggestionData> getMtSuggestions(List<XliffTmSegment> tmSegments) {
		// tmSegments must be non-null here, because unlike getGlossarySuggestions this method has
		// no null check; only segments flagged isMt are kept.
		List<XliffTmSegment> mtSuggestions = new ArrayList<>();
		for (XliffTmSegment entry : tmSegments) {
			if (entry.isMt()) {
				mtSuggestions.add(entry);
			}
		}
		// getTmSuggestionsInternal(List, ...) skips missing targets and empty strings
		Set<SuggestionData> mtSuggestionData = getTmSuggestionsInternal(mtSuggestions,
				AutoSuggestionType.MACHINE_TRANSLATION);
		return sort(mtSuggestionData);
	}

	@Override
	public Set<SuggestionData> getSourceAutoSuggestions(String sourceText, BlProject blProject) {
		// Merges the four source-text providers into one set; NumberSuggestionProvider also needs
		// blProject for the source and target locales and the project's separator settings.
		Set<SuggestionData> autoSuggestions = new HashSet<>();
		Set<SuggestionData> suggestions;
		suggestions = SimplePatterns.getSuggestions(sourceText);
		autoSuggestions.addAll(suggestions);
		suggestions = PatternsWithSubSuggesions.getSuggestions(sourceText);
		autoSuggestions.addAll(suggestions);
		suggestions = PatternsWithSubGrouping.getSuggestions(sourceText);
		autoSuggestions.addAll(sort(suggestions));

		// number suggestion
		suggestions = NumberSuggestionProvider.getSuggestions(sourceText, blProject);
		autoSuggestions.addAll(sort(suggestions));

		return autoSuggestions;
	}

	@Override
	public Set<SuggestionData> getTmSubsegmentSuggestions(List<SubSegmentHit> subSegmentHits) {

		Set<SuggestionData> autoSuggestions = new HashSet<>();

		// Each hit's matches are split by isSecondary so the two groups carry
		// PRIMARY_TM_SUBSEGMENT and SECONDARY_TM_SUBSEGMENT, and the results from all hits collect
		// in one set before the single sort at the end.
		for (SubSegmentHit subSegmentHit : subSegmentHits) {
			XliffTmSegment[] subSegmentTmMatches = subSegmentHit.getSuggestions();

			List<XliffTmSegment> subSegmentHitsFromPrimary = new ArrayList<>(subSegmentTmMatches.length);
			List<XliffTmSegment> subSegmentHitsFromSecondary = new ArrayList<>(subSegmentTmMatches.length);
			for (XliffTmSegment entry : subSegmentTmMatches) {
				if (entry.isSecondary()) {
					subSegmentHitsFromSecondary.add(entry);
				} else {
					subSegmentHitsFromPrimary.add(entry);
				}
			}
			Set<SuggestionData> primaryTmSubsegmentSuggestions = getTmSuggestionsInternal(subSegmentHitsFromPrimary,
					AutoSuggestionType.PRIMARY_TM_SUBSEGMENT);
			Set<SuggestionData> secondaryTmSubsegmentSuggestions = getTmSuggestionsInternal(subSegmentHitsFromSecondary,
					AutoSuggestionType.SECONDARY_TM_SUBSEGMENT);
			autoSuggestions.addAll(primaryTmSubsegmentSuggestions);
			autoSuggestions.addAll(secondaryTmSubsegmentSuggestions);

		}
		return sort(autoSuggestions);

	}

	@Override
	public Set<SuggestionData> getTmSuggestions(List<XliffTmSegment> tmSegments) {

		List<XliffTmSegment> segmentHitsFromSecondary = new ArrayList<>();
		List<XliffTmSegment> segmentHitsFromPrimary = new ArrayList<>();
		for (XliffTmSegment entry : tmSegments) {
			// Only ever add this hit to the autosuggestion list if it's NOT an MT hit.
			// MT hits are handled by getMtSuggestions.
			if (!entry.isMt()) {
				if (entry.isSecondary()) {
					segmentHitsFromSecondary.add(entry);
				} else {
					segmentHitsFromPrimary.add(entry);
				}
			}
		}
		// getTmSuggestionsInternal eliminates nulls and empty string suggestions
		Set<SuggestionData> autoSuggestions = getTmSuggestionsInternal(segmentHitsFromPrimary,
				AutoSuggestionType.PRIMARY_TM);
		Set<SuggestionData> secondaryTmSuggestions = getTmSuggestionsInternal(segmentHitsFromSecondary,
				AutoSuggestionType.SECONDARY_TM);
		// getTmSuggestionsInternal returns a freshly created HashSet, so the secondary results can
		// be added straight into the primary set.
		autoSuggestions.addAll(secondaryTmSuggestions);
		return sort(autoSuggestions);
	}

	/**
	 * Uses the target's text with whitespace kept as both text values of the suggestion; no
	 * segment flags are checked here, so callers must partition the segments first.
	 */
	private Set<SuggestionData> getTmSuggestionsInternal(List<XliffTmSegment> tmSegments,
			AutoSuggestionType type) {
		Set<SuggestionData> autoSuggestions = new HashSet<>();

		for (XliffTmSegment entry : tmSegments) {
			XliffTarget target = entry.getTarget();
			if (target != null) {

				String textWithWhite = target.getTextWithWhite();
				if (StringUtils.isNotEmpty(textWithWhite)) {
					autoSuggestions.add(new SuggestionData(textWithWhite, textWithWhite, type));
				}
			}
		}

		return autoSuggestions;
	}

	/**
	 * Sorts the suggestions by suggested text and returns them as a new set.
	 */
	private Set<SuggestionData> sort(Set<SuggestionData> suggestions) {
		// Sorting compares getSuggestedText with String.compareTo, so every suggestion must have
		// non-null suggested text; the sorted array is then copied into a new HashSet.
		SuggestionData[] suggestionsArray = suggestions.toArray(new SuggestionData[suggestions.size()]);
		Arrays.sort(suggestionsArray, new Comparator<SuggestionData>() {
			@Override
			public int compare(SuggestionData o1, SuggestionData o2) {
				return o1.getSuggestedText().compareTo(o2.getSuggestedText());
			}
		});
		return new HashSet<>(Arrays.asList(suggestionsArray));

	}
}
