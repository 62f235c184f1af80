/*
 * Bundles the options for one SegmentPreparatorService.prepareSegment call: the document and
 * segment holders to work on, cursor positions, leverage settings, the tag mode, a process monitor
 * and a prolonged-operation id, plus boolean flags that skip or request particular updates. It is
 * a mutable bean with no validation. Every boolean starts false and every object field starts
 * null, so callers set only the options they need and leave the rest at those defaults.
 */
package org.brarimex.editor.xliff.services.segment;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.standalone.CursorPosition;

public class SegmentPreparatorConfig {

    /**
     * Three levels of leverage intrusiveness. The field that uses this enum starts null, which is
     * none of the three levels, so readers of getIntrusivenessOfLeverage must treat null
     * separately from NONE.
     */
    public enum LeverageIntrusivenessLevel {
	ALWAYS, HIGHER_SCORE, NONE
    };

    /**
     * Two positions are kept, one within the segment and one within the text; neither is derived
     * from the other here.
     */
    private CursorPosition _cursorPositionInSegment;

    private CursorPosition _cursorPositionInText;

    /**
     * Setting this flag does not clear the two stored cursor positions; both can hold values at
     * the same time.
     */
    private boolean _defaultCursorPositionRequested;

    private DocumentSegmentHolder _documentSegmentHolder;

    private LeverageIntrusivenessLevel _intrusivenessOfLeverage;

    /**
     * _leverage, _intrusivenessOfLeverage and _showLeverageResults are set independently, and this
     * class does not check that they agree.
     */
    private boolean _leverage;

    private ProcessMonitor _processMonitor;

    /**
     * Holds the same kind of String id that SegmentPreparatorService.invalidateProlongedOperations
     * and the prepareSegment(String, long) overload take.
     */
    private String _prolongedOperationId;

    /**
     * The three "already changed" flags for source, status and target are separate and each
     * defaults to false.
     */
    private boolean _segmentSourceAlreadyChanged;

    private boolean _segmentStatusAlreadyChanged;

    private boolean _segmentTargetAlreadyChanged;

    private boolean _segmentVerified;

    private boolean _showLeverageResults;

    /**
     * Each skip flag defaults to false, so every skip has to be requested explicitly with its own
     * setter.
     */
    private boolean _skipAutosuggestUpdating;

    private boolean _skipCursorPositionPreparing;

    private boolean _skipGlossaryPaneUpdating;

    private boolean _skipTranscheckUpdating;

    private boolean _skipXliffEditorUpdate;

    /**
     * Starts null instead of a mode. EditorTagMode.parseEditorTagMode also returns null for an
     * unknown string, so null can arrive here either way.
     */
    private EditorTagMode _smallEditorTagMode;

    /**
     * Both preview-related flags, this one and _updateStaticContextPreview, default to false.
     */
    private boolean _initiateLivePreviewReload;

    private boolean _updateStaticContextPreview;

    /**
     * Document holder, stored next to the segment holder; nothing here checks that the segment
     * belongs to this document.
     */
    private XliffDocumentHolder _xliffHolder;

    public CursorPosition getCursorPositionInSegment() {
	return _cursorPositionInSegment;
    }

    public CursorPosition getCursorPositionInText() {
	return _cursorPositionInText;
    }

    public DocumentSegmentHolder getDocumentSegmentHolder() {
	return _documentSegmentHolder;
    }

    public LeverageIntrusivenessLevel getIntrusivenessOfLeverage() {
	return _intrusivenessOfLeverage;
    }

    public ProcessMonitor getProcessMonitor() {
	return _processMonitor;
    }

    public String getProlongedOperationId() {
	return _prolongedOperationId;
    }

    public EditorTagMode getSmallEditorTagMode() {
        return _smallEditorTagMode;
    }

    public XliffDocumentHolder getXliffHolder() {
	return _xliffHolder;
    }

    public boolean isDefaultCursorPositionRequested() {
	return _defaultCursorPositionRequested;
    }

    public boolean isLeverage() {
	return _leverage;
    }

    public boolean isSegmentSourceAlreadyChanged() {
	return _segmentSourceAlreadyChanged;
    }

    public boolean isSegmentStatusAlreadyChanged() {
        return _segmentStatusAlreadyChanged;
    }

    public boolean isSegmentTargetAlreadyChanged() {
        return _segmentTargetAlreadyChanged;
    }

