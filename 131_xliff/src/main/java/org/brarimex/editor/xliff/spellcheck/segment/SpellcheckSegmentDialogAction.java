/*
 * Runs the spellcheck dialog for one segment of an XLIFF document held in the registry.
 * longProcess validates the parameter and then takes one of two paths. When no hits and no
 * accepted changes arrive, it ends the session. Otherwise it loads the segment, applies any
 * accepted replacements to its target, resets the document's shared SpellcheckIteratableData to
 * the start of that segment, opens the dialog and shows the first hit. At the end of the document
 * it raises a Yes/No warning. The answer comes back through EndOfDocumentPreprocessor, which marks
 * the parameter as restarted so that the next run restarts the spellcheck.
 */
package org.brarimex.editor.xliff.spellcheck.segment;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.SpellcheckElement;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.xliff.actions.spellcheck.MisspelledWordReplacingData;
import org.brarimex.editor.xliff.commons.services.SpellcheckIteratableData;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.findreplace.DocumentCursorPosition;
import org.brarimex.editor.xliff.services.findreplace.IndexCursorPosition;
import org.brarimex.editor.xliff.services.spellcheck.IteratableSpellcheckConfig;
import org.brarimex.editor.xliff.services.spellcheck.SpellcheckContinuousResult;
import org.brarimex.editor.xliff.services.spellcheck.SpellcheckHit;
import org.brarimex.editor.xliff.spellcheck.AbstractSpellcheckSegmentAction;
import org.brarimex.editor.xliff.standalone.SegmentScopeType;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public class SpellcheckSegmentDialogAction extends AbstractSpellcheckSegmentAction {

    /**
     * Handles the answer to the end-of-document warning. It always closes the message dialog and
     * stores a "do not warn me again" choice. On Yes it flags the parameter as restarted and lets
     * processing go on; on No it stops further processing.
     */
    public static final class EndOfDocumentPreprocessor implements ParameterPreprocessor {

        /**
         * Format for the exception message, filled with the index of the pressed key.
         */
        public static final String UNKNOWN_BUTTON = "%s is unknown button option";

        @Override
        public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse)
                throws PendingException {
            SpellcheckSegmentDialogActionParameter param = (SpellcheckSegmentDialogActionParameter) parameter;
            // Runs before the button switch, so the checkbox choice is kept even when the key is
            // unknown and an exception follows.
            prepareDoNotWarnMeAgain(dialogResponse.isCheckBoxChecked());

            ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();
            preprocessorResponse.setCloseMessageDialog(true);

            // 0 is the "Yes" button, 1 is the "No" button
            switch (dialogResponse.getPressedKey()) {
            case 0:
                // With restarted set, processEndOfFileReached restarts the spellcheck instead of
                // showing this warning again.
                param.setRestarted(true);
                preprocessorResponse.setSkipFuther(false);
                break;
            case 1:
                preprocessorResponse.setSkipFuther(true);
                break;
            default: {
                // Any key index other than 0 or 1, such as 2, ends in a PendingException carrying
                // that index.
                throw new PendingException(String.format(UNKNOWN_BUTTON, dialogResponse.getPressedKey()));
            }
            }

            return preprocessorResponse;
        }

        /**
         * Turns off the end-of-file warning in the current application configuration when the box
         * was ticked. The item is written back only while the setting is still on, so a second
         * tick causes no extra update.
         */
        private void prepareDoNotWarnMeAgain(boolean checkBoxChecked) {
            if (checkBoxChecked) {
                UpdatableConfigurationItemHolder defaultItemHolder = ContextHolder.getContext().getProjectManager()
                        .getCurrentApplicationConfigurationItemHolder();
                WarningsConfigurationItem warningsItem = defaultItemHolder.getProjectConfigurationItem(WarningsConfigurationItem.class);
                if (warningsItem.isShowEOF()) {
                    warningsItem.setShowEOF(false);
                    defaultItemHolder.updateProjectConfigurationItem(warningsItem);
                }
            }
        }

    }

    /**
     * Messages for the IllegalArgumentException thrown by checkParameter.
     */
    protected static final String EMPTY_DOC_ID = "Empty docId";

    protected static final String SPELLCHECK_HITS_PARAMETERS_EMPTY = "Spellcheck hits parameters are empty!";

    @Override
    public Class<?> getParameterClass() {
        return SpellcheckSegmentDialogActionParameter.class;
    }

    /**
     * On a restarted run the spellcheck element is restarted and its state published. Otherwise
     * the parameter is parked in the pending pool with an EndOfDocumentPreprocessor, and a Yes/No
     * warning is shown whose pending id ties the user's answer back to this command.
     */
    private void processEndOfFileReached(ProgressActionData progressActionData,
            SpellcheckSegmentDialogActionParameter param) {
        if (param.isRestarted()) {
            SpellcheckElement spellcheckElement = getWuiElementHolder().getElement(SpellcheckElement.class);
            spellcheckElement.restartSpellchecking();
            createState(spellcheckElement);
        } else {
            PendingItemHolder pendingItemHolder = new PendingItemHolder(getCommandId(), param,
                    new SpellcheckSegmentDialogAction.EndOfDocumentPreprocessor());
            String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);
            // The button order, Yes then No, gives the key indices 0 and 1 that the preprocessor
            // switches on.
            displayMessage(progressActionData,
                    new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION, WuiMessageDialogParam.DialogType.WARNING,
                            END_OF_DOCUMENT_TITLE_VIEWABLE, END_OF_DOCUMENT_MESSAGE_VIEWABLE, true, false,
                            new String[] {
                                    WuiMessageDialogParam.YES_BUTTON_VIEWABLE,
                                    WuiMessageDialogParam.NO_BUTTON_VIEWABLE }));
        }
    }
    
    /**
     * Closes the spellcheck dialog first. End of search then shows an info message, and end of
     * file goes to the restart question. When both flags are set, end of search wins; when neither
     * is set, only the dialog closes.
     */
    private void processFinalEnd(ProgressActionData progressActionData, SpellcheckSegmentDialogActionParameter param) {
        closeSpellcheckDialog();

        if (param.isEndOfSearch()) {
            displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.INFO, NO_MORE_SPELL_ERRORS_TITLE_VIEWABLE,
                    NO_MORE_SPELL_ERRORS_MESSAGE_VIEWABLE);
        } else if (param.isEndOfFile()) {
            processEndOfFileReached(progressActionData, param);
        }
    }

    /**
     * Shows the first hit of the list, which the Ignore actions treat as the current one by
     * removing index 0, and an empty list marks the segment finished. State is created in both
     * cases so the element change is published.
     */
    private void updateSpellcheckDialog(XliffSegment segment, List<SpellcheckHit> spellcheckHits) {
        SpellcheckElement spellcheckElement = getWuiElementHolder().getElement(SpellcheckElement.class);
        if (CollectionUtils.isNotEmpty(spellcheckHits)) {
            // Target content is sent only when there is a hit to show.
            List<Object> targetContent = convertTargetToJson(segment);

            spellcheckElement.setTargetContent(targetContent);

            SpellcheckHit spellHit = spellcheckHits.get(0);
            setFirstMisspelledWordData(spellcheckElement, spellHit);

            // Change is enabled only for an unlocked segment whose hit has at least one
            // suggestion. A locked segment with three suggestions stays disabled, and so does an
            // unlocked one whose suggestions are null or an empty array.
            boolean changeEnabled = !segment.isLocked()
                    && (spellHit.getSuggestions() != null && spellHit.getSuggestions().length != 0);

            spellcheckElement.setButtonStatusForChangeActions(changeEnabled);
        } else {
            spellcheckElement.spellcheckSegmentFinished();
        }

        createState(spellcheckElement);
    }

    /**
     * Does nothing when no changes were accepted. Otherwise it applies them through the spellcheck
     * service from the holder's current position and pushes the result into the active editor,
     * passing the modified flag on to the editor preparation.
     */
    private void updateTargetWithAcceptedChanges(ProcessMonitor processMonitor,
            SpellcheckSegmentDialogActionParameter param, MisspelledWordReplacingData[] acceptedChangesHits,
            XliffDocumentHolderExtended holder) {
        if (ArrayUtils.isNotEmpty(acceptedChangesHits)) {
            IndexCursorPosition currentPosition = provideCurrentPosition(holder);
            IteratableSpellcheckConfig config = provideSpellcheckConfig(holder, acceptedChangesHits, processMonitor);
            SpellcheckContinuousResult result = (SpellcheckContinuousResult) getIteratableSpellcheckService().changeSingle(
                    holder, currentPosition, null, config, false);
            boolean modifiedSegment = result.isSegmentModified();

            prepareTxlfEditor(holder, param.getIndexOrdinal(), Integer.valueOf(0), modifiedSegment);

            XliffEditor xliffEditor = getWuiElementHolder().getElement(XliffEditor.class);
            SingleXliffEditor singleXliffEditor = xliffEditor.getActiveSubElement();

            updateSegment(xliffEditor, singleXliffEditor, holder, result);
        }
    }

    /**
     * A docId and at least one of spellcheck hits or accepted changes are required only while
     * neither end flag is set, so end-of-file and end-of-search calls may carry none. Failures
     * throw IllegalArgumentException, not ActionServiceException.
     */
    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        SpellcheckSegmentDialogActionParameter param = (SpellcheckSegmentDialogActionParameter) parameter;
        if (!param.isEndOfFile() && !param.isEndOfSearch()) {
            String docId = param.getDocId();
            if (docId == null || docId.isEmpty()) {
                throw new IllegalArgumentException(EMPTY_DOC_ID);
            }
            if (CollectionUtils.isEmpty(param.getSpellcheckHits()) && ArrayUtils.isEmpty(param.getAcceptedChangeHits())) {
                throw new IllegalArgumentException(SPELLCHECK_HITS_PARAMETERS_EMPTY);
            }
        }
    }

    @Override
    protected void longProcess(ProgressActionData progressActionData)
            throws ActionServiceException {
        ProcessMonitor processMonitor = createDefaultProcessMonitor(progressActionData);

        notifyStart(progressActionData);

        SpellcheckSegmentDialogActionParameter param = (SpellcheckSegmentDialogActionParameter) progressActionData.getActionParam();
        checkParameter(param);

        // Both lists can be empty here only when checkParameter passed because an end flag is set,
        // so this branch handles the end of the spellcheck.
        if (!CollectionUtils.isNotEmpty(param.getSpellcheckHits()) && !ArrayUtils.isNotEmpty(param.getAcceptedChangeHits())) {
            processFinalEnd(progressActionData, param);
        } else {
            final List<SpellcheckHit> spellcheckHits = param.getSpellcheckHits();
            XliffDocumentHolderExtended holder = getXliffRegistry().getDocument(param.getDocId());
            SpellcheckIteratableData spellcheckData = holder.getSpellcheckData();
            // Sets the cursor to the start of the segment's target before the segment is prepared
            // and the changes are applied.
            spellcheckData.setCurrentPosition(new DocumentCursorPosition(param.getIndexOrdinal(), SegmentScopeType.TARGET, 0));
            // The index ordinal from the client is mapped to the segment's ordinal in the document
            // before the segment is read.
            int documentOrdinal = getDocOrdinal(holder, param.getIndexOrdinal());
            XliffSegment segment = holder.getDocument().getSegment(documentOrdinal);
            wuiPrepareSegment(holder, segment, documentOrdinal, param.getIndexOrdinal());
            createStates(getWuiElementHolder().getElements(holder.getWuiElementGroup().getEditorElements()));

            MisspelledWordReplacingData[] acceptedChangesHits = param.getAcceptedChangeHits();
            if (ArrayUtils.isNotEmpty(param.getAcceptedChangeHits())) {
                // Sorts the parameter's own array in place by ascending offset, so offsets 12, 3,
                // 7 become 3, 7, 12. The replacement and the offset update below then both see the
                // same order.
                Arrays.sort(acceptedChangesHits, Comparator.comparing(MisspelledWordReplacingData::getOffset));
            }
            updateTargetWithAcceptedChanges(processMonitor, param, acceptedChangesHits, holder);
            // Runs after the replacements and receives the same sorted array that was applied to
            // the target.
            updateSpellcheckHitsOffsets(spellcheckHits, acceptedChangesHits);

            spellcheckData.setSpellcheckHits(spellcheckHits);
            // Misspellings ignored through the Ignore Once and Ignore All actions are dropped, so
            // they do not carry over into this newly started segment.
            spellcheckData.clearIgnoredMisspells();
            // The new starting position must be set first, because the current and initial
            // positions are both copied from it.
            spellcheckData.setNewStartingPosition(param.getIndexOrdinal(), 0);
            spellcheckData.setCurrentPosition(spellcheckData.getNewStartingPosition());
            spellcheckData.setInitalStartPosition(spellcheckData.getNewStartingPosition());

            WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
            InitDialogData initDialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.SPELLCHECK);

            // The dialog is opened before updateSpellcheckDialog fills in its content.
            atomicOpenDialog(dialog, initDialogData);

            // Reads the segment from the document again after the changes, so the dialog's target
            // comes from the document's current state.
            segment = holder.getDocument().getSegment(documentOrdinal);
            updateSpellcheckDialog(segment, spellcheckHits);

            processMonitor.finished();
        }
    }
}
