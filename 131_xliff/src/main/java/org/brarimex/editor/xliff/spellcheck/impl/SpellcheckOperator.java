/*
 * Runs one spellcheck step over a segment's target text as a SegmentOperator. It first applies a
 * pending single replacement, then fetches spelling suggestions. It applies replace-all and
 * ignore-all word choices to hits that start after the last already-ignored range, and reports the
 * remaining hits as errors. Input travels in SpellcheckOperatorParameter, whose replacement and
 * ignored-hit fields are consumed and cleared on each call. Output goes into the shared
 * IteratableSpellcheckResult: error hits, ignored hits, next position and updated segments. Error
 * ranges can also be stored as JSON in the segment's spellcheckRange temp attribute, and the
 * segment is then passed through the segment update service so the changes are saved.
 */
package org.brarimex.editor.xliff.spellcheck.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.DocumentUpdateParameter;
import org.brarimex.editor.xliff.services.IteratableProcessorConfig;
import org.brarimex.editor.xliff.services.UpdateResult;
import org.brarimex.editor.xliff.services.findreplace.IndexCursorPosition;
import org.brarimex.editor.xliff.services.findreplace.IteratableProcessorResult;
import org.brarimex.editor.xliff.services.findreplace.SegmentOperator;
import org.brarimex.editor.xliff.services.findreplace.SegmentOperatorParameter;
import org.brarimex.editor.xliff.services.findreplace.SegmentOperatorResult;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterException;
import org.brarimex.editor.xliff.services.spellcheck.IteratableSpellcheckException;
import org.brarimex.editor.xliff.services.spellcheck.IteratableSpellcheckResult;
import org.brarimex.editor.xliff.services.spellcheck.SpellcheckContinuousResult;
import org.brarimex.editor.xliff.services.spellcheck.SpellcheckHit;
import org.brarimex.editor.xliff.services.spellcheck.SpellcheckReplacement;
import org.brarimex.editor.xliff.standalone.SegmentCursorPosition;
import org.brarimex.editor.xliff.standalone.SegmentScopeType;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContent;
import org.brarimex.foundation3.xliff.differences.Range;
import org.brarimex.foundation3.xliff.model.AbstractXliffContent;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.spellcheck.SegmentSuggestionHit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no per-call state (its only fields are the shared instance and the logger), so all data
 * flows through the operate arguments.
 */
public class SpellcheckOperator implements SegmentOperator {

    /**
     * Offset and length copied from a SpellcheckHit; a list of these is handed to JSONUtils.putAll
     * to build the value of the spellcheckRange temp attribute.
     */
    public static class UiSutableRanges {

        final int length;

        final int offset;

        private UiSutableRanges(final SpellcheckHit spellcheckHit) {
            super();
            offset = spellcheckHit.getOffset();
            length = spellcheckHit.getLength();
        }

        public int getLength() {
            return length;
        }

        public int getOffset() {
            return offset;
        }

    }

    private final static Logger LOG = LoggerFactory.getLogger(
            SpellcheckOperator.class);

    static private SpellcheckOperator operator = null;

    /**
     * Get SpellcheckOperator instance
     */
    public static SpellcheckOperator getInstance() {
        // Created on the first call and the same object returned on every later call.
        if (operator == null) {
            operator = new SpellcheckOperator();
        }
        return operator;
    }

    private SpellcheckOperator() {
    }

