/*
 * Turns glossary lookup results into lists of plain string-keyed maps for the editor view.
 * convertSegmentTermHitsToTermSuggestionsList wraps each segment hit into a TermSuggestions and
 * numbers every suggested term with one counter that runs across all hits. prepareTermHitsInSource
 * then turns those suggestions into term maps that carry that number as the UI id. The highlight
 * methods turn source or target HighlightedHit lists into offset, length and match-kind maps.
 * prepareTermHitsInTarget builds one view per hit position of each target term. The class keeps no
 * state besides constants, so its methods can be called in any order.
 */
package org.brarimex.editor.wui.elements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.glossary.services.SingleTerm;
import org.brarimex.editor.glossary.services.TermSuggestions;
import org.brarimex.editor.glossary.services.highlight.HighlightedHit;
import org.brarimex.editor.glossary.services.highlight.HighlightedTermType;
import org.brarimex.editor.glossary.services.highlight.HighlightingResult;
import org.brarimex.editor.glossary.services.highlight.HitPosition;
import org.brarimex.foundation3.xliff.differences.Range;
import org.brarimex.tm3.api.glossary.GlossaryField;
import org.brarimex.tm3.api.glossary.SegmentTermHit;
import org.brarimex.tm3.api.glossary.Term;
import org.brarimex.tm3.api.glossary.TermAttribute;

public class GlossaryDataPreparator {

    public static final String TERMINOLOGY_HIGHLIGHT_RANGE_SOURCE = "terminologyRangeSource";

    public static final String TERMINOLOGY_HIGHLIGHT_RANGE_TARGET = "terminologyRangeTarget";

    public static final String VIEW_GLOSS_SOURCE_DATA = "glossarySourceData";

    public static final String VIEW_GLOSS_TARGET_DATA = "glossaryTargetData";

    /**
     * Holds the same string as VIEW_GLOSS_LENGTH, so highlight maps and hit range maps both use
     * the key "length".
     */
    private static final String SINGLE_TERM_HIGHLIGHT_DESCRIPTION_LENGHT = "length";

    private static final String SINGLE_TERM_HIGHLIGHT_DESCRIPTION_OFFSET = "offset";

    private static final String SINGLE_TERM_HIGHLIGHT_DESCRIPTION_TERM_MATCH = "termMatch";

    /**
     * Key for the attribute map that prepareAttributesMapForUI builds from the term's source
     * attributes.
     */
    private static final String VIEW_GLOSS_SOURCE_ATTRIBUTES = "sourceAttributes";

    private static final String VIEW_GLOSS_TARGET_ATTRIBUTES = "targetAttributes";

    /**
     * Key under which the term's DESCRIPTION metadata goes into each attribute map; an attribute
     * whose type is also "Description" is appended to it after "; ".
     */
    protected static final String VIEW_GLOSS_DESCRIPTION = "Description";

    protected static final String VIEW_GLOSS_FUZZY = "fuzzy";

    protected static final String VIEW_GLOSS_LENGTH = "length";

    protected static final String VIEW_GLOSS_NAME = "glossaryName";

    protected static final String VIEW_GLOSS_OFFSET = "offset";

    protected static final String VIEW_GLOSS_RANGE = "hitRange";

    protected static final String VIEW_GLOSS_SOURCE = "source";

    protected static final String VIEW_GLOSS_TARGET = "target";

    protected static final String VIEW_GLOSS_TERMS = "terms";

    protected static final String VIEW_GLOSSARY_ID = "glossaryId";

    // UI-side id of a term hit, numbered within this preparator's output
    protected static final String VIEW_ID = "id";

    // id of the Term object itself
    protected static final String VIEW_REAL_TERM_ID = "realTermId";

    /**
     * Gives one TermSuggestions per hit, in input order. termIndex starts at 1 and is never reset,
     * so ids are unique across the whole result: two hits with 2 and 3 terms get ids 1, 2 and 3,
     * 4, 5. A null list throws NullPointerException at size().
     */
    public List<TermSuggestions> convertSegmentTermHitsToTermSuggestionsList(List<SegmentTermHit> glossHits) {
	List<TermSuggestions> list = new ArrayList<TermSuggestions>(glossHits.size());
	int termIndex = 1;
	for (SegmentTermHit segmentTermHit : glossHits) {
	    Range range = segmentTermHit.getRange();
	    int length = range.getLength();
	    int offset = range.getOffset();

	    Term[] terms = segmentTermHit.getSuggestions();
	    List<SingleTerm> termList = new ArrayList<SingleTerm>(terms.length);
	    for (Term term : terms) {
		SingleTerm singleTerm = new SingleTerm(term, termIndex);
		termList.add(singleTerm);
		termIndex++;
	    }

	    // The constructor takes offset first, then length, which is the reverse of the order the
	    // Range values were read in.
	    TermSuggestions termSuggestions = new TermSuggestions(offset, length, termList);
	    list.add(termSuggestions);
	}
	return list;
    }