    public boolean isSegmentVerified() {
	return _segmentVerified;
    }

    public boolean isShowLeverageResults() {
	return _showLeverageResults;
    }

    public boolean isSkipAutosuggestUpdating() {
	return _skipAutosuggestUpdating;
    }

    public boolean isSkipCursorPositionPreparing() {
        return _skipCursorPositionPreparing;
    }

    public boolean isSkipGlossaryPaneUpdating() {
	return _skipGlossaryPaneUpdating;
    }

    public boolean isSkipTranscheckUpdating() {
	return _skipTranscheckUpdating;
    }

    public boolean isSkipXliffEditorUpdate() {
	return _skipXliffEditorUpdate;
    }

    public boolean isInitiateLivePreviewReload() {
	return _initiateLivePreviewReload;
    }

    public void setCursorPositionInSegment(CursorPosition cursorPositionInSegment) {
	_cursorPositionInSegment = cursorPositionInSegment;
    }

    public void setCursorPositionInText(CursorPosition cursorPositionInText) {
	_cursorPositionInText = cursorPositionInText;
    }

    public void setDefaultCursorPositionRequested(boolean defaultCursorPositionRequested) {
	_defaultCursorPositionRequested = defaultCursorPositionRequested;
    }

    public void setDocumentSegmentHolder(DocumentSegmentHolder documentSegmentHolder) {
	_documentSegmentHolder = documentSegmentHolder;
    }

    public void setIntrusivenessOfLeverage(LeverageIntrusivenessLevel intrusivenessOfLeverage) {
	_intrusivenessOfLeverage = intrusivenessOfLeverage;
    }

    public void setLeverage(boolean leverage) {
	_leverage = leverage;
    }

    public void setProcessMonitor(ProcessMonitor processMonitor) {
	_processMonitor = processMonitor;
    }

    public void setProlongedOperationId(String prolongedOperationId) {
	_prolongedOperationId = prolongedOperationId;
    }

    public void setSegmentSourceAlreadyChanged(boolean segmentSourceAlreadyChanged) {
	_segmentSourceAlreadyChanged = segmentSourceAlreadyChanged;
    }

    public void setSegmentStatusAlreadyChanged(boolean segmentStatusAlreadyChanged) {
        _segmentStatusAlreadyChanged = segmentStatusAlreadyChanged;
    }

    public void setSegmentTargetAlreadyChanged(boolean segmentTargetAlreadyChanged) {
	_segmentTargetAlreadyChanged = segmentTargetAlreadyChanged;
    }

    public void setSegmentVerified(boolean segmentVerified) {
	_segmentVerified = segmentVerified;
    }

    public void setShowLeverageResults(boolean showLeverageResults) {
	_showLeverageResults = showLeverageResults;
    }

    public void setSkipAutosuggestUpdating(boolean skipAutosuggestUpdating) {
	_skipAutosuggestUpdating = skipAutosuggestUpdating;
    }

    public void setSkipCursorPositionPreparing(boolean skipCursorPositionPreparing) {
        _skipCursorPositionPreparing = skipCursorPositionPreparing;
    }

    public void setSkipGlossaryPaneUpdating(boolean skipGlossaryPaneUpdating) {
	_skipGlossaryPaneUpdating = skipGlossaryPaneUpdating;
    }

    public void setSkipTranscheckUpdating(boolean skipTranscheckUpdating) {
	_skipTranscheckUpdating = skipTranscheckUpdating;
    }

    public void setSkipXliffEditorUpdate(boolean skipXliffEditorUpdate) {
	_skipXliffEditorUpdate = skipXliffEditorUpdate;
    }

    public void setSmallEditorTagMode(EditorTagMode smallEditorTagMode) {
        _smallEditorTagMode = smallEditorTagMode;
    }

    public void setInitiateLivePreviewReload(boolean initiateLivePreviewReload) {
	_initiateLivePreviewReload = initiateLivePreviewReload;
    }

    public void setXliffHolder(XliffDocumentHolder xliffHolder) {
        _xliffHolder = xliffHolder;
    }

    /**
     * Accessors for the static context preview flag follow the others; its field is declared with
     * the rest above.
     */
    public boolean isUpdateStaticContextPreview() {
        return _updateStaticContextPreview;
    }

    public void setUpdateStaticContextPreview(boolean updateStaticContextPreview) {
        _updateStaticContextPreview = updateStaticContextPreview;
    }
}