    /**
     * For given input (segment, parameter, offset) it calls the spellcheck service
     *
     *  replace             ?    -> do replace
     *  replaceALL          ?    -> do replaceALL
     *  ignoreAll           ?    -> do ignoreAll
     *
     *  spellcheckService -> generate error hits
     *  tempAttributes    -> errorRanges
     *
     *  save segment
     *  fill result
     */
    @Override
    public SegmentOperatorResult operate(DocumentSegmentHolder segmentHolder,
            SegmentCursorPosition startingPosition,
            IteratableProcessorConfig config, SegmentOperatorParameter param,
            SegmentCursorPosition endingPosition,
            IteratableProcessorResult result)
            throws IteratableSpellcheckException {

        // Both casts assume the caller pairs this operator with its own parameter and result
        // types; any other type fails with ClassCastException.
        SpellcheckOperatorParameter parameter = (SpellcheckOperatorParameter) param;
        IteratableSpellcheckResult iteratableSpellcheckResult = (IteratableSpellcheckResult) result;
        // Only target text is checked; any other scope aborts the run with an exception instead of
        // returning a result.
        if (startingPosition.getScope() != SegmentScopeType.TARGET) {
            throw new IteratableSpellcheckException(
                    "SpellcheckOperator supports only TARGET scope", false);
        }
        SegmentOperatorResult segmentOperatorResult = new SegmentOperatorResult(false,
                false, false);
        XliffSegment xliffSegment = segmentHolder.getSegment();
        // A non-null ending position means the iteration has reached its end, so the search is
        // flagged finished without touching the segment.
        if (endingPosition != null) {
            result.setEndOfSearch(true);
            segmentOperatorResult.setOperationCompleted(true);
            return segmentOperatorResult;
        }

        else {
            // Work is done only when starting at position 0 of an existing target; any later
            // position, such as the one createNextPosition returns, yields an all-false result
            // with nothing changed.
            if (startingPosition.getPosition() != 0
                    || xliffSegment.getTarget() == null) {
                return segmentOperatorResult;
            }
            boolean tempAttributesModified;

            boolean contentModified;

            boolean replaceAllModified;

            final List<SpellcheckHit> ignored;

            // The local list keeps the ignored hits while the parameter's reference is cleared, so
            // they are consumed by this call; ignore-all hits are appended to this same list and
            // handed back in the result.
            ignored = provideIgnoredList(parameter);

            clearIgnoredListInParameter(parameter);

            contentModified = false;
            tempAttributesModified = false;
            replaceAllModified = false;
            int indexOrdinal = segmentHolder.getIndexOrdinal();

            // A pending single replacement is applied first; on a locked segment the text is left
            // alone, but the ignored list is still trimmed and the replacement still cleared.
            if (isReplaceRequested(parameter)) {
                if (!xliffSegment.isLocked()) {
                    contentModified = doReplace(segmentHolder, parameter);
                    // Here the result must be a SpellcheckContinuousResult; its position becomes
                    // the holder's cursor position after the replace.
                    SpellcheckContinuousResult spellcheckContiniousResult = (SpellcheckContinuousResult) result;
                    int position = segmentHolder.getCursorPosition();
                    spellcheckContiniousResult
                            .setPosition(new IndexCursorPosition(indexOrdinal,
                                    SegmentScopeType.TARGET, position));
                }
                // Ignored ranges that reach the earliest replaced offset or go past it are
                // dropped, because the replacement may shift or change the text after that point.
                filterIgnored(ignored, parameter.getReplacement());

                clearReplaceDataInParameter(parameter);
            }

            // Without a reload, hits stays null, so no replace-all or ignore-all runs and the
            // error list comes out empty.
            List<SegmentSuggestionHit> hits = null;
            if (parameter.isReloadSegmentHits()) {
                hits = parameter.getSpellcheckService().getSuggestions(
                        xliffSegment, parameter.getItem());
            }

            // Replace-all and ignore-all only touch hits that start after this index; -1 when
            // nothing is ignored, so every hit qualifies.
            int marker = lastHitPostion(ignored);
            if (hits != null) {
                // Ascending order lets replace-all pick candidates left to right, so of two
                // overlapping hits the earlier one wins.
                sort(hits);

                if (!xliffSegment.isLocked()) {
                    replaceAllModified = doReplaceAll(segmentHolder, hits,
                            parameter, marker);
                }
                // Replacing words shifts offsets, so suggestions are fetched again for the new
                // text before ignored hits are matched against them.
                if (replaceAllModified) {
                    hits = parameter.getSpellcheckService().getSuggestions(
                            xliffSegment, parameter.getItem());
                }

                // Hits that exactly match an already-ignored range are removed here so they are
                // not reported again as errors.
                removeIgnoredHits(ignored, hits);

                // With a non-empty ignore-all set, doIgnoreAll removes from hits both the matches
                // it ignores and every hit starting at or before the marker; whatever stays in
                // hits becomes the error list.
                ignored.addAll(doIgnoreAll(xliffSegment, hits,
                        parameter.getIgnoreAll(), marker));
            }

            List<SpellcheckHit> errorHits = convertErrorHits(hits);

            // Error ranges are written to the spellcheckRange temp attribute only when the
            // parameter asks for it.
            if (parameter.isUpdateTempAttributes()) {
                tempAttributesModified = addSpellRangeData(errorHits,
                        xliffSegment);
            }

            /* fill information must be collected to 'result' structure */
            IteratableSpellcheckResult spellcheckResult = (IteratableSpellcheckResult) result;

            // The step counts as completed when errors remain to show or when hits were not
            // reloaded; a continuous result then points at the start of this segment's target.
            if (!errorHits.isEmpty() || !parameter.isReloadSegmentHits()) {
                segmentOperatorResult.setOperationCompleted(true);
                if (spellcheckResult instanceof SpellcheckContinuousResult) {
                    SpellcheckContinuousResult spellcheckContinuousResult = (SpellcheckContinuousResult) spellcheckResult;
                    spellcheckContinuousResult
                            .setPosition(new IndexCursorPosition(segmentHolder.getIndexOrdinal(),
                                    SegmentScopeType.TARGET, 0));
                }
            }
            // The update service is called on every pass that gets this far, with the current
            // target content and a flag saying the temp attributes were already changed.
            boolean segmentModified = updateSegment(segmentHolder, parameter,
                    tempAttributesModified);
            if (contentModified || replaceAllModified) {
                segmentModified = true;
            }
            // Replace, replace-all, the update service or a temp-attribute change each mark the
            // segment as modified.
            if (segmentModified || tempAttributesModified) {
                segmentOperatorResult.setSegmentModified(true);
            }
            // When the update service reported no change and only temp attributes moved, the
            // paragraph is flagged as well.
            if (!segmentModified && tempAttributesModified) {
                segmentOperatorResult.setParagraphModified(true);
            }
            // Either flag records this holder among the updated segments of the shared result.
            if (segmentOperatorResult.isSegmentModified()
                    || segmentOperatorResult.isParagraphModified()) {
                spellcheckResult.setSegmentModified(true);
                spellcheckResult.addUpdatedSegment(segmentHolder);
            }

            // The next position lies past the text, so a call that starts from it returns at the
            // position check.
            spellcheckResult.setNextSearchPosition(createNextPosition(
                    segmentHolder, startingPosition));
            iteratableSpellcheckResult.setErrorHit(errorHits);
            iteratableSpellcheckResult.setIgnoredHit(ignored);
        }
        return segmentOperatorResult;
    }

