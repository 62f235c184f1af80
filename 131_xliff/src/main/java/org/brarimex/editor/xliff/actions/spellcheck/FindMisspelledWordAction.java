/*
 * Finds the next misspelled word in the target text of the active XLIFF document. It advances a
 * spellcheck session whose positions, hits and ignored words are kept in the holder's
 * SpellcheckIteratableData between calls. longProcess validates the spellcheck options, connects
 * to the spellchecker and decides whether this call begins a new session. It then runs
 * spellchekSingle from the current position and stores the resulting positions and hits. Depending
 * on the result it ends the session, shows the end-of-document dialog, or opens the spellcheck
 * dialog on the hit. When no spellchecker connects, a warning naming the target language is shown
 * instead.
 */
package org.brarimex.editor.xliff.actions.spellcheck;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.spellcheck.services.item.SpellcheckOptionsConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.SpellcheckElement;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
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

public class FindMisspelledWordAction extends AbstractPartialSpellcheckAction {

    /**
     * Message used when converting an I/O failure during connection to the spellchecker.
     */
    protected static final String ERROR_IGNORED_LIST_VIEWABLE = Messages
            .getString("FindMisspelledWordAction.3"); //$NON-NLS-1$

    protected static final String SPELLCHECKER_TITLE_VIEWABLE = Messages
            .getString("FindMisspelledWordAction.2"); //$NON-NLS-1$

    /**
     * Format text that receives the display name of the project's target language.
     */
    protected static final String SPELLCHECKER_UNAVAILABLE_VIEWABLE = Messages
            .getString("FindMisspelledWordAction.1"); //$NON-NLS-1$

    @Override
    public Class<?> getParameterClass() {
        return FindMisspelledWordActionParameter.class;
    }

    /**
     * Binds the iteration config to the document holder, the call's monitor and the holder's index
     * results.
     */
    private IteratableSpellcheckConfig provideSpellcheckConfig(
            XliffDocumentHolderExtended holder, ProcessMonitor processMonitor) {

        IteratableSpellcheckConfig config = new IteratableSpellcheckConfig(
                holder);
        config.setMonitor(processMonitor);
        config.setIndexResult(holder.getIndexResults());

        return config;
    }

    @Override
    protected void checkParameter(Object parameter)
            throws ActionServiceException {

    }