    /**
     * Makes one map per highlighted source hit, holding offset (the hit position), length and a
     * match-kind string.
     */
    public List<Object> prepareTermHighlightInSource(HighlightingResult highlightingResult) {
	List<Object> teminologyRange = new ArrayList<Object>();
	List<HighlightedHit> sourceHits = highlightingResult.getSource();
	for (HighlightedHit sourceHit : sourceHits) {
	    int length = sourceHit.getLength();
	    int offset = sourceHit.getPosition();
	    HighlightedTermType type = sourceHit.getType();
	    // This skip must stay before prepareHighlitedTermType, because that method throws for
	    // NO_HIGHLIGHT.
	    if (HighlightedTermType.NO_HIGHLIGHT == type) {
		continue;
	    }
	    String termMatch = prepareHighlitedTermType(type);
	    Map<String, Object> descriptionMap = new HashMap<String, Object>();
	    descriptionMap.put(SINGLE_TERM_HIGHLIGHT_DESCRIPTION_OFFSET, offset);
	    descriptionMap.put(SINGLE_TERM_HIGHLIGHT_DESCRIPTION_LENGHT, length);
	    descriptionMap.put(SINGLE_TERM_HIGHLIGHT_DESCRIPTION_TERM_MATCH, termMatch);

	    teminologyRange.add(descriptionMap);
	}
	return teminologyRange;
    }

    /**
     * Mirrors prepareTermHighlightInSource but reads the target hits of the same result.
     */
    public List<Object> prepareTermHighlightInTarget(HighlightingResult highlightingResult) {
	List<Object> teminologyRange = new ArrayList<Object>();
	List<HighlightedHit> targetHits = highlightingResult.getTarget();
	for (HighlightedHit targetHit : targetHits) {
	    int length = targetHit.getLength();
	    int offset = targetHit.getPosition();
	    HighlightedTermType type = targetHit.getType();
	    if (HighlightedTermType.NO_HIGHLIGHT == type) {
		continue;
	    }
	    String termMatch = prepareHighlitedTermType(type);
	    Map<String, Object> descriptionMap = new HashMap<String, Object>();
	    descriptionMap.put(SINGLE_TERM_HIGHLIGHT_DESCRIPTION_OFFSET, offset);
	    descriptionMap.put(SINGLE_TERM_HIGHLIGHT_DESCRIPTION_LENGHT, length);
	    descriptionMap.put(SINGLE_TERM_HIGHLIGHT_DESCRIPTION_TERM_MATCH, termMatch);

	    teminologyRange.add(descriptionMap);
	}
	return teminologyRange;
    }

    /**
     * Each TermSuggestions becomes one map holding "terms", the term views, and "hitRange", its
     * length and offset. terminologyNameMap maps a glossary name to the value stored under
     * glossaryId.
     */
    public List<Object> prepareTermHitsInSource(List<TermSuggestions> terminologyMathces,
	    Map<String, String> terminologyNameMap) {

	List<Object> glossHitsView = new ArrayList<Object>(terminologyMathces.size());
	for (TermSuggestions th : terminologyMathces) {
	    Map<String, Object> hitView = new HashMap<String, Object>();
	    List<SingleTerm> suggestions = th.getTerms();
	    List<Object> termList = processSourceSuggestions(suggestions, terminologyNameMap);

	    Map<String, Object> rangeMap = new HashMap<String, Object>(2);
	    rangeMap.put(VIEW_GLOSS_LENGTH, th.getLength());
	    rangeMap.put(VIEW_GLOSS_OFFSET, th.getOffset());

	    hitView.put(VIEW_GLOSS_TERMS, termList);
	    hitView.put(VIEW_GLOSS_RANGE, rangeMap);

	    glossHitsView.add(hitView);
	}
	return glossHitsView;
    }

    /**
     * A null map gives an empty list. Otherwise each HitPosition of a term adds one entry, so a
     * term found at 3 positions adds 3 entries. The order follows the map's iteration order. These
     * term views carry no fuzzy flag and no ids.
     */
    public List<Object> prepareTermHitsInTarget(Map<Term, List<HitPosition>> targetTerms) {
	List<Object> glossHitsView;
	if (targetTerms == null) {
	    glossHitsView = new ArrayList<Object>(0);
	} else {
	    glossHitsView = new ArrayList<Object>(targetTerms.size());
	    for (Map.Entry<Term, List<HitPosition>> targetTermEntry : targetTerms.entrySet()) {
		// This one-element list is shared by every hit view of this term, so a change made through
		// one entry shows in all of them.
		List<Object> termList = new ArrayList<Object>(1);
		Map<String, Object> termView = new HashMap<String, Object>();

		Term term = targetTermEntry.getKey();
		String glossaryName = term.getGlossaryName();
		// The same description goes into both the source and the target attribute maps.
		String description = prepareTermDescription(term);

		termView.put(VIEW_GLOSS_SOURCE, term.getSource());
		termView.put(VIEW_GLOSS_SOURCE_ATTRIBUTES,
			prepareAttributesMapForUI(description, term.getSourceAttributes()));
		termView.put(VIEW_GLOSS_TARGET, term.getTarget());
		termView.put(VIEW_GLOSS_TARGET_ATTRIBUTES,
			prepareAttributesMapForUI(description, term.getTargetAttributes()));
		termView.put(VIEW_GLOSS_NAME, glossaryName);
		termList.add(termView);
		for (HitPosition hitPosition : targetTermEntry.getValue()) {
		    int length = hitPosition.getLength();
		    int position = hitPosition.getPosition();

		    Map<String, Object> rangeMap = new HashMap<String, Object>(2);
		    rangeMap.put(VIEW_GLOSS_LENGTH, length);
		    rangeMap.put(VIEW_GLOSS_OFFSET, position);

		    Map<String, Object> hitView = new HashMap<String, Object>();
		    hitView.put(VIEW_GLOSS_TERMS, termList);
		    hitView.put(VIEW_GLOSS_RANGE, rangeMap);
		    glossHitsView.add(hitView);
		}
	    }
	}
	return glossHitsView;
    }