    /**
     * Returns whether the attribute changed: true when the new JSON differs from the stored value,
     * or when there are no errors and a non-empty old value is being cleared. Example: old value
     * present and no errors now, so the attribute is set to null and true is returned.
     */
    private boolean addSpellRangeData(List<SpellcheckHit> errorHits,
            XliffSegment segment) {
        boolean modified;
        String appendingData;
        String previousSpellrange = segment.getTempAttribute("spellcheckRange");
        List<UiSutableRanges> ranges = new ArrayList<UiSutableRanges>();
        for (SpellcheckHit singleHit : errorHits) {
            ranges.add(new UiSutableRanges(singleHit));
        }
        modified = false;
        if (CollectionUtils.isNotEmpty(ranges)) {
            appendingData = JSONUtils.putAll(ranges);
            if (!appendingData.equals(previousSpellrange)) {
                segment.setTempAttribute("spellcheckRange", appendingData);
                modified = true;
            }
        }

        else {
            // With no errors the attribute is always cleared, but only a non-empty old value
            // counts as a change.
            segment.setTempAttribute("spellcheckRange", null);
            if (StringUtils.isNotEmpty(previousSpellrange)) {
                modified = true;
            }
        }
        return modified;
    }

    private void clearIgnoredListInParameter(
            SpellcheckOperatorParameter parameter) {
        parameter.setCurrentIgnoredHits(null);
    }

    private void clearReplaceDataInParameter(
            SpellcheckOperatorParameter parameter) {
        parameter.setReplacement(null);
    }

