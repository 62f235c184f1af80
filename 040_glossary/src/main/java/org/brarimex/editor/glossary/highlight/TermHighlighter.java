/*
 * Computes glossary term highlights for a source segment and its translation, and optionally the
 * target positions found for each suggested term. highlight runs a fixed sequence of phases over
 * one shared HighlightingInternalResult. Target matching finds suggested target strings in the
 * target text. Source matching turns each hit's range into a source highlight. Pairing links them
 * as pairs built from copies, and sorting ranks the pairs. Elimination lets earlier pairs suppress
 * later overlapping ones and folds the outcome back into the original hits. Merging then collapses
 * hits with the same span. The phase logger receives the holder after each phase that runs.
 */
package org.brarimex.editor.glossary.highlight;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.glossary.services.GlossaryOptionsConfigurationItem;
import org.brarimex.editor.glossary.services.highlight.HighlightedHit;
import org.brarimex.editor.glossary.services.highlight.HighlightedTermType;
import org.brarimex.editor.glossary.services.highlight.HighlightingResult;
import org.brarimex.editor.glossary.services.highlight.HitPosition;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.differences.Range;
import org.brarimex.tm3.api.glossary.SegmentTermHit;
import org.brarimex.tm3.api.glossary.Term;
import org.brarimex.tm3.commonlayer.model.MatchInfo;
import org.brarimex.tm3.commonlayer.util.SolrAnalyzerHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TermHighlighter {

    private static final String PHASE = "PHASE: ";
    private static final Logger LOG = LoggerFactory.getLogger(TermHighlighter.class);
    /**
     * Passed for the two boolean arguments of highlightMatchInfo that follow markCaseDiffFuzzy.
     */
    private static final boolean NEUTRAL_VALUE = false;

    private static final String PHASE_SOURCE_MERGING = "source merging";

    protected static final String ERROR_EMPTY_SOURCE = "Empty source";
    protected static final String ERROR_NO_SUGGESTIONS = "Bad content of terminology hits - no suggestions";
    protected static final String ERROR_NO_TARGET_LOCALE = "No target locale definied";

    protected static final String PHASE_ELIMINATION = "elimination";

    protected static final String PHASE_PAIRING = "pairing matches";
    protected static final String PHASE_SORTING = "sorting matches";

    protected static final String PHASE_SOURCE_MATCHING = "source term matching";
    protected static final String PHASE_TARGET_MATCHING = "target term matching";
    protected static final String PHASE_TARGET_MERGING = "target merging";

    /**
     * Receives the shared result holder and the phase name after every phase that highlight runs.
     */
    private HighlightLogger _phaseLogger;

    /**
     * The default logger writes source hits, target hits and pairs, and only when debug logging is
     * enabled, so it costs nothing otherwise.
     */
    public TermHighlighter() {
        this(new HighlightLogger() {
            @Override
            public void log(HighlightingInternalResult resultHolder,
                    String phaseName) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("{}{}, source highlights: {}", PHASE, phaseName,
                            resultHolder.getSourceHits());
                    LOG.debug("{}{}, target highlights: {}", PHASE, phaseName,
                            resultHolder.getTargetHits());
                    LOG.debug("{}{}, pairs: {}", PHASE, phaseName,
                            resultHolder.getHighlightPairs());
                }
            }
        });
    }

    public TermHighlighter(HighlightLogger phaseLogger) {
        setPhaseLogger(phaseLogger);
    }

    /**
     * The source must be non-empty or IllegalArgumentException is thrown. A null or empty hit list
     * skips every phase, so no hits are added. Target matching runs when either flag is set, the
     * highlighting phases only when doHighlighting is set, and target terms are collected only
     * when getTargetMatches is set.
     */
    public HighlightingResult highlight(String source, String target,
            List<SegmentTermHit> terminologyHits, boolean doHighlighting,
            boolean getTargetMatches,
            GlossaryOptionsConfigurationItem glossaryOptionsItem)
                    throws IllegalArgumentException {
        if (StringUtils.isEmpty(source)) {
            throw new IllegalArgumentException(ERROR_EMPTY_SOURCE);
        }
        HighlightingInternalResult internalResultHolder = new HighlightingInternalResult();
        // Created before the hit check so the result carries a term map in every case: a mutable
        // map when target matches are wanted, otherwise an empty immutable one.
        internalResultHolder.setTargetTerms(createTargetTermMap(getTargetMatches));
        if (terminologyHits != null && !terminologyHits.isEmpty()) {
            // Extracted whenever hits exist, even if both flags are false, so a first hit without
            // suggestions or locale throws regardless of the flags.
            Locale targetLocale = extractTargetLocale(terminologyHits);

            // Highlighting needs this phase too, because pairing reads the target highlights it
            // records per hit.
            if (getTargetMatches || doHighlighting) {
                targetTermMatching(target, targetLocale, terminologyHits,
                        internalResultHolder, glossaryOptionsItem);
                getPhaseLogger().log(internalResultHolder,
                        PHASE_TARGET_MATCHING);
            }

            // The order matters: pairing reads maps filled by both matching phases, and
            // elimination relies on the sorted order so that earlier pairs win. Merging comes last
            // so that it combines types already settled by elimination.
            if (doHighlighting) {
                sourceTermMatching(terminologyHits, internalResultHolder);
                getPhaseLogger().log(internalResultHolder,
                        PHASE_SOURCE_MATCHING);
                pairHighlights(internalResultHolder);
                getPhaseLogger().log(internalResultHolder, PHASE_PAIRING);
                sortHighlights(internalResultHolder);
                getPhaseLogger().log(internalResultHolder, PHASE_SORTING);
                eliminateHighlights(internalResultHolder);
                getPhaseLogger().log(internalResultHolder, PHASE_ELIMINATION);
                mergeSourceDuplicates(internalResultHolder);
                getPhaseLogger().log(internalResultHolder, PHASE_SOURCE_MERGING);
                mergeTargetDuplicates(internalResultHolder);
                getPhaseLogger().log(internalResultHolder, PHASE_TARGET_MERGING);
            }

            // Reads the term-to-target map filled by target matching, so it must follow that
            // phase.
            if (getTargetMatches) {
                populateTargetMatches(internalResultHolder);
            }
        }

        return new HighlightingResult(internalResultHolder.getSourceHits(),
                internalResultHolder.getTargetHits(),
                internalResultHolder.getTargetTerms());
    }

    /**
     * Copies the hits into a new list typed as HitPosition; null input yields null rather than an
     * empty list.
     */
    private List<HitPosition> castHighlightedHitList(
            List<HighlightedHit> highlightHit) {
        List<HitPosition> hitPosition = null;
        if (highlightHit != null) {
            hitPosition = new ArrayList<>(highlightHit.size());
            hitPosition.addAll(highlightHit);
        }

        return hitPosition;
    }

    private HighlightedTermType convertHighlightType(boolean fuzzy) {
        return (fuzzy) ? HighlightedTermType.FUZZY : HighlightedTermType.EXACT;
    }

    /**
     * Builds one MatchInfo per distinct target string across all suggestions, in order of first
     * appearance. For example, two hits that both suggest the same target give one entry. Hits
     * with null suggestions are skipped.
     */
    private List<MatchInfo> convertToMatchInfo(
            List<SegmentTermHit> terminologyHits) {
        Set<String> processedTargets = new HashSet<>();
        List<MatchInfo> matchInfo = new ArrayList<>();

        for (SegmentTermHit segmentTermHit : terminologyHits) {
            Term[] suggestions = segmentTermHit.getSuggestions();
            if (suggestions == null) {
                continue;
            }
            for (Term term : suggestions) {
                if (!processedTargets.contains(term.getTarget())) {
                    matchInfo.add(new MatchInfo(term.getTarget()));
                    processedTargets.add(term.getTarget());
                }
            }
        }

        return matchInfo;
    }

    /**
     * Maps EXACT to EXACT_NO_MATCH and FUZZY to FUZZY_NO_MATCH and leaves every other type
     * unchanged, so applying it twice gives the same result as once.
     */
    private HighlightedTermType convertToNoMatch(
            HighlightedTermType currentMatchType) {
        HighlightedTermType noMatchType;
        if (currentMatchType == HighlightedTermType.EXACT) {
            noMatchType = HighlightedTermType.EXACT_NO_MATCH;
        } else if (currentMatchType == HighlightedTermType.FUZZY) {
            noMatchType = HighlightedTermType.FUZZY_NO_MATCH;
        } else {
            noMatchType = currentMatchType;
        }
        return noMatchType;
    }

    /**
     * A hit is EXACT as soon as one suggestion has a fuzzy flag that is null or false. It stays
     * FUZZY when all flags are true, when the array is empty, or when suggestions are null, which
     * is also logged as a warning.
     */
    private HighlightedTermType createHighligthType(SegmentTermHit hit) {
        Term[] suggestions = hit.getSuggestions();
        HighlightedTermType type = HighlightedTermType.FUZZY;
        if (suggestions != null) {
            for (Term s : suggestions) {
                if (s.getFuzzy() == null || s.getFuzzy() == false) {
                    type = HighlightedTermType.EXACT;
                    break;
                }
            }
        } else {
            LOG.warn("No suggestion for: {}", hit);
        }

        return type;
    }

    private Map<Term, List<HitPosition>> createTargetTermMap(
            boolean getTargetMatches) {
        Map<Term, List<HitPosition>> map;
        if (getTargetMatches) {
            map = new HashMap<>();
        } else {
            map = Collections.emptyMap();
        }
        return map;
    }

    /**
     * Maps each suggested target string to the hits suggesting it. A hit appears once per string
     * even if several of its suggestions share that string.
     */
    private Map<String, List<SegmentTermHit>> createTargetToSegmentTermHitMap(
            List<SegmentTermHit> terminologyHits) {
        Map<String, List<SegmentTermHit>> targetToTermHit = new HashMap<>();
        for (SegmentTermHit hit : terminologyHits) {
            Term[] suggestions = hit.getSuggestions();
            if (suggestions != null) {
                for (Term term : suggestions) {
                    String targetTerm = term.getTarget();
                    List<SegmentTermHit> segmentTermHits = targetToTermHit
                            .computeIfAbsent(targetTerm, k -> new ArrayList<>());
                    if (!segmentTermHits.contains(hit)) {
                        segmentTermHits.add(hit);
                    }
                }
            }
        }

        return targetToTermHit;
    }

    /**
     * The pair at each position is compared only with the pairs after it: index is raised first,
     * so the iterator starts just past the current pair. The foreach loop and the list iterator
     * only read the list and change hit types, never the list itself.
     */
    private void eliminateHighlights(HighlightingInternalResult resultHolder) {
        int index = 0;
        for (HighlightPair pair : resultHolder.getHighlightPairs()) {
            index++;
            eliminateOverlappingHighlights(pair, resultHolder.getHighlightPairs().listIterator(index));
        }

        // Pairs hold copies, so the outcome of elimination must be folded back into the original
        // hits that are returned.
        updateOriginalInstances(resultHolder);
    }

    /**
     * The earlier pair suppresses the later pair2 wherever their spans overlap. A side of the
     * earlier pair that is already NO_HIGHLIGHT suppresses nothing on that side. Spans with
     * identical position and length are not treated as overlaps here; mergeSourceDuplicates and
     * mergeTargetDuplicates combine them later.
     */
    private void eliminateOverlappingHighlights(HighlightPair pair,
            ListIterator<HighlightPair> listIterator) {
        HighlightedHit pairSource = pair.getSource();
        HighlightedHit pairTarget = pair.getTarget();

        boolean sourceAlreadyEliminated =
                pairSource != null && pairSource.getType() == HighlightedTermType.NO_HIGHLIGHT;
        boolean targetAlreadyEliminated =
                pairTarget != null && pairTarget.getType() == HighlightedTermType.NO_HIGHLIGHT;

        while (listIterator.hasNext()) {
            HighlightPair pair2 = listIterator.next();
            HighlightedHit pair2Source = pair2.getSource();
            HighlightedHit pair2target = pair2.getTarget();

            boolean identicalSource = pairSource != null && pairSource.isSamePosLen(pair2Source);
            boolean identicalTarget = pairTarget != null && pairTarget.isSamePosLen(pair2target);

            boolean sourceOverlap = false;
            boolean targetOverlap = false;

            if (!identicalSource && !sourceAlreadyEliminated) {
                sourceOverlap = overlaps(pairSource, pair2Source);
            }

            if (!identicalTarget && !targetAlreadyEliminated) {
                targetOverlap = overlaps(pairTarget, pair2target);
            }

            // Example: a pair source at position 0 with length 11 covers 0..10, and pair2's source
            // at 5 with length 6 covers 5..10. The source overlaps, so pair2 is hidden on both
            // sides, except on a target with the same span as this pair's target.
            if (sourceOverlap) {
                pair2Source.setType(HighlightedTermType.NO_HIGHLIGHT);
                if ((pair2target != null) && !identicalTarget) {
                    pair2target.setType(HighlightedTermType.NO_HIGHLIGHT);
                }
            }

            // When only the targets overlap, pair2's source stays visible but loses its match
            // status, becoming EXACT_NO_MATCH or FUZZY_NO_MATCH.
            if (targetOverlap) {
                pair2target.setType(HighlightedTermType.NO_HIGHLIGHT);
                if (!identicalSource) {
                    // A source already hidden by the source overlap is kept NO_HIGHLIGHT instead
                    // of being turned into a no-match type.
                    if (sourceOverlap) {
                        pair2Source.setType(HighlightedTermType.NO_HIGHLIGHT);
                    } else {
                        pair2Source
                                .setType(convertToNoMatch(pair2Source.getType()));
                    }
                }
            }
        }
    }

    /**
     * The locale of the first hit's first suggestion is used for matching the whole target; no
     * other hit or suggestion is checked.
     */
    private Locale extractTargetLocale(List<SegmentTermHit> terminologyHits) {
        SegmentTermHit firstHit = terminologyHits.get(0);
        if (firstHit.getSuggestions() == null
                || firstHit.getSuggestions().length == 0) {
            throw new IllegalArgumentException(ERROR_NO_SUGGESTIONS);
        }
        Locale targetLocale = firstHit.getSuggestions()[0].getTargetLocale();
        if (targetLocale == null) {
            throw new IllegalArgumentException(ERROR_NO_TARGET_LOCALE);
        }
        return targetLocale;
    }

    /**
     * Ranks EXACT above FUZZY, above EXACT_NO_MATCH, above FUZZY_NO_MATCH, above NO_HIGHLIGHT.
     * type1 is kept unless type2 is one of the types ranked above it. For example, FUZZY_NO_MATCH
     * and FUZZY give FUZZY, and NO_HIGHLIGHT always yields type2. A type outside these five throws
     * IllegalStateException.
     */
    private HighlightedTermType getHigherPriorityHighlightType(
            HighlightedTermType type1, HighlightedTermType type2) {
        HighlightedTermType result;
        switch (type1) {
        case EXACT:
            result = type1;
            break;
        case FUZZY:
            result = (HighlightedTermType.isTypeMatching(type2,
                    HighlightedTermType.EXACT)) ? type2 : type1;
            break;
        case EXACT_NO_MATCH:
            result = (HighlightedTermType.isTypeMatching(type2,
                    HighlightedTermType.EXACT, HighlightedTermType.FUZZY))
                            ? type2 : type1;
            break;
        case FUZZY_NO_MATCH:
            result = (HighlightedTermType.isTypeMatching(type2,
                    HighlightedTermType.EXACT, HighlightedTermType.FUZZY,
                    HighlightedTermType.EXACT_NO_MATCH)) ? type2 : type1;
            break;
        case NO_HIGHLIGHT:
            result = type2;
            break;
        default:
            throw new IllegalStateException("Non expected state:" + type1);
        }
        return result;
    }

    private HighlightLogger getPhaseLogger() {
        return _phaseLogger;
    }

    /**
     * Sorts the holder's list in place by position, then length, so hits with the same span become
     * neighbours. Each run keeps its first hit, which takes the highest-ranked type of the run,
     * and the rest are removed. For example, two hits at 4 with length 5, typed EXACT_NO_MATCH and
     * FUZZY, become one FUZZY hit.
     */
    private void mergeSourceDuplicates(HighlightingInternalResult resultHolder) {
        List<HighlightedHit> sourceMatches = resultHolder.getSourceHits();
        Collections.sort(sourceMatches, new Comparator<HighlightedHit>() {
            @Override
            public int compare(HighlightedHit o1, HighlightedHit o2) {
                int comp = o1.getPosition() - o2.getPosition();
                if (comp == 0) {
                    comp = o1.getLength() - o2.getLength();
                }
                return comp;
            }
        });
        Iterator<HighlightedHit> iterator = sourceMatches.iterator();
        HighlightedHit lastValid = null;
        while (iterator.hasNext()) {
            HighlightedHit current = iterator.next();
            if (lastValid != null && current.isSamePosLen(lastValid)) {
                lastValid.setType(getHigherPriorityHighlightType(
                        lastValid.getType(), current.getType()));
                iterator.remove();
            } else {
                lastValid = current;
            }
        }
    }

    /**
     * Same merge as for the source list, applied in place to the target hits.
     */
    private void mergeTargetDuplicates(HighlightingInternalResult resultHolder) {
        List<HighlightedHit> targetMatches = resultHolder.getTargetHits();
        Collections.sort(targetMatches, new Comparator<HighlightedHit>() {
            @Override
            public int compare(HighlightedHit o1, HighlightedHit o2) {
                int comp = o1.getPosition() - o2.getPosition();
                if (comp == 0) {
                    comp = o1.getLength() - o2.getLength();
                }
                return comp;
            }
        });
        Iterator<HighlightedHit> iterator = targetMatches.iterator();
        HighlightedHit lastValid = null;
        while (iterator.hasNext()) {
            HighlightedHit current = iterator.next();
            if (lastValid != null && current.isSamePosLen(lastValid)) {
                lastValid.setType(getHigherPriorityHighlightType(
                        lastValid.getType(), current.getType()));
                iterator.remove();
            } else {
                lastValid = current;
            }
        }
    }

    /**
     * Ends are inclusive (start + length - 1), and a null hit never overlaps. Example: 3 with
     * length 4 covers 3..6, and 6 with length 2 covers 6..7, so they overlap. A hit starting at 7
     * only touches 3..6 and does not overlap.
     */
    private boolean overlaps(HighlightedHit hit1, HighlightedHit hit2) {
        boolean overlaps = false;

        if ((hit1 != null) && (hit2 != null)) {
            int start1 = hit1.getPosition();
            int end1 = (start1 + hit1.getLength() - 1);
            int start2 = hit2.getPosition();
            int end2 = start2 + hit2.getLength() - 1;

            // True if hit1 starts inside hit2, ends inside hit2, or encloses hit2.
            overlaps = (start1 >= start2 && start1 <= end2)
                    || (end1 >= start2 && end1 <= end2)
                    || (start1 <= start2 && end1 >= end2);
        }

        return overlaps;
    }

    /**
     * Builds one pair per target highlight linked to a hit's source highlight, using copy()
     * results on both sides. This lets one original span get different types in different pairs.
     * Each copy is recorded against its original for updateOriginalInstances.
     */
    private void pairHighlights(HighlightingInternalResult resultHolder) {
        List<HighlightedHit> targetHighlights;

        for (Map.Entry<SegmentTermHit, HighlightedHit> entry : resultHolder
                .getSegmentTermHitToSourceHighlight().entrySet()) {
            SegmentTermHit segmentTermHit = entry.getKey();
            HighlightedHit sourceHighlight = entry.getValue();
            targetHighlights = resultHolder.getSegmentTermHitToTargetHighlight()
                    .get(segmentTermHit);
            if (targetHighlights != null) {
                for (HighlightedHit singleTargetHighlight : targetHighlights) {
                    HighlightedHit copiedSourceHighlight = sourceHighlight
                            .copy();
                    HighlightedHit copiedTargetHighlight = singleTargetHighlight
                            .copy();
                    resultHolder.addToCopiedHighlightedHits(
                            singleTargetHighlight, copiedTargetHighlight);
                    resultHolder.addToCopiedHighlightedHits(sourceHighlight,
                            copiedSourceHighlight);
                    HighlightPair pair = new HighlightPair(
                            copiedSourceHighlight, copiedTargetHighlight);
                    resultHolder.getHighlightPairs().add(pair);
                }
            } else {
                // A source without any target highlight is turned into its no-match type on the
                // original before copying, so the original and its copy agree; it is then paired
                // with a null target.
                sourceHighlight.setType(convertToNoMatch(sourceHighlight.getType()));
                HighlightedHit copiedSourceHighlight = sourceHighlight.copy();
                HighlightPair pair = new HighlightPair(copiedSourceHighlight, null);
                resultHolder.getHighlightPairs().add(pair);
                resultHolder.addToCopiedHighlightedHits(sourceHighlight, copiedSourceHighlight);
            }
        }
    }

    /**
     * Stores, for each Term, the target positions recorded during target matching. Only called
     * when target matches were requested, so the map is the mutable one.
     */
    private void populateTargetMatches(HighlightingInternalResult resultHolder) {
        Map<Term, List<HitPosition>> targetTermMap = resultHolder.getTargetTerms();
        if (targetTermMap != null) {
            Map<Term, List<HighlightedHit>> termToTargetHit = resultHolder
                    .getTermToTargetHighlight();
            for (Map.Entry<Term, List<HighlightedHit>> entry : termToTargetHit
                    .entrySet()) {
                targetTermMap.put(entry.getKey(),
                        castHighlightedHitList(entry.getValue()));
            }
        }
    }

    private void setPhaseLogger(HighlightLogger phaseLogger) {
        _phaseLogger = phaseLogger;
    }

    /**
     * Orders pairs by longer source first, then earlier source position. Next, pairs with a target
     * go before pairs without one. Then come longer target, earlier target position, source type
     * order and finally target type order. Example: a source of length 11 sorts before one of
     * length 4 at any position, so longer terms win in elimination.
     */
    private void sortHighlights(HighlightingInternalResult resultHolder) {
        Collections.sort(resultHolder.getHighlightPairs(),
                new Comparator<HighlightPair>() {
                    @Override
                    public int compare(HighlightPair h1, HighlightPair h2) {
                        int c = 0;
                        // sorted by source length
                        if (h1.getSource().getLength() != h2.getSource().getLength()) {
                            c = compareLength(h1.getSource(), h2.getSource());
                            // sorted by position
                        } else if (h1.getSource().getPosition() != h2.getSource().getPosition()) {
                            c = comparePosition(h1.getSource(), h2.getSource());
                            // sorted by target length
                        } else if (h1.getTarget() != null) {
                            if (h2.getTarget() != null) {
                                if (h1.getTarget().getLength() != h2.getTarget().getLength()) {
                                    c = compareLength(h1.getTarget(), h2.getTarget());
                                    // sorted by target position
                                } else if (h1.getTarget().getPosition() != h2.getTarget().getPosition()) {
                                    c = comparePosition(h1.getTarget(), h2.getTarget());
                                    // sorted by source type
                                } else if (h1.getSource().getType() != h2.getSource().getType()) {
                                    c = compareType(h1.getSource().getType(), h2.getSource().getType());
                                } else {
                                    c = compareType(h1.getTarget().getType(), h2.getTarget().getType());
                                }
                            } else {
                                // We want to highlights with targets first
                                c = -1;
                            }
                        } else {
                            if (h2.getTarget() != null) {
                                // We want to highlights with targets first
                                c = 1;
                            } else {
                                c = compareType(h1.getSource().getType(),
                                        h2.getSource().getType());
                            }
                        }
                        return c;
                    }

                    // Arguments are reversed (p2 minus p1) so that longer spans sort first.
                    private int compareLength(HitPosition p1, HitPosition p2) {
                        return p2.getLength() - p1.getLength();
                    }

                    private int comparePosition(HitPosition p1, HitPosition p2) {
                        return p1.getPosition() - p2.getPosition();
                    }

                    // Sorts by each type's order ordinal, lower first.
                    private int compareType(HighlightedTermType type1,
                            HighlightedTermType type2) {

                        return type1.getOrderOrdinal()
                                - type2.getOrderOrdinal();
                    }
                });
    }

    /**
     * Adds one source highlight per hit, built from the hit's range, and records it under the hit
     * so pairing can find it.
     */
    private void sourceTermMatching(List<SegmentTermHit> terminologyHits,
            HighlightingInternalResult resultHolder) {
        List<HighlightedHit> highlightedSource = resultHolder.getSourceHits();
        Map<SegmentTermHit, HighlightedHit> segmentTermHitToSourceHighlight = resultHolder
                .getSegmentTermHitToSourceHighlight();
        for (SegmentTermHit hit : terminologyHits) {
            HighlightedHit highlightedTermHit = new HighlightedHit(hit.getRange().getOffset(), hit
                    .getRange().getLength(), createHighligthType(hit));
            highlightedSource.add(highlightedTermHit);
            segmentTermHitToSourceHighlight.put(hit, highlightedTermHit);
        }
    }

    /**
     * Does nothing for an empty target. It runs the analyzer over the target text with the
     * distinct suggested strings. Each matched range and MatchInfo becomes one target highlight,
     * which is linked to every hit suggesting that string and to every Term whose target equals
     * it.
     */
    private void targetTermMatching(String target, Locale targetLocale,
            List<SegmentTermHit> terminologyHits,
            HighlightingInternalResult resultHolder,
            GlossaryOptionsConfigurationItem glossaryOptionsItem) {
        if (StringUtils.isNotEmpty(target)) {

            Map<String, List<SegmentTermHit>> targetToSegmentTermHit = createTargetToSegmentTermHitMap(terminologyHits);
            List<MatchInfo> sourceBasedSuggestions = convertToMatchInfo(terminologyHits);

            // Fuzzy matching is always on; case differences count as fuzzy
            // unless case is ignored in the glossary options
            Map<Range, List<MatchInfo>> targetMatchedTerms;
            boolean fuzzy = true;
            // When the options ignore case, case-only differences are not marked as fuzzy.
            boolean markCaseDiffFuzzy = !glossaryOptionsItem.isIgnoreCaseTermHighlights();

            try {
                // Pass true for ignoreAcronymMismatch
                boolean ignoreAcronymMismatch = true;
                targetMatchedTerms = SolrAnalyzerHelper.highlightMatchInfo(sourceBasedSuggestions, target, targetLocale,
                        fuzzy, markCaseDiffFuzzy,
                        NEUTRAL_VALUE,
                        NEUTRAL_VALUE,
                        ignoreAcronymMismatch);
            } catch (RuntimeException e) {
                LOG.error(e.getMessage(), e);
                targetMatchedTerms = new HashMap<>(0);
            }

            for (Map.Entry<Range, List<MatchInfo>> entry : targetMatchedTerms.entrySet()) {
                Range range = entry.getKey();

                for (MatchInfo matchInfo : entry.getValue()) {
                    String matchedString = matchInfo.getText();
                    HighlightedHit highlightedHit = new HighlightedHit(range.getOffset(),
                            range.getLength(), convertHighlightType(matchInfo.isFuzzy()));
                    resultHolder.getTargetHits().add(highlightedHit);
                    // The matched text is looked up among the suggested target strings that the
                    // map was built from.
                    for (SegmentTermHit hit : targetToSegmentTermHit
                            .get(matchedString)) {
                        updateHighlightHitMap(hit, highlightedHit,
                                resultHolder.getSegmentTermHitToTargetHighlight());
                        // A hit reaches this map only through its non-null suggestions, so the
                        // loop never sees a null array.
                        for (Term term : hit.getSuggestions()) {
                            if (matchedString.equals(term.getTarget())) {
                                updateHighlightHitMap(term, highlightedHit,
                                        resultHolder.getTermToTargetHighlight());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends to the list stored under the key, creating the list on first use; the same hit may
     * be appended more than once.
     */
    private <T> void updateHighlightHitMap(T key,
            HighlightedHit highlightedHit,
            Map<T, List<HighlightedHit>> map) {
        List<HighlightedHit> mapValue = map.computeIfAbsent(key, k -> new ArrayList<>());
        mapValue.add(highlightedHit);
    }

    /**
     * Each original hit takes the combined outcome of all its copies. If every copy is a no-match
     * type, the original becomes its no-match type. Otherwise, if every copy is NO_HIGHLIGHT, the
     * original is hidden. Any other mix, such as EXACT_NO_MATCH with NO_HIGHLIGHT, leaves the
     * original's type unchanged.
     */
    private void updateOriginalInstances(HighlightingInternalResult resultHolder) {
        for (Map.Entry<HighlightedHit, List<HighlightedHit>> entry : resultHolder.getCopiedHighlightedHits()
                .entrySet()) {
            List<HighlightedHit> copiedHits = entry.getValue();
            HighlightedHit hit = entry.getKey();
            boolean noHiglight = true;
            boolean noMatch = true;
            for (HighlightedHit h : copiedHits) {
                if (h.getType() != HighlightedTermType.EXACT_NO_MATCH
                        && h.getType() != HighlightedTermType.FUZZY_NO_MATCH) {
                    noMatch = false;
                }
                if (h.getType() != HighlightedTermType.NO_HIGHLIGHT) {
                    noHiglight = false;
                }
            }
            if (noMatch) {
                hit.setType(convertToNoMatch(hit.getType()));
            } else if (noHiglight) {
                hit.setType(HighlightedTermType.NO_HIGHLIGHT);
            }
        }
    }
}
