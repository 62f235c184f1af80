/*
 * Replaces one misspelled word in the active XLIFF document and moves the spellcheck on to the
 * next hit. longProcess finds the document holder through the active editor and, on a restarted
 * run, first resets the cursor to the stored restart position. spellcheckResult then asks the
 * iteratable spellcheck service either to apply the requested replacements (changeSingle) or, when
 * restarted, only to spellcheck again (spellchekSingle). proceedToPrepareSpellcheckData stores the
 * returned hits and position in the holder's SpellcheckIteratableData, which carries state between
 * successive runs. It then branches on end of search, end of document or a further hit, and
 * finally pushes any changed segments to the editor.
 */
package org.brarimex.editor.xliff.actions.spellcheck;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.services.MlProject;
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
import org.brarimex.editor.xliff.services.spellcheck.SpellcheckReplacement;
import org.brarimex.editor.xliff.spellcheck.AbstractPartialSpellcheckAction;
import org.brarimex.editor.xliff.standalone.SegmentScopeType;

public class SpellcheckChangeOnceAction extends AbstractPartialSpellcheckAction {

    /**
     * Label handed to the process monitor when longProcess starts.
     */
    private static final String REPLACING_MISSPELLED_WORD_VIEWABLE = Messages.getString("SpellcheckChangeOnceAction.0"); //$NON-NLS-1$

    public Class<?> getParameterClass() {
        return SpellcheckChangeOnceParameter.class;
    }

    /**
     * Builds one SpellcheckReplacement per entry, copying its replacement text, offset and length
     * and keeping array order, so the service receives the edits in the order the client sent
     * them.
     */
    private List<SpellcheckReplacement> convert(MisspelledWordReplacingData[] misspelledWordReplacements) {
        List<SpellcheckReplacement> replacement = new ArrayList<SpellcheckReplacement>();
        for (MisspelledWordReplacingData misspelledWordReplacement : misspelledWordReplacements) {
            SpellcheckReplacement spellcheckReplacement = new SpellcheckReplacement(
                    misspelledWordReplacement.getReplacement(), misspelledWordReplacement.getOffset(),
                    misspelledWordReplacement.getLength());
            replacement.add(spellcheckReplacement);
        }
        return replacement;
    }