    /**
     * One error hit per suggestion hit, keeping its range and suggestions; null input gives an
     * empty list, so callers never receive null.
     */
    private List<SpellcheckHit> convertErrorHits(List<SegmentSuggestionHit> hits) {
        List<SpellcheckHit> result;
        if (hits == null) {
            result = new ArrayList<>(0);
        } else {
            result = new ArrayList<>(hits.size());
            for (SegmentSuggestionHit h : hits) {
                result.add(SpellcheckHit.CreateErrorHit(
                        h.getRange().getOffset(), h.getRange().getLength(),
                        h.getSuggestions()));
            }
        }
        return result;
    }

    /**
     * The position is the target's plain-text length plus one; for example, a text of length 7
     * gives position 8, past the last character.
     */
    private IndexCursorPosition createNextPosition(
            DocumentSegmentHolder segmentHolder,
            SegmentCursorPosition startingPosition) {
        SegmentScopeType scope = startingPosition.getScope();
        AbstractXliffContent content = segmentHolder.getSegment().getTarget();

        return new IndexCursorPosition(segmentHolder.getIndexOrdinal(),
                scope, content.extractTextOnly().length() + 1);
    }

    private TranslatableContent createReplacedTarget(XliffSegment segment,
            List<SpellcheckReplacement> replacementList) {
        // A new Replacer builds fresh target content with every replacement in the list applied.
        Replacer replacer = new Replacer();
        return replacer.createReplacedTranslatableContent(segment,
                replacementList);
    }

    /**
     * Turns each hit whose text is a key of the replace-all map into a replacement with the mapped
     * value. A hit is kept only if it starts after startPosition and does not overlap a
     * replacement already chosen. Hit ranges must lie within targetText or substring throws, and
     * an empty map yields an empty list.
     */
    private List<SpellcheckReplacement> createUniqueReplaceAllList(
            List<SegmentSuggestionHit> hits, Map<String, String> replaceAllMap,
            String targetText, int startPosition) {
        List<SpellcheckReplacement> replacementCandidates = new ArrayList<SpellcheckReplacement>();
        Range range;
        if (!replaceAllMap.isEmpty()) {
            for (SegmentSuggestionHit singleHit : hits) {
                range = singleHit.getRange();
                String misspelledWord = targetText.substring(
                        range.getOffset(),
                        range.getOffset() + range.getLength());
                if (replaceAllMap.containsKey(misspelledWord)
                        && intersectionCheck(singleHit, replacementCandidates)
                        && isRangeAfterPosition(startPosition, range)) {
                    replacementCandidates.add(new SpellcheckReplacement(
                            replaceAllMap.get(misspelledWord),
                            range.getOffset(), range.getLength()));
                }
            }
        }

        return replacementCandidates;
    }

    /**
     * For a non-empty ignore set, each hit after startPosition whose text is in the set becomes an
     * ignored hit and is removed from hits, and hits at or before startPosition are removed too.
     * Example: startPosition 11; a hit at 11 is dropped, and a hit at 15 whose text is in the set
     * is returned as ignored. With an empty set, hits is left alone and the returned list is
     * empty.
     */
    private List<SpellcheckHit> doIgnoreAll(XliffSegment segment,
            List<SegmentSuggestionHit> hits, Set<String> stringsToIgnore,
            int startPosition) {
        List<SpellcheckHit> ignored = new ArrayList<>(hits.size());
        if (!stringsToIgnore.isEmpty()) {
            int offset;
            String target = segment.getTarget().extractTextOnly();
            Iterator<SegmentSuggestionHit> hitIterator = hits.iterator();
            while (hitIterator.hasNext()) {
                SegmentSuggestionHit h = hitIterator.next();
                offset = h.getRange().getOffset();
                if (offset > startPosition) {
                    int length = h.getRange().getLength();
                    String hitText = target.substring(offset, offset + length);
                    if (stringsToIgnore.contains(hitText)) {
                        ignored.add(SpellcheckHit.CreateIgnoredHit(offset,
                                length));
                        hitIterator.remove();
                    }
                } else {
                    hitIterator.remove();
                }
            }
        }
        return ignored;
    }

