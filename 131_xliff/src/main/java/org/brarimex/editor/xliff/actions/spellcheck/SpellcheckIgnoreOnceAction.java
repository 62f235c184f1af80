/*
 * Runs one "ignore once" step of an interactive spellcheck over the active XLIFF document: it
 * records the current hit as ignored, then asks the iterating spellcheck service for the next
 * misspelling from the stored cursor. The document holder's spellcheck data carries state between
 * calls: current hits, ignored hits, the current position and the restart position. That state
 * decides where the next call starts. The result then either ends the search, handles the end of
 * the document (dialog or automatic restart), or moves the editor and spellcheck panel to the next
 * hit. Any segments the service changed are pushed back to the editor at the end.
 */
package org.brarimex.editor.xliff.actions.spellcheck;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.spellcheck.services.item.SpellcheckOptionsConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.SpellcheckElement;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.xliff.commons.services.SpellcheckIteratableData;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.findreplace.DocumentCursorPosition;
import org.brarimex.editor.xliff.services.findreplace.IndexCursorPosition;
import org.brarimex.editor.xliff.services.spellcheck.IteratableSpellcheckConfig;
import org.brarimex.editor.xliff.services.spellcheck.SpellcheckContinuousResult;
import org.brarimex.editor.xliff.services.spellcheck.SpellcheckHit;
import org.brarimex.editor.xliff.spellcheck.AbstractPartialSpellcheckAction;
import org.brarimex.editor.xliff.standalone.SegmentScopeType;

public class SpellcheckIgnoreOnceAction extends AbstractPartialSpellcheckAction {

    /**
     * Names SpellcheckIgnoreOnceParameter as this action's parameter type, which longProcess casts
     * data.getActionParam() to.
     */
    public Class<?> getParameterClass() {
        return SpellcheckIgnoreOnceParameter.class;
    }

    /**
     * Builds the service configuration from the holder's ignored segment misspells, its index
     * results and the given monitor, so hits already ignored in this segment are skipped.
     */
    private IteratableSpellcheckConfig provideSpellcheckConfig(XliffDocumentHolderExtended holder,
            ProcessMonitor processMonitor) {

        IteratableSpellcheckConfig config = new IteratableSpellcheckConfig(holder);

        List<SpellcheckHit> ignoredMisspells = holder.getSpellcheckData().getIgnoredSegmentMisspells();
        config.setIgnored(ignoredMisspells);
        config.setMonitor(processMonitor);
        config.setIndexResult(holder.getIndexResults());

        return config;
    }

    /**
     * Only ever turns the flag on: it returns true when the project's spellcheck options enable
     * spell-as-you-type, and otherwise returns the incoming value unchanged.
     */
    private boolean shouldBeMarkedAsModified(XliffDocumentHolderExtended holder, boolean previouslyModifiedValue) {
        boolean modifiedSegment = previouslyModifiedValue;

        BlProject blProject = holder.getBlProject();
        MlProject mlProject = blProject.getMlProject();
        SpellcheckOptionsConfigurationItem item = mlProject
                .getProjectConfigurationItem(SpellcheckOptionsConfigurationItem.class);

        if (item.isSpellAsYouType()) {
            modifiedSegment = true;
        }

        return modifiedSegment;
    }

    /**
     * No validation is done; longProcess trusts the parameter's restart and new-operation flags as
     * given.
     */
    protected void checkParameter(Object parameter) throws ActionServiceException {
    }