    /**
     * Puts the description first when it is non-empty, then each attribute under its type.
     * Repeated types are joined, so A=x followed by A=y gives A="x; y". A null attribute list
     * throws.
     */
    private Map<String, String> prepareAttributesMapForUI(String description, List<TermAttribute> attributes) {
	Map<String, String> attributesMap = new HashMap<String, String>();
	if (StringUtils.isNotEmpty(description)) {
	    attributesMap.put(VIEW_GLOSS_DESCRIPTION, description);
	}

	for (TermAttribute attribute : attributes) {
	    if (attributesMap.containsKey(attribute.getType())) {
		String currentValue = attributesMap.get(attribute.getType());
		String expandedValue = currentValue + "; " + attribute.getValue();
		attributesMap.put(attribute.getType(), expandedValue);
		continue;
	    }

	    attributesMap.put(attribute.getType(), attribute.getValue());
	}
	return attributesMap;
    }

    /**
     * Maps the four highlight kinds to view strings. Any other constant, NO_HIGHLIGHT included,
     * throws IllegalArgumentException.
     */
    private String prepareHighlitedTermType(HighlightedTermType type) {
	String result;
	switch (type) {
	case EXACT:
	    result = "exactMatch";
	    break;
	case FUZZY:
	    result = "fuzzyMatch";
	    break;
	case EXACT_NO_MATCH:
	    result = "exactNoMatch";
	    break;
	case FUZZY_NO_MATCH:
	    result = "fuzzyNoMatch";
	    break;
	default:
	    throw new IllegalArgumentException("bad enum type: " + type);
	}

	return result;
    }

    /**
     * Returns null when the term has no metadata or the metadata has no DESCRIPTION entry.
     */
    private String prepareTermDescription(Term term) {
	String description = null;
	Map<GlossaryField, String> metadata = term.getMetadata();
	if (metadata != null) {
	    description = metadata.get(GlossaryField.DESCRIPTION);
	}
	return description;
    }

    /**
     * Builds one full term view per suggestion, with source and target text, attribute maps, fuzzy
     * flag, real term id, UI id, glossary id and name.
     */
    private List<Object> processSourceSuggestions(List<SingleTerm> terms, Map<String, String> terminologyNameMap) {
	List<Object> termList = new ArrayList<Object>(terms.size());
	for (SingleTerm termsForSinglePositionInSegment : terms) {
	    Term term = termsForSinglePositionInSegment.getTerm();
	    long uiTermId = termsForSinglePositionInSegment.getFakeTermId();

	    Map<String, Object> termView = new HashMap<String, Object>(2);

	    // A null fuzzy flag counts as false, so the view always holds a boolean.
	    boolean fuzzy = term.getFuzzy() == null ? false : term.getFuzzy().booleanValue();
	    String glossaryName = term.getGlossaryName();
	    String description = prepareTermDescription(term);
	    termView.put(VIEW_GLOSS_SOURCE, term.getSource());
	    termView.put(VIEW_GLOSS_SOURCE_ATTRIBUTES,
		    prepareAttributesMapForUI(description, term.getSourceAttributes()));
	    termView.put(VIEW_GLOSS_TARGET, term.getTarget());
	    termView.put(VIEW_GLOSS_TARGET_ATTRIBUTES,
		    prepareAttributesMapForUI(description, term.getTargetAttributes()));
	    termView.put(VIEW_GLOSS_FUZZY, fuzzy);
	    termView.put(VIEW_REAL_TERM_ID, term.getId());
	    termView.put(VIEW_ID, uiTermId);
	    // Stores null when the glossary name has no entry in the map.
	    termView.put(VIEW_GLOSSARY_ID, terminologyNameMap.get(glossaryName));
	    termView.put(VIEW_GLOSS_NAME, glossaryName);
	    termList.add(termView);
	}
	return termList;
    }

}