    /**
     * Handles reaching the end of the document while the search is still running. With the EOF
     * warning on, it shows the end-of-document dialog. With it off, it marks the parameter as
     * restarted and not new, queues this same command with that parameter in the pending pool and
     * has the WUI executor run it. The check therefore wraps around without asking the user. Both
     * branches reset the stored hits and position through prepareEODSpellcheckData.
     */
    private void prepareEodSpellcheckData(ProgressActionData data, SpellcheckIteratableData spellcheckData,
            List<SpellcheckHit> misspells, IndexCursorPosition indexCurrentPosition, SpellcheckContinuousResult result,
            XliffDocumentHolderExtended holder) {

        MlProject mlProject = holder.getBlProject().getMlProject();
        SpellcheckChangeOnceParameter param = (SpellcheckChangeOnceParameter) data.getActionParam();
        WarningsConfigurationItem warningsItem = mlProject
                .getProjectConfigurationItem(WarningsConfigurationItem.class);
        if (warningsItem.isShowEOF()) {
            prepareEndOfDocumentDialog(param, data);
            prepareEODSpellcheckData(spellcheckData, result.getPosition(), indexCurrentPosition, misspells);
        } else {
            param.setRestarted(true);
            param.setNewOperation(false);
            prepareEODSpellcheckData(spellcheckData, result.getPosition(), indexCurrentPosition, misspells);
            /* Prepare pending pool item */
            PendingItemHolder pendingItemHolder = new PendingItemHolder(getCommandId(), param,
                    new NullPreprocessor());
            String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);

            /* Execution */
            WuiExecutor wuiExecutor = getWuiElementHolder().getElement(WuiExecutor.class);
            wuiExecutor.execute(pendingId, ExecutorCallType.ACTION);
            createState(wuiExecutor);
        }
        // The used replacements are swapped for one default entry, so the array stays non-empty
        // and would still pass the null-or-empty test in checkParameter.
        MisspelledWordReplacingData[] misspellData = new MisspelledWordReplacingData[] {
                new MisspelledWordReplacingData() };
        param.setMisspelledWordReplacements(misspellData);
    }

    /**
     * Turns the service result into stored spellcheck state, the next UI step and segment
     * refreshes.
     */
    private void proceedToPrepareSpellcheckData(ProgressActionData data, XliffEditor xliffEditor,
            SingleXliffEditor singleXliffEditor, XliffDocumentHolderExtended holder,
            SpellcheckIteratableData spellcheckData, IndexCursorPosition currentPosition,
            SpellcheckContinuousResult result) {

        setNextSearchPositionIfNeccessary(result);

        SpellcheckChangeOnceParameter param = (SpellcheckChangeOnceParameter) data.getActionParam();
        List<SpellcheckHit> misspells = result.getErrorHit();
        boolean modifiedSegment = result.isSegmentModified();
        IndexCursorPosition nextPosition = result.getPosition();

        // Stores the new hits and position when a restarted run continues, or when the cursor has
        // moved to another segment. For example, current ordinal 4 and next ordinal 5 store the
        // new hits, while staying at ordinal 4 keeps the earlier state. The second test only
        // applies when a next position exists.
        if ((param.isRestarted() && !(result.isEndOfSearch()))
                || (nextPosition != null && currentPosition.getIndexOrdinal() != nextPosition.getIndexOrdinal())) {
            saveMispells(spellcheckData, misspells, nextPosition);
        }
        if (result.isEndOfSearch()) {
            processEndOfSearch(data, holder, modifiedSegment);
        } else {
            processSpellcheckData(data, holder, spellcheckData, currentPosition, result, misspells, modifiedSegment,
                    nextPosition);
        }
        // Runs after both branches, so text changed by the replacement is shown even when the
        // search has just ended.
        updateSegment(xliffEditor, singleXliffEditor, holder, result);
    }

    /**
     * Ends the session: it shows the final state, drops the holder's spellcheck data and refreshes
     * the editor with null index and offset.
     */
    private void processEndOfSearch(ProgressActionData data, XliffDocumentHolderExtended holder,
            boolean modifiedSegment) {
        prepareFinalEnd(data);
        holder.clearSpellcheckData();
        prepareTxlfEditor(holder, null, null, modifiedSegment);
    }

    /**
     * Either handles end of document, removing the current segment's misspell markers, or shows
     * the next hit. In both cases the editor is then set to the chosen segment at offset 0.
     */
    private void processSpellcheckData(ProgressActionData data, XliffDocumentHolderExtended holder,
            SpellcheckIteratableData spellcheckData, IndexCursorPosition currentPosition,
            SpellcheckContinuousResult result, List<SpellcheckHit> misspells, boolean modifiedSegment,
            IndexCursorPosition nextPosition) {
        SpellcheckElement spellcheckElement = getWuiElementHolder()
                .getElement(SpellcheckElement.class);
        int indexOrdinal = currentPosition.getIndexOrdinal();
        if (result.isEndOfDoc()) {
            prepareEodSpellcheckData(data, spellcheckData, misspells, currentPosition, result, holder);
            removeMisspellsFromSpellcheckElement(holder, spellcheckElement, indexOrdinal);
        } else {
            prepareSpellcheckData(holder, spellcheckElement, nextPosition, misspells, modifiedSegment);
            if (nextPosition != null) {
                // Focus follows the next hit's segment. When no next position is returned, the
                // current segment's ordinal is kept.
                indexOrdinal = nextPosition.getIndexOrdinal();
            }
        }
        prepareTxlfEditor(holder, indexOrdinal, 0, modifiedSegment);
    }

    /**
     * Copies the stored restart position into the current position and flags the data as
     * restarted.
     */
    private void provideNewStartingPosition(SpellcheckIteratableData spellcheckData) {
        DocumentCursorPosition documentCursorPosition = spellcheckData.getNewStartingPosition();
        spellcheckData.setCurrentPosition(documentCursorPosition);
        spellcheckData.setRestarted(true);
    }

    /**
     * Builds the config for a change call from the segment's ignored misspells, the converted
     * replacements, the monitor and the holder's index results.
     */
    private IteratableSpellcheckConfig provideSpellcheckConfig(XliffDocumentHolderExtended holder,
            MisspelledWordReplacingData[] misspelledWordReplacements, ProcessMonitor processMonitor) {

        IteratableSpellcheckConfig config = new IteratableSpellcheckConfig(holder);
        List<SpellcheckHit> ignoredMisspells = holder.getSpellcheckData().getIgnoredSegmentMisspells();
        config.setIgnored(ignoredMisspells);
        config.setReplacement(convert(misspelledWordReplacements));
        config.setMonitor(processMonitor);
        config.setIndexResult(holder.getIndexResults());
        return config;
    }

    /**
     * Clears the ignored misspells and sets both the restart position and the current position to
     * the given point in TARGET scope. It then stores the hits found there.
     */
    private void saveMispells(SpellcheckIteratableData spellcheckData, List<SpellcheckHit> misspells,
            IndexCursorPosition indexCursorPosition) {
        spellcheckData.clearIgnoredMisspells();
        spellcheckData.setNewStartingPosition(indexCursorPosition.getIndexOrdinal(), indexCursorPosition.getPosition());
        DocumentCursorPosition documentCurrentPosition = new DocumentCursorPosition(
                indexCursorPosition.getIndexOrdinal(), SegmentScopeType.TARGET, indexCursorPosition.getPosition());
        spellcheckData.setCurrentPosition(documentCurrentPosition);
        spellcheckData.setSpellcheckHits(misspells);
    }

    /**
     * alreadyInitialized is true only when the run is neither restarted nor a new operation.
     */
    private SpellcheckContinuousResult spellcheckResult(SpellcheckChangeOnceParameter param,
            SpellcheckIteratableData spellcheckData, ProcessMonitor processMonitor, XliffDocumentHolderExtended holder,
            IndexCursorPosition startingPostion, IndexCursorPosition currentPosition) {
        boolean restarted = param.isRestarted();
        boolean newOperation = param.isNewOperation();
        boolean alreadyInitialized = !restarted && !newOperation;
        IteratableSpellcheckConfig config = new IteratableSpellcheckConfig(holder);
        // Clears the new-operation flag on the shared data once it has been read from the
        // parameter.
        if (newOperation) {
            spellcheckData.setNewOperation(false);
        }
        List<SpellcheckHit> misspells = spellcheckData.getSpellcheckHits();
        // Ignored misspells are dropped when no hits are stored, or when the user typed their own
        // replacement.
        if (misspells.isEmpty() || param.isTypedReplacement()) {
            spellcheckData.clearIgnoredMisspells();
        }
        SpellcheckContinuousResult result = null;
        // A restarted run gets a bare config with only the monitor and index results, so no
        // replacement or ignored list is applied. Otherwise changeSingle applies the requested
        // replacements.
        if (restarted) {
            config.setMonitor(processMonitor);
            config.setIndexResult(holder.getIndexResults());
            result = (SpellcheckContinuousResult) getIteratableSpellcheckService().spellchekSingle(holder,
                    currentPosition, startingPostion, config, alreadyInitialized);
        } else {
            config = provideSpellcheckConfig(holder, param.getMisspelledWordReplacements(), processMonitor);
            result = (SpellcheckContinuousResult) getIteratableSpellcheckService().changeSingle(holder, currentPosition,
                    startingPostion, config, alreadyInitialized);
        }
        return result;
    }

    /**
     * Refreshes the editor and records its state only when the result reports changed segments.
     */
    private void updateSegment(XliffEditor xliffEditor, SingleXliffEditor singleXliffEditor,
            XliffDocumentHolderExtended holder, SpellcheckContinuousResult result) {
        List<DocumentSegmentHolder> updatedSegments = new ArrayList<DocumentSegmentHolder>();
        updatedSegments.addAll(result.getUpdatedSegments());
        if (!updatedSegments.isEmpty()) {
            getSegmentPreparatorService().wuiUpdateSegments(holder, singleXliffEditor, updatedSegments, true);
            createState(xliffEditor);
        }
    }

    /**
     * A null or empty replacement array is rejected with an ActionServiceException.
     */
    protected void checkParameter(Object parameter) throws ActionServiceException {
        SpellcheckChangeOnceParameter param = (SpellcheckChangeOnceParameter) parameter;
        MisspelledWordReplacingData[] misspelledWordReplacements = param.getMisspelledWordReplacements();
        if (misspelledWordReplacements == null || misspelledWordReplacements.length == 0) {
            throw new ActionServiceException("replacement should be specified"); //$NON-NLS-1$
        }
    }

    @Override
    protected void longProcess(ProgressActionData data) throws ActionServiceException {
        SpellcheckChangeOnceParameter param = (SpellcheckChangeOnceParameter) data.getActionParam();

        /* Prepare progress monitor */
        ProcessMonitor processMonitor = createDefaultProcessMonitor(data);
        notifyStart(data);
        processMonitor.started(REPLACING_MISSPELLED_WORD_VIEWABLE);
        /* Init WUI */
        XliffEditor xliffEditor = getWuiElementHolder().getElement(XliffEditor.class);
        SingleXliffEditor singleXliffEditor = xliffEditor.getActiveSubElement();
        String docId = singleXliffEditor.getDocId();

        XliffDocumentHolderExtended holder = getXliffRegistry().getDocument(docId);
        SpellcheckIteratableData spellcheckData = holder.getSpellcheckData();
        // Stays null unless the run is restarted, so a normal change passes no start position to
        // the service.
        IndexCursorPosition startingPostion = null;

        // The restart position is copied into the current position before provideCurrentPosition
        // is called.
        if (param.isRestarted()) {
            provideNewStartingPosition(spellcheckData);
            startingPostion = provideStartingCursorPosition(holder);
        }
        IndexCursorPosition currentPosition = provideCurrentPosition(holder);
        SpellcheckContinuousResult result = spellcheckResult(param, spellcheckData, processMonitor, holder,
                startingPostion, currentPosition);

        proceedToPrepareSpellcheckData(data, xliffEditor, singleXliffEditor, holder, spellcheckData, currentPosition,
                result);
        processMonitor.finished();
    }
}
