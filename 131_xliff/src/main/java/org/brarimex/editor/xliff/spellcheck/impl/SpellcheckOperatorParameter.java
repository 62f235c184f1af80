/*
 * Carries the input for one SpellcheckOperator.operate call. It holds the spellcheck service with
 * its configuration item, the document holder, a pending single replacement, replace-all and
 * ignore-all word choices, the ignored hits carried over from earlier steps, and two flags. The
 * operator clears the replacement and ignored-hit fields on each call, so the caller must set them
 * again before a call that needs them.
 */
package org.brarimex.editor.xliff.spellcheck.impl;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brarimex.editor.spellcheck.services.SpellcheckService;
import org.brarimex.editor.spellcheck.services.item.SpellcheckConfigurationItem;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.findreplace.SegmentOperatorParameter;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.editor.xliff.services.spellcheck.SpellcheckHit;
import org.brarimex.editor.xliff.services.spellcheck.SpellcheckReplacement;
import org.brarimex.editor.xliff.standalone.SegmentCursorPosition;

public class SpellcheckOperatorParameter extends SegmentOperatorParameter {

    /**
     * Ignored ranges from earlier steps; operate takes this list, sets the field to null and
     * returns the list, with its additions, in the result.
     */
    private List<SpellcheckHit> _currentIgnoredHits;

    /**
     * Hit texts to ignore throughout the segment after the last already-ignored range.
     */
    private Set<String> _ignoreAll;

    /**
     * Passed to the spellcheck service with the segment each time suggestions are fetched.
     */
    private SpellcheckConfigurationItem _item;

    private SegmentCursorPosition _marker;

    /**
     * True by default; when false, operate fetches no suggestions, reports no errors and marks the
     * step completed.
     */
    private boolean _reloadSegmentHits = true;

    /**
     * Maps a misspelled text to its replacement, applied to every matching hit after the last
     * ignored range.
     */
    private Map<String, String> _replaceAll;

    /**
     * One-shot replacement for the current segment; applied when non-empty, then set to null by
     * operate.
     */
    private List<SpellcheckReplacement> _replacement;

    private SpellcheckService _spellcheckService;

    /**
     * Whether operate writes error ranges into the spellcheckRange temp attribute.
     */
    private boolean _updateTempAttributes;

    private XliffDocumentHolder _xliffDocumentHolder;

    public SpellcheckOperatorParameter(
            SegmentUpdaterService segmentUpdaterService) {
        super(segmentUpdaterService);
    }

    public List<SpellcheckHit> getCurrentIgnoredHits() {
        return _currentIgnoredHits;
    }

    public Set<String> getIgnoreAll() {
        return _ignoreAll;
    }

    public SpellcheckConfigurationItem getItem() {
        return _item;
    }

    public SegmentCursorPosition getMarker() {
        return _marker;
    }

    public Map<String, String> getReplaceAll() {
        return _replaceAll;
    }

    public List<SpellcheckReplacement> getReplacement() {
        return _replacement;
    }

    public SpellcheckService getSpellcheckService() {
        return _spellcheckService;
    }

    public XliffDocumentHolder getXliffDocumentHolder() {
        return _xliffDocumentHolder;
    }

    public boolean isReloadSegmentHits() {
        return _reloadSegmentHits;
    }

    public boolean isUpdateTempAttributes() {
        return _updateTempAttributes;
    }

    public void setCurrentIgnoredHits(List<SpellcheckHit> currentIgnoredHits) {
        _currentIgnoredHits = currentIgnoredHits;
    }

    public void setIgnoreAll(Set<String> ignored) {
        _ignoreAll = ignored;
    }

    public void setItem(SpellcheckConfigurationItem item) {
        _item = item;
    }

    public void setMarker(SegmentCursorPosition marker) {
        _marker = marker;
    }

    public void setReloadSegmentHits(boolean reloadSegmentHits) {
        _reloadSegmentHits = reloadSegmentHits;
    }

    public void setReplaceAll(Map<String, String> replaceAll) {
        _replaceAll = replaceAll;
    }

    public void setReplacement(List<SpellcheckReplacement> replacement) {
        _replacement = replacement;
    }

    public void setSpellcheckService(SpellcheckService spellcheckService) {
        _spellcheckService = spellcheckService;
    }

    public void setUpdateTempAttributes(boolean saveTempAttributes) {
        _updateTempAttributes = saveTempAttributes;
    }

    public void setXliffDocumentHolder(XliffDocumentHolder xliffDocumentHolder) {
        _xliffDocumentHolder = xliffDocumentHolder;
    }

}