    /**
     * Applies the parameter's replacement list to the target and saves it through the segment
     * update service; the returned flag is the service's modified flag.
     */
    private boolean doReplace(DocumentSegmentHolder segmentHolder,
            SpellcheckOperatorParameter parameter) {
        List<SpellcheckReplacement> replacement = parameter.getReplacement();
        Replacer replacer = new Replacer();
        TranslatableContent replacedContent;
        replacedContent = replacer.createReplacedTranslatableContent(
                segmentHolder.getSegment(), replacement);

        DocumentUpdateParameter updateParameter = new DocumentUpdateParameter(
                segmentHolder, parameter.getXliffDocumentHolder());
        updateParameter.setContent(replacedContent);
        UpdateResult result = parameter.getSegmentUpdateService()
                .updateDocumentSegment(updateParameter);
        return result.isSegmentModified();
    }

    /**
     * Do "replace all" for given hits. The map of words with "replaceAll" action comes from "parameter" argument
     */
    private boolean doReplaceAll(DocumentSegmentHolder segmentHolder,
            List<SegmentSuggestionHit> hits,
            SpellcheckOperatorParameter parameter, int startPosition) {
        XliffSegment segment = segmentHolder.getSegment();
        List<SpellcheckReplacement> replacementList = createUniqueReplaceAllList(
                hits, parameter.getReplaceAll(),
                segment.getTarget().extractTextOnly(), startPosition);

        boolean modified = false;
        // The update service is called only when at least one replacement survives filtering;
        // otherwise the segment is untouched and false is returned.
        if (!replacementList.isEmpty()) {
            TranslatableContent newTarget = createReplacedTarget(segment,
                    replacementList);

            DocumentUpdateParameter updateParameter = new DocumentUpdateParameter(
                    segmentHolder, parameter.getXliffDocumentHolder());

            updateParameter.setContent(newTarget);
            UpdateResult result = parameter.getSegmentUpdateService()
                    .updateDocumentSegment(updateParameter);
            modified = result.isSegmentModified();
        }
        return modified;
    }

    /**
     * Keeps only ignored hits that end at or before the smallest replacement offset. Example:
     * replacements at 20 and 10 give limit 10; ignored [2,5] ends at 7 and stays, while [8,3] runs
     * to 11 and is removed. A null or empty list, or no replacements, leaves everything as it is.
     */
    private void filterIgnored(List<SpellcheckHit> ignored,
            List<SpellcheckReplacement> replacements) {
        if (ignored == null || ignored.isEmpty() || replacements.isEmpty()) {
            return;
        }
        int offset, length;
        int limit = replacements.get(0).getOffset();
        for (SpellcheckReplacement r : replacements) {
            offset = r.getOffset();
            if (limit > offset) {
                limit = offset;
            }
        }

        Iterator<SpellcheckHit> iterator = ignored.iterator();
        while (iterator.hasNext()) {
            SpellcheckHit hit = iterator.next();
            offset = hit.getOffset();
            length = hit.getLength();
            if (offset + length <= limit && offset < limit) {
                // keep
            } else {
                iterator.remove();
                LOG.debug(
                        "Removing ignored range[{},{}] - it is after limit {}",
                        offset, length, limit);
            }
        }
    }

    /**
     * Ranges are compared as inclusive spans [offset, offset+length-1]. Example: candidate [5,4]
     * covers 5..8 and a chosen [7,3] covers 7..9; since 8>=7 and 5<=9 they overlap and false is
     * returned.
     */
    private boolean intersectionCheck(SegmentSuggestionHit candidate,
            List<SpellcheckReplacement> replacementCandidates) {
        int candidateStart = candidate.getRange().getOffset();
        int candidateEnd = candidateStart + candidate.getRange().getLength()
                - 1;
        int hitStart, hitEnd;

        for (SpellcheckReplacement hit : replacementCandidates) {
            hitStart = hit.getOffset();
            hitEnd = hitStart + hit.getLength() - 1;
            if (candidateEnd >= hitStart && candidateStart <= hitEnd) {
                LOG.debug(
                        "Range [{},{}] is interrsecting with current replacementCandidates",
                        candidateStart, candidateEnd);
                return false;
            }
        }
        return true;
    }

