/*
 * Base for spellcheck actions that scan a document from a cursor position and can wrap around to
 * its start. It picks the starting point from the saved current or initial position, or else from
 * the active segment. It keeps only the misspellings at or after the first remaining one and loads
 * the first of them into the spellcheck dialog element. When the end of the document is reached
 * mid-search, it moves the search to the start. It also registers a pending yes/no warning whose
 * answer EndOfDocumentPreprocessor turns into a restart or a stop. When nothing is left, it closes
 * the dialog and shows an info message.
 */
package org.brarimex.editor.xliff.spellcheck;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.SpellcheckElement;
import org.brarimex.editor.wui.elements.SpellcheckMark;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.commons.services.SpellcheckIteratableData;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.findreplace.DocumentCursorPosition;
import org.brarimex.editor.xliff.services.findreplace.IndexCursorPosition;
import org.brarimex.editor.xliff.services.spellcheck.SpellcheckContinuousResult;
import org.brarimex.editor.xliff.services.spellcheck.SpellcheckHit;
import org.brarimex.editor.xliff.standalone.SegmentScopeType;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public abstract class AbstractPartialSpellcheckAction extends AbstractSpellcheckAction {

    /**
     * Interprets the answer to the end-of-document dialog. Button 0 (YES) marks the parameter
     * restarted and not a new operation and lets processing go on; button 1 (NO) skips further
     * processing; any other index throws PendingException. The checkbox is always saved first, so
     * it is stored even when the key is unknown.
     */
    public static final class EndOfDocumentPreprocessor implements ParameterPreprocessor {

        public static final String UNKNOWN_BUTTON = "%s is unknown button option";

        @Override
        public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse)
                throws PendingException {

            // The pending parameter must be an AbstractPartialSpellcheckParameter, otherwise this
            // cast throws ClassCastException.
            AbstractPartialSpellcheckParameter param = (AbstractPartialSpellcheckParameter) parameter;
            prepareDoNotWarnMeAgain(dialogResponse.isCheckBoxChecked());
            ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();
            preprocessorResponse.setCloseMessageDialog(true);
            switch (dialogResponse.getPressedKey()) {
            case 0:
                param.setRestarted(true);
                param.setNewOperation(false);
                preprocessorResponse.setSkipFuther(false);
                break;

            case 1:
                preprocessorResponse.setSkipFuther(true);
                break;

            default:
                throw new PendingException(String.format(UNKNOWN_BUTTON, dialogResponse.getPressedKey()));
            }
            return preprocessorResponse;
        }

        /**
         * When the box is checked, turns off the end-of-file warning in the current application
         * configuration, and writes the item back only if the warning was still on.
         */
        private void prepareDoNotWarnMeAgain(boolean checkBoxChecked) {
            if (checkBoxChecked) {
                UpdatableConfigurationItemHolder defaultItemHolder = ContextHolder.getContext().getProjectManager()
                        .getCurrentApplicationConfigurationItemHolder();
                WarningsConfigurationItem warningsItem = defaultItemHolder
                        .getProjectConfigurationItem(WarningsConfigurationItem.class);

                if (warningsItem.isShowEOF()) {
                    warningsItem.setShowEOF(false);
                    defaultItemHolder.updateProjectConfigurationItem(warningsItem);
                }

            }
        }

    }

    public static final String END_OF_DOCUMENT_MESSAGE_VIEWABLE = Messages
            .getString("AbstractPartialSpellcheckAction.1");

    public static final String END_OF_DOCUMENT_TITLE_VIEWABLE = Messages
            .getString("AbstractPartialSpellcheckAction.0");

    public static final String NO_MORE_SPELL_ERRORS_MESSAGE_VIEWABLE = Messages
            .getString("AbstractPartialSpellcheckAction.3");

    public static final String NO_MORE_SPELL_ERRORS_TITLE_VIEWABLE = Messages
            .getString("AbstractPartialSpellcheckAction.2");

    /**
     * Checking begins at offset 0 on the target side of the active segment; a negative active
     * index ordinal is clamped to the first index entry.
     */
    private IndexCursorPosition getActiveCursorPosition(XliffDocumentHolderExtended holder) {
        int indexOrdinal = holder.getActiveSegmentInfo().getActiveIndexOrdinal();

        if (indexOrdinal < 0) {
            indexOrdinal = 0;
        }
        SegmentScopeType scope = SegmentScopeType.TARGET;
        int cursorPosition = 0;
        return new IndexCursorPosition(indexOrdinal, scope, cursorPosition);
    }

    private IndexCursorPosition getFirstSegmentPosition() {
        return IndexCursorPosition.startOfIndex();

    }

    /**
     * Only stores the command id from the map; the end-of-document pending item is later built
     * with getCommandId.
     */
    protected void activate(Map<String, Object> map) {
        saveCommandId(map);
    }

    protected void closeSpellcheckDialog() {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        InitDialogData spellInitDialogData = getInitDialogDataCollector()
                .getInitDialogData(FrequentDialog.SPELLCHECK);
        atomicCloseDialog(dialog, spellInitDialogData.getDialogId());
    }

    /**
     * Parks the parameter in the pending pool together with the preprocessor that will read the
     * answer, and shows a warning that carries the returned pending id. Its buttons are ordered
     * YES then NO, which match the preprocessor's keys 0 and 1.
     */
    protected void prepareEndOfDocumentDialog(AbstractPartialSpellcheckParameter param, ProgressActionData data) {
        PendingItemHolder pendingItemHolder = new PendingItemHolder(getCommandId(), param,
                new EndOfDocumentPreprocessor());
        String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);
        displayMessage(data, new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION,
                WuiMessageDialogParam.DialogType.WARNING, END_OF_DOCUMENT_TITLE_VIEWABLE,
                END_OF_DOCUMENT_MESSAGE_VIEWABLE, true, false, new String[] {
                        WuiMessageDialogParam.YES_BUTTON_VIEWABLE, WuiMessageDialogParam.NO_BUTTON_VIEWABLE
                }));
    }

    protected void prepareFinalEnd(ProgressActionData progressActionData) {
        closeSpellcheckDialog();
        displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.INFO,
                NO_MORE_SPELL_ERRORS_TITLE_VIEWABLE, NO_MORE_SPELL_ERRORS_MESSAGE_VIEWABLE);

    }

    /**
     * Maps indexOrdinal through the index results to a document segment, sends that segment's
     * target content, and shows the first misspelling. Change actions are enabled only when the
     * segment is unlocked and the hit has at least one suggestion. misspells must be non-empty,
     * because get(0) throws on an empty list. The editor is then prepared at position 0 of that
     * index entry.
     */
    protected void prepareSpellcheckData(XliffDocumentHolderExtended holder, SpellcheckElement spellcheckElement,
            IndexCursorPosition indexCursorPosition, List<SpellcheckHit> misspells, boolean modifiedSegment) {

        int indexOrdinal = indexCursorPosition.getIndexOrdinal();
        XliffSegment segment = holder.getDocument()
                .getSegment(holder.getIndexResults().segments[indexOrdinal]);
        List<Object> targetContent = convertTargetToJson(segment);
        spellcheckElement.setTargetContent(targetContent);
        SpellcheckHit spellHit = misspells.get(0);
        boolean changeEnabled = !segment.isLocked() && spellHit.getSuggestions() != null
                && spellHit.getSuggestions().length != 0;
        spellcheckElement.setButtonStatusForChangeActions(changeEnabled);
        setFirstMisspelledWordData(spellcheckElement, spellHit);
        createState(spellcheckElement);
        prepareTxlfEditor(holder, indexOrdinal, 0, modifiedSegment);
    }

    /**
     * Resumes from the saved current position and keeps its scope; without a saved position it
     * starts at the active segment.
     */
    protected IndexCursorPosition provideCurrentPosition(XliffDocumentHolderExtended holder) {
        IndexCursorPosition startingCursorPostion;
        DocumentCursorPosition documentCursorPosition = holder.getSpellcheckData().getCurrentPosition();

        if (documentCursorPosition == null) {
            startingCursorPostion = getActiveCursorPosition(holder);
        } else {
            startingCursorPostion = new IndexCursorPosition(documentCursorPosition.getIndexOrdinal(),
                    documentCursorPosition.getScope(), documentCursorPosition.getPosition());
        }

        return startingCursorPostion;
    }

    /**
     * Keeps the new hits whose offset is at or after the first old hit's offset. Example: an old
     * first offset of 10 with new offsets 4, 10 and 17 keeps 10 and 17. A null or empty old list
     * returns an empty list even when there are new hits.
     */
    protected List<SpellcheckHit> provideSpellchechHits(List<SpellcheckHit> oldMisspells,
            List<SpellcheckHit> newMisspells) {
        List<SpellcheckHit> finalList = new ArrayList<>();

        if (CollectionUtils.isNotEmpty(oldMisspells)) {
            SpellcheckHit first = oldMisspells.get(0);
            int start = first.getOffset();
            for (SpellcheckHit misspell : newMisspells) {
                if (misspell.getOffset() >= start) {
                    finalList.add(misspell);
                }
            }
        }

        return finalList;
    }

    /**
     * Unlike provideCurrentPosition, this forces the TARGET scope onto the saved initial position.
     */
    protected IndexCursorPosition provideStartingCursorPosition(XliffDocumentHolderExtended holder) {
        IndexCursorPosition startingCursorPostion;
        SpellcheckIteratableData spellcheckData = holder.getSpellcheckData();
        if (spellcheckData.getInitalStartPosition() == null) {
            startingCursorPostion = getActiveCursorPosition(holder);
        } else {
            DocumentCursorPosition documentCursorPosition = spellcheckData.getInitalStartPosition();
            startingCursorPostion = new IndexCursorPosition(documentCursorPosition.getIndexOrdinal(),
                    SegmentScopeType.TARGET, documentCursorPosition.getPosition());
        }

        return startingCursorPostion;
    }

    protected void setFirstMisspelledWordData(SpellcheckElement spellcheckElement, SpellcheckHit spellHit) {
        String[] suggestions = spellHit.getSuggestions();
        int length = spellHit.getLength();
        int offset = spellHit.getOffset();
        SpellcheckMark spellcheckMark = new SpellcheckMark();
        spellcheckMark.setLength(length);
        spellcheckMark.setOffset(offset);
        spellcheckElement.setSpellcheckMark(spellcheckMark);
        spellcheckElement.setSuggestions(suggestions);
    }

    /**
     * Only when the document end is reached while the search is still running are both the next
     * search position and the current position moved to the start of the index; a finished search
     * leaves the result unchanged.
     */
    protected void setNextSearchPositionIfNeccessary(SpellcheckContinuousResult result) {
        boolean endOfDocument = result.isEndOfDoc();
        boolean endOfSearch = result.isEndOfSearch();

        if (!endOfSearch && endOfDocument) {
            IndexCursorPosition nextPosition = getFirstSegmentPosition();
            result.setNextSearchPosition(nextPosition);
            result.setPosition(nextPosition);
        }
    }

}