    protected void longProcess(ProgressActionData data) throws ActionServiceException {
        SpellcheckIgnoreOnceParameter param = (SpellcheckIgnoreOnceParameter) data.getActionParam();

        ProcessMonitor processMonitor = createDefaultProcessMonitor(data);
        notifyStart(data);

        processMonitor.started(Messages.getString("SpellcheckIgnoreOnceAction.0")); //$NON-NLS-1$

        XliffEditor xliffEditor = getWuiElementHolder().getElement(XliffEditor.class);
        SingleXliffEditor singleXliffEditor = xliffEditor.getActiveSubElement();
        String docId = singleXliffEditor.getDocId();

        XliffDocumentHolderExtended holder = getXliffRegistry().getDocument(docId);

        IndexCursorPosition startingPostion = provideStartingCursorPosition(holder);
        startingPostion.setScope(SegmentScopeType.TARGET);

        boolean restarted = param.isRestarted();

        SpellcheckIteratableData spellcheckData = holder.getSpellcheckData();

        // On a restart, the saved restart position becomes the current position before
        // provideCurrentPosition reads it below, so the search resumes from there.
        if (restarted) {
            DocumentCursorPosition documentCursorPosition = spellcheckData.getNewStartingPosition();
            spellcheckData.setCurrentPosition(documentCursorPosition);
            spellcheckData.setRestarted(true);
        }

        IndexCursorPosition currentPostion = provideCurrentPosition(holder);

        // The starting position is only passed on when restarting.
        if (!restarted) {
            startingPostion = null;
        }

        // restarting or starting a new operation requires initialization
        boolean alreadyInitialized = !restarted && !param.isNewOperation();

        List<SpellcheckHit> misspells = spellcheckData.getSpellcheckHits();
        // The first stored hit is the one the user chose to ignore; with no stored hits the ignore
        // list is reset instead.
        if (!misspells.isEmpty()) {
            spellcheckData.addIgnoredMisspell(misspells.get(0));
        } else {
            spellcheckData.clearIgnoredMisspells();
        }

        // Built only after the ignore-list update above, so the configuration reflects the current
        // state.
        IteratableSpellcheckConfig config = provideSpellcheckConfig(holder, processMonitor);

        SpellcheckContinuousResult result = (SpellcheckContinuousResult) getIteratableSpellcheckService()
                .spellchekSingle(holder, currentPostion, startingPostion, config, alreadyInitialized);

        setNextSearchPositionIfNeccessary(result);

        boolean modifiedSegment = result.isSegmentModified();

        // Copied now because later steps may change the result's data before the editor update at
        // the end.
        List<DocumentSegmentHolder> updatedSegments = new ArrayList<>();
        updatedSegments.addAll(result.getUpdatedSegments());

        misspells = result.getErrorHit();
        spellcheckData.setSpellcheckHits(misspells);
        IndexCursorPosition indexCursorPosition = result.getPosition();

        MlProject mlProject = holder.getBlProject().getMlProject();
        WarningsConfigurationItem warningsItem = mlProject
                .getProjectConfigurationItem(WarningsConfigurationItem.class);

        // Ignored hits apply within one segment, so the list is cleared when the position is
        // rebased: after a restart that has not ended, when the hit is in another segment (current
        // ordinal 4, result ordinal 5), or at end of document with no EOF dialog and no restart
        // yet.
        if ((param.isRestarted() && !result.isEndOfSearch())
                || (indexCursorPosition != null
                        && currentPostion.getIndexOrdinal() != indexCursorPosition.getIndexOrdinal())
                || (!param.isRestarted() && !warningsItem.isShowEOF() && result.isEndOfDoc())) {

            spellcheckData.clearIgnoredMisspells();

            if (indexCursorPosition != null) {
                // Stores the hit's segment and offset as both the next restart point and the
                // current TARGET-scope position.
                spellcheckData.setNewStartingPosition(indexCursorPosition.getIndexOrdinal(),
                        indexCursorPosition.getPosition());

                DocumentCursorPosition currentPosition = new DocumentCursorPosition(
                        indexCursorPosition.getIndexOrdinal(), SegmentScopeType.TARGET,
                        indexCursorPosition.getPosition());
                spellcheckData.setCurrentPosition(currentPosition);
            }
        }

        boolean endOfDocument = result.isEndOfDoc();
        boolean endOfSearch = result.isEndOfSearch();

        if (endOfSearch) {
            prepareFinalEnd(data);
            // The search is over, so all per-document spellcheck state is dropped and the editor
            // is refreshed with no segment selected.
            holder.clearSpellcheckData();

            modifiedSegment = shouldBeMarkedAsModified(holder, modifiedSegment);

            prepareTxlfEditor(holder, null, null, modifiedSegment);

        } else {
            SpellcheckElement spellcheckElement = getWuiElementHolder()
                    .getElement(SpellcheckElement.class);
            if (endOfDocument) {
                // With the EOF warning on, the user decides in a dialog; otherwise the action
                // requeues itself as a restarted, not-new operation.
                if (warningsItem.isShowEOF()) {
                    prepareEndOfDocumentDialog(param, data);
                    prepareEODSpellcheckData(spellcheckData, result.getPosition(), currentPostion, misspells);
                } else {
                    param.setRestarted(true);
                    param.setNewOperation(false);

                    // NullPreprocessor queues the parameter as it is; the WuiExecutor then
                    // triggers the pending item as an ACTION call.
                    PendingItemHolder pendingItemHolder = new PendingItemHolder(getCommandId(), param,
                            new NullPreprocessor());

                    String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);

                    prepareEODSpellcheckData(spellcheckData, result.getPosition(), currentPostion, misspells);

                    WuiExecutor wuiExecutor = getWuiElementHolder().getElement(WuiExecutor.class);
                    wuiExecutor.execute(pendingId, ExecutorCallType.ACTION);

                    createState(wuiExecutor);
                }

                // Clears the panel's misspells for the segment just checked and leaves the editor
                // at offset 0 of that segment.
                int indexOrdinal = currentPostion.getIndexOrdinal();
                removeMisspellsFromSpellcheckElement(holder, spellcheckElement, indexOrdinal);

                prepareTxlfEditor(holder, indexOrdinal, 0, modifiedSegment);
            } else {
                // Shows the new hits in the spellcheck panel; the editor only moves when the
                // service returned a position.
                prepareSpellcheckData(holder, spellcheckElement, indexCursorPosition, misspells, modifiedSegment);

                if (indexCursorPosition != null) {
                    int indexOrdinal = indexCursorPosition.getIndexOrdinal();

                    modifiedSegment = shouldBeMarkedAsModified(holder, modifiedSegment);

                    prepareTxlfEditor(holder, indexOrdinal, 0, modifiedSegment);
                }
            }
        }

        // Segments the service changed are re-rendered in the active editor, and the editor state
        // is recorded.
        if (!updatedSegments.isEmpty()) {
            getSegmentPreparatorService().wuiUpdateSegments(holder, singleXliffEditor, updatedSegments, true);
            createState(xliffEditor);
        }

        processMonitor.finished();
    }
}
