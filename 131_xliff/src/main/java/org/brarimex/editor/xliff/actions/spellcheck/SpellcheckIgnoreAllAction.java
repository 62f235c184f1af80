/*
 * Makes the spellcheck skip a given word for the rest of the session and moves to the next hit in
 * the active XLIFF document. longProcess finds the document holder and settles the start and
 * current positions from the stored spellcheck state. It adds the shown hit to the segment's
 * ignored list and calls the service's ignoreAll with a config naming the word. It then stores the
 * new hits and position and chooses between ending, an end-of-document dialog and showing the next
 * hit. Any changed segments are refreshed last. SpellcheckIteratableData on the holder carries
 * state between calls.
 */
package org.brarimex.editor.xliff.actions.spellcheck;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.spellcheck.services.item.SpellcheckOptionsConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.SpellcheckElement;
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

/**
 * <i>SpellcheckIgnoreAllAction</i> ignores a word for the rest of the spellcheck (additionally sets the modified flag
 * TRUE if spell as you type config-property is TRUE).
 */
public class SpellcheckIgnoreAllAction extends AbstractPartialSpellcheckAction {

    public Class<?> getParameterClass() {
        return SpellcheckIgnoreAllParameter.class;
    }

    /**
     * Config for ignoreAll: the segment's ignored misspells, the word to skip, the monitor and the
     * index results.
     */
    private IteratableSpellcheckConfig provideSpellcheckConfig(XliffDocumentHolderExtended holder, String ignoredWord,
            ProcessMonitor processMonitor) {
        IteratableSpellcheckConfig config = new IteratableSpellcheckConfig(holder);
        List<SpellcheckHit> ignoredMisspells = holder.getSpellcheckData().getIgnoredSegmentMisspells();
        config.setIgnored(ignoredMisspells);
        config.setIgnoredWord(ignoredWord);
        config.setMonitor(processMonitor);
        config.setIndexResult(holder.getIndexResults());
        return config;
    }

    /**
     * Returns true whenever spell-as-you-type is on in the project's spellcheck options, and
     * otherwise returns the value passed in.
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

    protected void checkParameter(Object parameter) throws ActionServiceException {
        SpellcheckIgnoreAllParameter param = (SpellcheckIgnoreAllParameter) parameter;
        String ignoredWord = param.getIgnoredWord();
        if (StringUtils.isEmpty(ignoredWord)) {
            throw new ActionServiceException("ignoredWord should be specified", false); //$NON-NLS-1$
        }
    }

    @Override
    protected void longProcess(ProgressActionData data) throws ActionServiceException {
        SpellcheckIgnoreAllParameter param = (SpellcheckIgnoreAllParameter) data.getActionParam();

        /* Prepare progress monitor */
        ProcessMonitor processMonitor = createDefaultProcessMonitor(data);
        notifyStart(data);

        /* Init WUI */
        XliffEditor xliffEditor = getWuiElementHolder().getElement(XliffEditor.class);
        SingleXliffEditor singleXliffEditor = xliffEditor.getActiveSubElement();
        String docId = singleXliffEditor.getDocId();
        XliffDocumentHolderExtended holder = getXliffRegistry().getDocument(docId);
        // The start position is always computed and set to TARGET scope, but it is only kept
        // further down if the data is in restarted state.
        IndexCursorPosition startingPostion = provideStartingCursorPosition(holder);
        startingPostion.setScope(SegmentScopeType.TARGET);
        boolean restarted = param.isRestarted();
        SpellcheckIteratableData spellcheckData = holder.getSpellcheckData();

        if (restarted) {
            DocumentCursorPosition documentCursorPosition = spellcheckData.getNewStartingPosition();
            spellcheckData.setCurrentPosition(documentCursorPosition);
            spellcheckData.setRestarted(true);
        }
        IndexCursorPosition currentPostion = provideCurrentPosition(holder);
        boolean newOperation = param.isNewOperation();
        if (newOperation) {
            spellcheckData.setNewOperation(false);
        }
        if (param.isRestarted()) {
            spellcheckData.setRestarted(true);
        }

        // isRestarted can also be true from an earlier call, so the start position can survive
        // even when this parameter is not restarted.
        if (!spellcheckData.isRestarted()) {
            startingPostion = null;
        }

