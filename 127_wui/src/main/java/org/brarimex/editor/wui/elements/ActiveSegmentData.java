/*
 * Holds the editing state of the currently active segment on top of WuiSegmentData: two cursor
 * positions, autosuggestions, glossary highlighting, spellcheck result, terminology matches and a
 * verified flag. It is a plain mutable holder: each setter stores the given reference without
 * copying or checking it, and each getter returns it as-is, so object fields stay null until set.
 */
package org.brarimex.editor.wui.elements;

import java.util.List;
import java.util.Set;

import org.brarimex.editor.autosuggest.services.SuggestionData;
import org.brarimex.editor.glossary.services.TermSuggestions;
import org.brarimex.editor.glossary.services.highlight.HighlightingResult;
import org.brarimex.editor.xliff.standalone.AbstractDoAsYouTypeResult;
import org.brarimex.editor.xliff.standalone.CursorPosition;

public class ActiveSegmentData extends WuiSegmentData {

    /**
     * Null until setAutosuggestion is called; the caller's set is kept as-is, so later changes to
     * it show through here.
     */
    private Set<SuggestionData> _autosuggestion;

    private CursorPosition _cursorPositionInSegment;

    /**
     * Kept apart from the in-segment position and set independently; nothing here keeps the two in
     * step.
     */
    private CursorPosition _cursorPositionInText;

    private HighlightingResult _glossaryHighlightingResult;

    /**
     * Defaults to false until setSegmentVerified(true).
     */
    private boolean _segmentVerified;

    private AbstractDoAsYouTypeResult _spellcheckData;

    private List<TermSuggestions> _terminologyMatches;

    /**
     * Passes a fixed -1 to the WuiSegmentData constructor instead of taking a value from the
     * caller.
     */
    public ActiveSegmentData() {
        super(-1);
    }

    public Set<SuggestionData> getAutosuggestion() {
        return _autosuggestion;
    }

    public CursorPosition getCursorPositionInSegment() {
        return _cursorPositionInSegment;
    }

    public CursorPosition getCursorPositionInText() {
        return _cursorPositionInText;
    }

    public HighlightingResult getGlossaryHighlightingResult() {
        return _glossaryHighlightingResult;
    }

    public AbstractDoAsYouTypeResult getSpellcheckData() {
        return _spellcheckData;
    }

    public List<TermSuggestions> getTerminologyMatches() {
        return _terminologyMatches;
    }

    public boolean isSegmentVerified() {
        return _segmentVerified;
    }

    public void setAutosuggestion(Set<SuggestionData> autosuggestion) {
        _autosuggestion = autosuggestion;
    }

    public void setCursorPositionInSegment(
        CursorPosition cursorPositionInSegment) {
        _cursorPositionInSegment = cursorPositionInSegment;
    }

    public void setCursorPositionInText(CursorPosition cursorPositionInText) {
        _cursorPositionInText = cursorPositionInText;
    }

    public void setGlossaryHighlightingResult(
        HighlightingResult glossaryHighlightingResult) {
        _glossaryHighlightingResult = glossaryHighlightingResult;
    }

    public void setSegmentVerified(boolean segmentVerified) {
        _segmentVerified = segmentVerified;
    }

    public void setSpellcheckData(AbstractDoAsYouTypeResult spellcheckData) {
        _spellcheckData = spellcheckData;
    }

    public void setTerminologyMatches(
        List<TermSuggestions> terminologyMatches) {
        _terminologyMatches = terminologyMatches;
    }
}