    private boolean isRangeAfterPosition(int startPosition, Range range) {
        // The comparison is strict: a range that starts exactly at the marker is not after it.
        boolean afterPosition = range.getOffset() > startPosition;
        if (!afterPosition) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("Range [%d,%d] is not after position %d", range.getOffset(),
                        range.getLength(), startPosition));
            }
                
        }
        return afterPosition;
    }

    private boolean isReplaceRequested(SpellcheckOperatorParameter parameter) {
        // True only for a non-null, non-empty replacement list.
        return parameter.getReplacement() != null && !parameter.getReplacement().isEmpty(); 
    }

    /**
     * Returns the largest inclusive end index, offset+length-1, among the hits, or -1 for null or
     * empty input. Example: hits [4,3] and [10,2] end at 6 and 11, so 11 is returned.
     */
    private int lastHitPostion(List<SpellcheckHit> hits) {
        if (hits == null || hits.isEmpty()) {
            return -1;
        }

        int last = 0;
        int p;
        for (SpellcheckHit h : hits) {
            p = h.getOffset() + h.getLength() - 1;
            if (last < p) {
                last = p;
            }
        }
        return last;
    }

    /**
     * The content is the target re-created by the update service, so the save reflects the current
     * text, including any replacements made earlier in this call.
     */
    private DocumentUpdateParameter provideDocumentUpdateParameter(
            DocumentSegmentHolder segmentHolder,
            SpellcheckOperatorParameter parameter,
            boolean modifiedTempAttributes) {
        TranslatableContent content;
        content = parameter.getSegmentUpdateService()
                .createTranslatableContent(segmentHolder.getSegment()
                        .getTarget());
        DocumentUpdateParameter updateParameter = new DocumentUpdateParameter(
                segmentHolder, parameter.getXliffDocumentHolder());
        updateParameter.setTempContentPremodified(modifiedTempAttributes);
        updateParameter.setContent(content);

        return updateParameter;
    }

    /**
     * Never returns null; when the parameter has a list, that same list object is returned, so
     * later additions go into it.
     */
    private List<SpellcheckHit> provideIgnoredList(
            SpellcheckOperatorParameter parameter) {
        List<SpellcheckHit> currentIgnoredHits;
        currentIgnoredHits = parameter.getCurrentIgnoredHits();
        if (currentIgnoredHits == null) {
            currentIgnoredHits = new ArrayList<>(0);
        }
        return currentIgnoredHits;
    }

    /**
     * For each ignored hit, removes at most one hit with the same offset and length; a warning is
     * logged when none matches, since the ignored range is not among the current errors.
     */
    private void removeIgnoredHits(List<SpellcheckHit> ignored,
            List<SegmentSuggestionHit> hits) {
        for (SpellcheckHit ig : ignored) {
            Iterator<SegmentSuggestionHit> hitsIt = hits.iterator();
            SegmentSuggestionHit h;
            int sizeBefore = hits.size();
            while (hitsIt.hasNext()) {
                h = hitsIt.next();
                if (h.getRange().getOffset() == ig.getOffset()
                        && h.getRange().getLength() == ig.getLength()) {
                    hitsIt.remove();
                    break;
                }
            }
            int sizeAfter = hits.size();
            if (sizeBefore == sizeAfter) {
                LOG.warn(String
                        .format("Ignored hit [%d,%d] was not marked as a spellcheck errror",
                                ig.getOffset(), ig.getLength()));
            }
        }
    }

    private void sort(List<SegmentSuggestionHit> hits) {
        // Sorts ascending by range offset.
        Collections.sort(hits, (hit1, hit2) -> {
            return hit1.getRange().getOffset() - hit2.getRange().getOffset();
        });
    }

    /**
     * Saves the current target through the update service and returns whether the service reports
     * the segment as modified; service failures propagate as SegmentUpdaterException.
     */
    private boolean updateSegment(DocumentSegmentHolder segmentHolder,
            SpellcheckOperatorParameter parameter, boolean modifiedTempAttributes)
                    throws SegmentUpdaterException {
        UpdateResult updateResult;
        DocumentUpdateParameter updateParameter = provideDocumentUpdateParameter(
                segmentHolder, parameter, modifiedTempAttributes);

        updateResult = parameter.getSegmentUpdateService()
                .updateDocumentSegment(updateParameter);

        return updateResult.isSegmentModified();
    }

}