        /* Perform spellcheck */
        boolean alreadyInitialized = !restarted && !newOperation;
        List<SpellcheckHit> misspells = spellcheckData.getSpellcheckHits();
        // The first stored hit, presumably the one shown, joins the ignored list. With no stored
        // hits the list is emptied instead.
        if (!misspells.isEmpty()) {
            spellcheckData.addIgnoredMisspell(misspells.get(0));
        }
        else {
            spellcheckData.clearIgnoredMisspells();
        }

        IteratableSpellcheckConfig config = provideSpellcheckConfig(holder, param.getIgnoredWord(), processMonitor);
        SpellcheckContinuousResult result = (SpellcheckContinuousResult) getIteratableSpellcheckService()
                .ignoreAll(holder, currentPostion, startingPostion, config, alreadyInitialized);

        setNextSearchPositionIfNeccessary(result);

        boolean modifiedSegment = result.isSegmentModified();

        // collect segments for update
        List<DocumentSegmentHolder> updatedSegments = new ArrayList<DocumentSegmentHolder>();
        updatedSegments.addAll(result.getUpdatedSegments());

        // The new hits are stored whether or not the position below changes.
        misspells = result.getErrorHit();
        spellcheckData.setSpellcheckHits(misspells);
        IndexCursorPosition indexCursorPosition = result.getPosition();

        // Same rule as the change action: the position is updated when a restarted run continues
        // or the cursor moved to another segment. For example, ordinals 7 and 9 reset the ignored
        // list and positions to segment 9.
        if ((param.isRestarted() && !(result.isEndOfSearch()))
                || (indexCursorPosition != null && currentPostion.getIndexOrdinal() != indexCursorPosition
                        .getIndexOrdinal())) {
            spellcheckData.clearIgnoredMisspells();
            spellcheckData.setNewStartingPosition(indexCursorPosition.getIndexOrdinal(),
                    indexCursorPosition.getPosition());
            DocumentCursorPosition currentPosition = new DocumentCursorPosition(
                    indexCursorPosition.getIndexOrdinal(), SegmentScopeType.TARGET,
                    indexCursorPosition.getPosition());
            spellcheckData.setCurrentPosition(currentPosition);
        }

        MlProject mlProject = holder.getBlProject().getMlProject();
        WarningsConfigurationItem warningsItem = mlProject
                .getProjectConfigurationItem(WarningsConfigurationItem.class);
        boolean endOfDocument;
        boolean endOfSearch;
        // With EOF warnings off, end of document counts as end of search, so the session ends
        // there instead of showing the dialog.
        if (warningsItem.isShowEOF()) {
            endOfDocument = result.isEndOfDoc();
            endOfSearch = result.isEndOfSearch();
        }
        else {
            endOfDocument = false;
            endOfSearch = result.isEndOfDoc() || result.isEndOfSearch();
        }
        if (endOfSearch) {
            prepareFinalEnd(data);
            holder.clearSpellcheckData();
            // Spell-as-you-type forces the modified flag on before the final editor refresh.
            modifiedSegment = shouldBeMarkedAsModified(holder, modifiedSegment);
            prepareTxlfEditor(holder, null, null, modifiedSegment);
        }
        else {
            SpellcheckElement spellcheckElement = getWuiElementHolder()
                    .getElement(SpellcheckElement.class);

            if (endOfDocument) {
                prepareEndOfDocumentDialog(param, data);
                prepareEODSpellcheckData(spellcheckData, result.getPosition(), currentPostion, misspells);
                int indexOrdinal = currentPostion.getIndexOrdinal();
                removeMisspellsFromSpellcheckElement(holder, spellcheckElement, indexOrdinal);
                prepareTxlfEditor(holder, indexOrdinal, 0, modifiedSegment);
            }
            else {
                prepareSpellcheckData(holder, spellcheckElement, indexCursorPosition, misspells, modifiedSegment);
                // Without a next position the editor is not refocused.
                if (indexCursorPosition != null) {
                    int indexOrdinal = indexCursorPosition.getIndexOrdinal();
                    modifiedSegment = shouldBeMarkedAsModified(holder, modifiedSegment);
                    prepareTxlfEditor(holder, indexOrdinal, 0, modifiedSegment);
                }
            }
        }

        // update segments
        if (!updatedSegments.isEmpty()) {
            getSegmentPreparatorService().wuiUpdateSegments(holder, singleXliffEditor, updatedSegments, true);
            createState(xliffEditor);
        }
        processMonitor.finished();
    }
}
