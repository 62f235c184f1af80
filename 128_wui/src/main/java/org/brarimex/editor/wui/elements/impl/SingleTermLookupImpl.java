/*
 * Holds the state of a term lookup view and turns it into a nested map for the UI: fonts, a busy
 * flag, glossary suggestions found for segments, and terms found by search. Callers push data
 * through the setters. createState then builds a map with fontDefinition, waitForTermData, terms
 * and searchTerms entries, each added only when its group reports a valid state, and
 * postProcessReading clears the modified flags of the valid groups. A pending refresh makes every
 * group report valid, while a shown busy indicator keeps both term lists out of the map. Both
 * lists are grouped by source text, in the order each source first appears.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.glossary.services.SingleTerm;
import org.brarimex.editor.glossary.services.TermSuggestions;
import org.brarimex.editor.preferences.services.font.FontDescriptor;
import org.brarimex.editor.wui.commons.elements.FontHolder;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.commons.services.impl.SimpleCacheableElement;
import org.brarimex.editor.wui.elements.SingleTermLookup;
import org.brarimex.editor.wui.elements.UWuiSingleElementGroup;
import org.brarimex.editor.wui.services.WuiException;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.glossary.GlossaryField;
import org.brarimex.tm3.api.glossary.Term;
import org.brarimex.tm3.api.glossary.TermAttribute;

public class SingleTermLookupImpl extends SimpleCacheableElement implements SingleTermLookup {

    /**
     * Keys of the top-level state map built by createState; the VIEW_ keys below name the entries
     * of each converted source or target map.
     */
    private static final String GROUP_BUSY_INDICATOR = "waitForTermData";
    protected static final String GROUP_SEARCH_TERMS = "searchTerms";
    protected static final String GROUP_TERMS = "terms";
    protected static final String VIEW_ID = "id";
    protected static final String VIEW_REAL_TERM_ID = "realTermId";
    protected static final String VIEW_TERM_DESCRIPTION = "Description";
    protected static final String VIEW_TERM_FUZZY = "fuzzy";
    protected static final String VIEW_TERM_SOURCE = "source";
    protected static final String VIEW_TERM_SOURCE_ATTRIBUTES = "sourceAttributes";
    protected static final String VIEW_TERM_TARGET = "target";
    protected static final String VIEW_TERM_TARGET_ATTRIBUTES = "targetAttributes";
    protected static final String VIEW_TERM_TARGETS = "targets";
    protected static final String VIEW_TERMINOLOGY_ID = "glossaryId";
    protected static final String VIEW_TERMINOLOGY_NAME = "glossaryName";

    /**
     * Font group, reported valid when its base group is or when a full refresh is pending, so
     * fonts are resent on every refresh.
     */
    private final UWuiSingleElementGroup<FontHolder> _fontHolder = new UWuiSingleElementGroup<FontHolder>() {

        @Override
        public boolean isValidState() {
            return super.isValidState() || isRefreshNeeded();
        }
    };

    /**
     * Returned by getId; the state itself is built with getElementName, which is null here.
     */
    private final String _id;

    /**
     * Set by setRefreshNeeded and cleared by postProcessReading only once the busy indicator is
     * off, so a refresh asked for while busy lasts until the first read after the data arrives.
     */
    private boolean _refreshNeeded;

    /**
     * Unlike the font and busy groups, both term-list groups also require the busy indicator to be
     * off, so no term list is sent while the view waits for data, even during a refresh.
     */
    private final UWuiSingleElementGroup<List<Term>> _searchTermHits = new UWuiSingleElementGroup<List<Term>>() {

        @Override
        public boolean isValidState() {
            return (super.isValidState() || isRefreshNeeded()) && !isShowBusyIndicator();
        }
    };

    /**
     * Maps glossary name to glossary id for search hits; each target's glossaryId is looked up
     * here by its glossary name.
     */
    private Map<String, String> _searchTerminologyNameMap;

    private final UWuiSingleElementGroup<Boolean> _showBusyIndicator = new UWuiSingleElementGroup<Boolean>() {

        @Override
        public boolean isValidState() {
            return super.isValidState() || isRefreshNeeded();
        }
    };

    private Locale _sourceLocale;
    private Locale _targetLocale;

    private final UWuiSingleElementGroup<List<TermSuggestions>> _termHits = new UWuiSingleElementGroup<List<TermSuggestions>>() {

        @Override
        public boolean isValidState() {
            return (super.isValidState() || isRefreshNeeded()) && !isShowBusyIndicator();
        }
    };

    /**
     * Same name-to-id lookup as the search map, but used for the segment suggestions in _termHits.
     */
    private Map<String, String> _terminologyNameMap;

    /**
     * Gives every group a non-null value up front, so the font getters and the unboxing of the
     * busy flag work before any setter has been called.
     */
    public SingleTermLookupImpl(String id) {
        _id = id;

        // Column names line up with the font array indices used below: 0 source, 1 target, 2 for
        // the remaining columns, which getMetadataFont reads.
        _fontHolder.setValue(new FontHolder(new String[] { VIEW_TERM_SOURCE, VIEW_TERM_TARGET, "otherColumns" }));
        _termHits.setValue(new ArrayList<TermSuggestions>());
        _searchTermHits.setValue(new ArrayList<Term>());
        _terminologyNameMap = new HashMap<>();
        _searchTerminologyNameMap = new HashMap<>();
        _showBusyIndicator.setValue(Boolean.FALSE);
    }

    @Override
    public String getElementName() {
        return null;
    }

    @Override
    public String getId() {
        return _id;
    }

    @Override
    public FontDescriptor getMetadataFont() {
        // Index 2 is the third font passed to setFonts.
        return getFontHolderValue().getFonts()[2];
    }

    @Override
    public List<Term> getSearchTermHits() {
        return getSearchTermHitsValue();
    }

    @Override
    public Map<String, String> getSearchTerminologyNameMap() {
        return getSearchTerminologyNameMapInternal();
    }

    @Override
    public FontDescriptor getSourceFont() {
        return getFontHolderValue().getFonts()[0];
    }

    @Override
    public Locale getSourceLocale() {
        return _sourceLocale;
    }

    @Override
    public FontDescriptor getTargetFont() {
        return getFontHolderValue().getFonts()[1];
    }

    @Override
    public Locale getTargetLocale() {
        return _targetLocale;
    }

    @Override
    public List<TermSuggestions> getTermHits() {
        return getTermHitsValue();
    }

    @Override
    public Map<String, String> getTerminologyNameMap() {
        return getTerminologyNameMapInternal();
    }

    @Override
    public boolean isRefreshNeeded() {
        return _refreshNeeded;
    }

    @Override
    public boolean isShowBusyIndicator() {
        return isShowBusyIndicatorValue();
    }

    /**
     * Passes the fonts in source, target, metadata order, which is the index order the font
     * getters read back.
     */
    @Override
    public void setFonts(FontDescriptor sourceFont, FontDescriptor targetFont, FontDescriptor metadataFont)
            throws WuiException {
        // The group is marked modified only when updateFonts reports a change, so setting
        // identical fonts again leaves the modified flag untouched.
        if (getFontHolderValue().updateFonts(new FontDescriptor[] { sourceFont, targetFont, metadataFont })) {
            getFontHolder().setModified(true);
        }
    }

    @Override
    public void setRefreshNeeded() {
        _refreshNeeded = true;
    }

    @Override
    public void setSearchTermHits(List<Term> searchTermHits, Map<String, String> searchTerminologyNameMap)
            throws WuiException {
        // Both arguments are checked before anything is stored, so a rejected call keeps the
        // previous hits and map together.
        if (searchTermHits == null) {
            throw new WuiException("Null searchTermHits");
        }
        if (searchTerminologyNameMap == null) {
            throw new WuiException("Null search terminology name map");
        }

        // The given list and map are kept as passed; later changes to them by the caller show up
        // in the next state built.
        setSearchTermHitsValue(searchTermHits);
        setSearchTerminologyNameMapInternal(searchTerminologyNameMap);
    }

    @Override
    public void setShowBusyIndicator(boolean busy) {
        setShowBusyIndicatorValue(busy);
    }

    @Override
    public void setSourceLocale(Locale sourceLocale) {
        _sourceLocale = sourceLocale;
    }

    @Override
    public void setTargetLocale(Locale targetLocale) {
        _targetLocale = targetLocale;
    }

    @Override
    public void setTermHits(List<TermSuggestions> termHits, Map<String, String> terminologyNameMap)
            throws WuiException {
        // Same all-or-nothing null check as setSearchTermHits, keeping hits and name map in step.
        if (termHits == null) {
            throw new WuiException("Null term hits");
        }
        if (terminologyNameMap == null) {
            throw new WuiException("Null terminology name map");
        }

        setTermHitsValue(termHits);
        setTerminologyNameMapInternal(terminologyNameMap);
    }

    /**
     * Builds one target entry from all SingleTerms grouped under an equal Term. The list is never
     * empty here, because prepareTermsPerSource creates each list only when adding to it.
     */
    private Map<String, Object> convertTarget(List<SingleTerm> termsWithSameTermId,
            Map<String, String> terminlogyNameMap) {

        // All entries share an equal Term, so the first one stands for the group; only the fake
        // ids differ per entry.
        Term term = termsWithSameTermId.get(0).getTerm();
        List<Long> uiTermIds = new ArrayList<>();
        // For example, the same glossary term matched in two segments with fake ids 7 and 9 gives
        // one target whose id entry is [7, 9].
        for (SingleTerm singleTerm : termsWithSameTermId) {
            uiTermIds.add(singleTerm.getFakeTermId());
        }
        String glossaryName = term.getGlossaryName();
        // A null fuzzy flag is sent as false.
        boolean fuzzyValue = term.getFuzzy() == null ? false : term.getFuzzy().booleanValue();
        String description = prepareTermDescription(term);

        Map<String, Object> result = new HashMap<>();
        result.put(VIEW_REAL_TERM_ID, term.getId());
        result.put(VIEW_ID, uiTermIds);
        result.put(VIEW_TERM_TARGET, term.getTarget());
        result.put(VIEW_TERMINOLOGY_NAME, glossaryName);
        // A glossary name missing from the map gives a null glossaryId.
        result.put(VIEW_TERMINOLOGY_ID, terminlogyNameMap.get(glossaryName));
        result.put(VIEW_TERM_FUZZY, fuzzyValue);
        // The description is copied into both the source and target attribute maps.
        result.put(VIEW_TERM_SOURCE_ATTRIBUTES, prepareAttributesMapForUI(description, term.getSourceAttributes()));
        result.put(VIEW_TERM_TARGET_ATTRIBUTES, prepareAttributesMapForUI(description, term.getTargetAttributes()));

        return result;

    }

    /**
     * Same layout as convertTarget, but a search hit has no fake ids, so the id entry is the
     * single value -1; only realTermId identifies the term.
     */
    private Map<String, Object> convertTargetOfSearchedTerm(Term term, Map<String, String> terminlogyNameMap) {

        String glossaryName = term.getGlossaryName();
        boolean fuzzyValue = term.getFuzzy() == null ? false : term.getFuzzy().booleanValue();
        String description = prepareTermDescription(term);

        Map<String, Object> result = new HashMap<>();
        result.put(VIEW_REAL_TERM_ID, term.getId());
        result.put(VIEW_ID, Integer.valueOf(-1));
        result.put(VIEW_TERM_TARGET, term.getTarget());
        result.put(VIEW_TERMINOLOGY_NAME, glossaryName);
        result.put(VIEW_TERMINOLOGY_ID, terminlogyNameMap.get(glossaryName));
        result.put(VIEW_TERM_FUZZY, fuzzyValue);
        result.put(VIEW_TERM_SOURCE_ATTRIBUTES, prepareAttributesMapForUI(description, term.getSourceAttributes()));
        result.put(VIEW_TERM_TARGET_ATTRIBUTES, prepareAttributesMapForUI(description, term.getTargetAttributes()));

        return result;

    }

    private UWuiSingleElementGroup<FontHolder> getFontHolder() {
        return _fontHolder;
    }

    private FontHolder getFontHolderValue() {
        return getFontHolder().getValue();
    }

    private UWuiSingleElementGroup<List<Term>> getSearchTermHitsInternal() {
        return _searchTermHits;
    }

    private List<Term> getSearchTermHitsValue() {
        return getSearchTermHitsInternal().getValue();
    }

    private Map<String, String> getSearchTerminologyNameMapInternal() {
        return _searchTerminologyNameMap;
    }

    private UWuiSingleElementGroup<Boolean> getShowBusyIndicatorInternal() {
        return _showBusyIndicator;
    }

    private UWuiSingleElementGroup<List<TermSuggestions>> getTermHitsInternal() {
        return _termHits;
    }

    private List<TermSuggestions> getTermHitsValue() {
        return getTermHitsInternal().getValue();
    }

    private Map<String, String> getTerminologyNameMapInternal() {
        return _terminologyNameMap;
    }

    private boolean isShowBusyIndicatorValue() {
        return getShowBusyIndicatorInternal().getValue().booleanValue();
    }

    /**
     * The description goes in first under the Description key, so an attribute whose type is also
     * Description replaces it, and among attributes sharing a type the last one wins.
     */
    private Map<String, String> prepareAttributesMapForUI(String description, List<TermAttribute> attributes) {
        Map<String, String> attributesMap = new HashMap<>();
        // Null and empty descriptions are both left out.
        if (StringUtils.isNotEmpty(description)) {
            attributesMap.put(VIEW_TERM_DESCRIPTION, description);
        }
        for (TermAttribute attribute : attributes) {
            attributesMap.put(attribute.getType(), attribute.getValue());
        }
        return attributesMap;
    }

    /**
     * Produces a list of maps, each holding one source text and a targets list with one entry per
     * search hit for that source; unlike suggestions, equal terms are not merged here.
     */
    private List<Object> prepareSearchTermsForUi(List<Term> terms) {

        Map<String, List<Term>> termsPerSource = prepareSearchTermsPerSource(terms);
        List<Object> convertedTermList = new ArrayList<>();
        for (Map.Entry<String, List<Term>> termEntry : termsPerSource.entrySet()) {
            Map<String, Object> convertedTerm = new HashMap<>();
            convertedTerm.put(VIEW_TERM_SOURCE, termEntry.getKey());
            List<Term> termsForSpecificSource = termEntry.getValue();
            List<Object> convertedTargets = new ArrayList<>();
            for (Term termWithUniqueTermId : termsForSpecificSource) {
                convertedTargets
                        .add(convertTargetOfSearchedTerm(termWithUniqueTermId, getSearchTerminologyNameMapInternal()));
            }
            convertedTerm.put(VIEW_TERM_TARGETS, convertedTargets);
            convertedTermList.add(convertedTerm);
        }

        return convertedTermList;
    }

    /**
     * LinkedHashMap keeps sources in first-seen order: hits with sources A, B, A give A with the
     * first and third hit, then B with the second.
     */
    private Map<String, List<Term>> prepareSearchTermsPerSource(List<Term> terms) {
        Map<String, List<Term>> termsPerSource = new LinkedHashMap<>();

        for (Term term : terms) {

            String source = term.getSource();
            List<Term> termsForSpecificSource = termsPerSource.computeIfAbsent(source, key -> new ArrayList<Term>());
            termsForSpecificSource.add(term);
        }
        return termsPerSource;
    }

    /**
     * Returns null when the term has no metadata or no description field.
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
     * Produces the same source/targets shape as prepareSearchTermsForUi, but each target merges
     * every SingleTerm pointing at an equal Term.
     */
    private List<Object> prepareTermsForUi(List<TermSuggestions> terms) {
        Map<String, Map<Term, List<SingleTerm>>> termsPerSource = prepareTermsPerSource(terms);
        List<Object> convertedTermList = new ArrayList<>();
        for (Map.Entry<String, Map<Term, List<SingleTerm>>> termEntry : termsPerSource.entrySet()) {
            Map<String, Object> convertedTerm = new HashMap<>();

            Map<Term, List<SingleTerm>> termsForSpecificSource = termEntry.getValue();
            List<Object> convertedTargets = new ArrayList<>();
            convertedTerm.put(VIEW_TERM_SOURCE, termEntry.getKey());
            // Targets come from a HashMap keyed by Term, so their order within a source is not
            // defined, unlike the source order.
            for (List<SingleTerm> termsWithUniqueTermId : termsForSpecificSource.values()) {
                convertedTargets.add(convertTarget(termsWithUniqueTermId, getTerminologyNameMapInternal()));
            }

            convertedTerm.put(VIEW_TERM_TARGETS, convertedTargets);

            convertedTermList.add(convertedTerm);
        }
        return convertedTermList;
    }

    /**
     * Two-level grouping: source text in first-seen order, then Term, relying on Term equality and
     * hash code to merge matches from different suggestions.
     */
    private Map<String, Map<Term, List<SingleTerm>>> prepareTermsPerSource(List<TermSuggestions> terms) {
        Map<String, Map<Term, List<SingleTerm>>> termsPerSource = new LinkedHashMap<>();

        for (TermSuggestions termSuggestions : terms) {
            List<SingleTerm> allTermsInSegment = termSuggestions.getTerms();
            // Suggestions without a term list are skipped rather than failing.
            if (allTermsInSegment != null) {
                for (SingleTerm singleTerm : allTermsInSegment) {
                    String source = singleTerm.getTerm().getSource();
                    Map<Term, List<SingleTerm>> termsForSpecificSource = termsPerSource.computeIfAbsent(source,
                            key -> new HashMap<>());
                    Term term = singleTerm.getTerm();
                    List<SingleTerm> singeTermsForSpecificTerm = termsForSpecificSource.computeIfAbsent(term,
                            key -> new ArrayList<SingleTerm>());
                    singeTermsForSpecificTerm.add(singleTerm);
                }
            }
        }
        return termsPerSource;
    }

    /**
     * Fonts are added only while the font group reports a valid state.
     */
    private void processFonts(Map<String, Object> map) {
        if (getFontHolder().isValidState()) {
            map.put("fontDefinition", getFontHolderValue().getState());
        }
    }

    /**
     * The busy flag is sent whenever its group is valid. The term lists are tried when the busy
     * group is not valid or not busy, and their own groups are never valid while busy, so a busy
     * state never carries term lists.
     */
    private void processTerms(Map<String, Object> map) {
        if (getShowBusyIndicatorInternal().isValidState()) {
            map.put(GROUP_BUSY_INDICATOR, isShowBusyIndicatorValue());
        }
        if (!getShowBusyIndicatorInternal().isValidState() || !isShowBusyIndicatorValue()) {
            if (getTermHitsInternal().isValidState()) {
                List<TermSuggestions> terms = getTermHitsValue();
                List<Object> convertedTermList = prepareTermsForUi(terms);
                map.put(GROUP_TERMS, convertedTermList);
            }

            if (getSearchTermHitsInternal().isValidState()) {
                List<Term> searchTerms = getSearchTermHitsValue();
                List<Object> convertedSearchTermList = prepareSearchTermsForUi(searchTerms);
                map.put(GROUP_SEARCH_TERMS, convertedSearchTermList);
            }

        }
    }

    private void setSearchTermHitsValue(List<Term> searchTermHits) {
        getSearchTermHitsInternal().setValue(searchTermHits);
    }

    private void setSearchTerminologyNameMapInternal(Map<String, String> searchTerminologyNameMap) {
        _searchTerminologyNameMap = searchTerminologyNameMap;
    }

    private void setShowBusyIndicatorValue(boolean showBusyIndicator) {
        getShowBusyIndicatorInternal().setValue(Boolean.valueOf(showBusyIndicator));
    }

    private void setTermHitsValue(List<TermSuggestions> termHits) {
        getTermHitsInternal().setValue(termHits);
    }

    private void setTerminologyNameMapInternal(Map<String, String> terminologyNameMap) {
        _terminologyNameMap = terminologyNameMap;
    }

    /**
     * Fonts are processed before terms; each adds separate keys, so the order does not change the
     * result.
     */
    @Override
    protected WuiStateImpl createState() {
        Map<String, Object> stateMap = new HashMap<>();
        processFonts(stateMap);
        processTerms(stateMap);
        return new WuiStateImpl(getElementName(), stateMap);
    }

    /**
     * Clears the modified flag of each group that is currently valid, leaving the others
     * untouched.
     */
    protected boolean postProcessReading() {
        if (getFontHolder().isValidState()) {
            getFontHolder().setModified(false);
        }
        if (getShowBusyIndicatorInternal().isValidState()) {
            getShowBusyIndicatorInternal().setModified(false);
        }
        if (getTermHitsInternal().isValidState()) {
            getTermHitsInternal().setModified(false);
        }
        if (getSearchTermHitsInternal().isValidState()) {
            getSearchTermHitsInternal().setModified(false);
        }
        // Clearing the refresh flag is held back while busy so the refreshed terms still go out
        // once loading ends.
        if (!isShowBusyIndicatorValue()) {
            _refreshNeeded = false;
        }
        return true;
    }
}