    @Override
    protected void longProcess(ProgressActionData data)
            throws ActionServiceException {

        FindMisspelledWordActionParameter param = (FindMisspelledWordActionParameter) data.getActionParam();

        XliffEditor xliffEditor = getWuiElementHolder()
                .getElement(XliffEditor.class);

        SingleXliffEditor singleXliffEditor = xliffEditor
                .getActiveSubElement();

        String docId = singleXliffEditor.getDocId();

        XliffDocumentHolderExtended holder = getXliffRegistry()
                .getDocument(docId);

        BlProject blProject = holder.getBlProject();

        SpellcheckOptionsConfigurationItem optionsConfigurationItem = blProject
                .getMlProject().getProjectConfigurationItem(
                        SpellcheckOptionsConfigurationItem.class);

        // A missing options item or disabled spellchecking fails before any monitor is started or
        // connection attempted.
        if (optionsConfigurationItem == null) {
            throw new ActionServiceException(
                    "SpellcheckOptionsConfigurationItem is null"); //$NON-NLS-1$
        }

        if (!optionsConfigurationItem.isEnabled()) {
            throw new ActionServiceException("Spellcheck is disabled"); //$NON-NLS-1$
        }

        ProcessMonitor processMonitor = createDefaultProcessMonitor(data);
        notifyStart(data);
        processMonitor
                .started(Messages.getString("FindMisspelledWordAction.0")); //$NON-NLS-1$

        boolean connected;
        try {
            // False means no spellchecker is available for the project, which leads to the warning
            // branch; an IOException is converted instead.
            connected = connectToSpellcheck(blProject);
        } catch (IOException e) {
            throw getExceptionConverterService().convert(e,
                    ERROR_IGNORED_LIST_VIEWABLE, ActionServiceException.class,
                    true);
        }

        if (connected) {
            WuiDialog dialog = getWuiElementHolder()
                    .getElement(WuiDialog.class);

            InitDialogData initDialogData = getInitDialogDataCollector()
                    .getInitDialogData(FrequentDialog.SPELLCHECK);

            // The starting position is forced to target scope, the only scope this action checks.
            IndexCursorPosition startingPostion = provideStartingCursorPosition(
                    holder);
            startingPostion.setScope(SegmentScopeType.TARGET);
            IndexCursorPosition currentPostion = provideCurrentPosition(holder);

            SpellcheckIteratableData spellcheckData = holder
                    .getSpellcheckData();

            // A call that is neither new nor restarted while the spellcheck dialog is closed
            // becomes a new operation. It starts at offset 0 of the current segment; for example,
            // a current index ordinal of 7 sets the new-start, current and initial-start positions
            // all to (7, 0).
            if ((!param.isNewOperation())
                    && (!dialog.isDialogOpened(initDialogData.getDialogId()))
                    && (!param.isRestarted())) {
                param.setNewOperation(true);
                spellcheckData.setNewStartingPosition(
                        currentPostion.getIndexOrdinal(), 0);
                spellcheckData.setCurrentPosition(
                        spellcheckData.getNewStartingPosition());
                spellcheckData.setInitalStartPosition(
                        spellcheckData.getNewStartingPosition());
            }

            boolean newOperation = param.isNewOperation();
            boolean restarted = param.isRestarted();
            // The session's new-operation flag is cleared for a new operation. The restarted flag
            // is only ever set in this method, never cleared here.
            if (newOperation) {
                spellcheckData.setNewOperation(false);
            }
            if (restarted) {
                spellcheckData.setRestarted(true);
            }
            // The starting position reaches the service only while the session is marked
            // restarted; otherwise null is passed.
            if (!spellcheckData.isRestarted()) {
                startingPostion = null;
            }

            // True only for a continuation call, one that is neither a new operation nor a
            // restart.
            boolean alreadyInitialized = (!restarted) && (!newOperation);

            List<SpellcheckHit> misspells = spellcheckData.getSpellcheckHits();
            // Ignored words are forgotten when the previous call left no stored hits.
            if ((misspells == null) || (misspells.isEmpty())) {
                spellcheckData.clearIgnoredMisspells();
            }

            IteratableSpellcheckConfig config = provideSpellcheckConfig(holder,
                    processMonitor);
            SpellcheckContinuousResult result = (SpellcheckContinuousResult) getIteratableSpellcheckService()
                    .spellchekSingle(holder, currentPostion, startingPostion,
                            config, alreadyInitialized);

            setNextSearchPositionIfNeccessary(result);

            boolean modifiedSegment = result.isSegmentModified();

            // Copied into a new list before the result's other fields are read.
            List<DocumentSegmentHolder> updatedSegments = new ArrayList<>();
            updatedSegments.addAll(result.getUpdatedSegments());

            misspells = result.getErrorHit();

            IndexCursorPosition indexCursorPosition = result.getPosition();

            // Moves the session to the result position and clears ignored words when a restart has
            // not reached the end of the search, or when the hit lies in another segment. For
            // example, searching from ordinal 3 with a hit in ordinal 5 at offset 12 stores new
            // start (5, 12) and current (5, TARGET, 12).
            if (((param.isRestarted()) && (!result.isEndOfSearch()))
                    || ((indexCursorPosition != null) && (currentPostion
                            .getIndexOrdinal() != indexCursorPosition
                                    .getIndexOrdinal()))) {
                spellcheckData.clearIgnoredMisspells();

                spellcheckData.setNewStartingPosition(
                        indexCursorPosition.getIndexOrdinal(),
                        indexCursorPosition.getPosition());

                DocumentCursorPosition currentPosition = new DocumentCursorPosition(
                        indexCursorPosition.getIndexOrdinal(),
                        SegmentScopeType.TARGET,
                        indexCursorPosition.getPosition());
                spellcheckData.setCurrentPosition(currentPosition);
                spellcheckData.setSpellcheckHits(misspells);
            }

            UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                    .getCurrentApplicationConfigurationItemHolder();

            WarningsConfigurationItem warningsItem = currentApplicationItemHolder
                    .getProjectConfigurationItem(
                            WarningsConfigurationItem.class);

            // With end-of-file warnings off, reaching the end of the document counts as the end of
            // the search. For example, isEndOfDoc=true with showEOF=false sets endOfSearch=true
            // and ends the session.
            boolean endOfDocument;
            boolean endOfSearch;
            if (warningsItem.isShowEOF()) {
                endOfDocument = result.isEndOfDoc();
                endOfSearch = result.isEndOfSearch();
            } else {
                endOfDocument = false;
                endOfSearch = result.isEndOfDoc() || result.isEndOfSearch();
            }

            // The session ends: its data is cleared and the editor is prepared with no segment or
            // cursor.
            if (endOfSearch) {
                prepareFinalEnd(data);

                holder.clearSpellcheckData();
                prepareTxlfEditor(holder, null, null, modifiedSegment);
            } else {
                SpellcheckElement spellcheckElement = getWuiElementHolder()
                        .getElement(SpellcheckElement.class);

                // At the end of the document the dialog is shown and the session is parked at the
                // result position, so a later call can continue from there.
                if (endOfDocument) {
                    prepareEndOfDocumentDialog(param, data);

                    spellcheckData.setNewStartingPosition(
                            result.getPosition().getIndexOrdinal(),
                            result.getPosition().getPosition());
                    DocumentCursorPosition currentPosition = new DocumentCursorPosition(
                            result.getPosition().getIndexOrdinal(),
                            SegmentScopeType.TARGET,
                            result.getPosition().getPosition());
                    spellcheckData.setCurrentPosition(currentPosition);

                    prepareTxlfEditor(holder, null, null, modifiedSegment);
                } else {
                    // A hit was found: the match becomes the current position, and the service's
                    // next-search position becomes the new start, so the next call resumes after
                    // this hit.
                    indexCursorPosition = result.getPosition();
                    int matchCursorPosition = indexCursorPosition.getPosition();
                    String matchScope = indexCursorPosition.getScope()
                            .toString();
                    int matchIndexOrdinal = indexCursorPosition
                            .getIndexOrdinal();

                    IndexCursorPosition nextPostion = result
                            .getNextSearchPosition();

                    int nextIndexOrdinal = nextPostion.getIndexOrdinal();
                    int nextCursorPostion = nextPostion.getPosition();

                    holder.getSpellcheckData().setNewStartingPosition(
                            nextIndexOrdinal, nextCursorPostion);

                    // The scope is carried through its enum name; valueOf needs the exact constant
                    // name.
                    SegmentScopeType matchSegScope = SegmentScopeType
                            .valueOf(matchScope);

                    DocumentCursorPosition currentPosition = new DocumentCursorPosition(
                            matchIndexOrdinal, matchSegScope,
                            matchCursorPosition);

                    holder.getSpellcheckData().setCurrentPosition(
                            currentPosition);

                    prepareTxlfEditor(holder, matchIndexOrdinal,
                            matchCursorPosition, result.isSegmentModified());

                    List<SpellcheckHit> spellcheckHits = result.getErrorHit();

                    holder.getSpellcheckData()
                            .setSpellcheckHits(spellcheckHits);

                    // Shows the first hit in the spellcheck element, so the stored hit list must
                    // not be empty here.
                    setFirstMisspelledWordData(spellcheckElement,
                            spellcheckHits.get(0));

                    prepareSpellcheckData(holder, spellcheckElement,
                            indexCursorPosition, misspells, modifiedSegment);

                    // The dialog is opened only if it is not already open, so repeated calls reuse
                    // it.
                    if (!dialog
                            .isDialogOpened(initDialogData.getDialogId())) {
                        atomicOpenDialog(dialog, initDialogData);
                    }

                    int indexOrdinal = indexCursorPosition.getIndexOrdinal();

                    prepareTxlfEditor(holder, indexOrdinal, 0,
                            modifiedSegment);
                }
            }

            // Segments changed by the service are pushed into the editor in every branch, followed
            // by a fresh editor state.
            if (!updatedSegments.isEmpty()) {
                getSegmentPreparatorService().wuiUpdateSegments(holder,
                        singleXliffEditor, updatedSegments, true);

                createState(xliffEditor);
            }
            processMonitor.finished();
        } else {
            // Warns that no spellchecker is available, naming the target language by its locale
            // display name.
            String localeDisplayName = LocaleUtils
                    .getDisplayName(blProject.getTargetLanguage());
            displaySimpleMessage(data, WuiMessageDialogParam.DialogType.WARNING,
                    SPELLCHECKER_TITLE_VIEWABLE, String
                            .format(SPELLCHECKER_UNAVAILABLE_VIEWABLE,
                                    localeDisplayName));
        }
    }
}
