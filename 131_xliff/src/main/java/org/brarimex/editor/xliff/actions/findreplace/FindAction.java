/*
 * Runs a find action for the editor, either inside one XLIFF document or across all open
 * documents, and reports each result to the find/replace dialog and the editor view. longProcess
 * picks the document, checks that the client's active segment matches the holder's, refreshes that
 * segment, and then calls either findAcrossDocuments or findInSingleDocument. findInSingleDocument
 * builds the dialog and service configuration, adjusts cursor positions, and calls the find
 * service. processOperationResults then decides whether a match, an end-of-search or an
 * end-of-document answer is already prepared. When it returns false during a multi-document
 * search, findAcrossDocuments chooses the next document and opens the dialog that offers to move
 * to it.
 */
package org.brarimex.editor.xliff.actions.findreplace;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.index.services.IndexResult;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.FRDialogCardType;
import org.brarimex.editor.wui.elements.FindReplaceDialogConfig;
import org.brarimex.editor.wui.elements.FindReplaceElement;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.xliff.commons.services.FROperationType;
import org.brarimex.editor.xliff.commons.services.FindReplaceData;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.findreplace.impl.FindReplaceUtil;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.IteratableProcessorConfig;
import org.brarimex.editor.xliff.services.findreplace.FindReplaceResult;
import org.brarimex.editor.xliff.services.findreplace.FindReplaceServiceConfig;
import org.brarimex.editor.xliff.services.findreplace.IndexCursorPosition;
import org.brarimex.editor.xliff.services.segment.ActiveSegmentInfo;
import org.brarimex.editor.xliff.standalone.SegmentScopeType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FindAction extends AbstractPartialFRAction {

    public static final String FIND_TITLE_VIEWABLE = Messages.getString("FindAction.4"); //$NON-NLS-1$

    private static final Logger LOG = LoggerFactory.getLogger(FindAction.class);

    private static final String PROCESSING_MONITOR_VIEWABLE = Messages.getString("FindAction.6"); //$NON-NLS-1$

    /**
     * Format for the error when the client's active ordinal differs from the holder's, filled with
     * the client value first and the holder value second.
     */
    protected static final String ACTIVE_DOC_ORDINAL_DIFFERENT = "activeDocOrdinal is different in both places (%d and %d)."; //$NON-NLS-1$

    protected static final String ACTIVE_DOC_ORDINAL_NULL = "activeDocOrdinal must be specified."; //$NON-NLS-1$

    protected static final String SEARCH_FINISHED_VIEWABLE = Messages.getString("FindAction.3"); //$NON-NLS-1$

    @Override
    public Class<?> getParameterClass() {
        return FindActionParameter.class;
    }

    /**
     * Throws ActionServiceException if the client sent no ordinal, or if the ordinal differs from
     * the holder's active index ordinal; a holder with no active segment info counts as -1, so a
     * client value of -1 passes only in that case or when the holder's own ordinal is -1.
     */
    private void checkActiveSegment(Integer activeIndexOrdinal, XliffDocumentHolderExtended xliffHolder) {
        if (activeIndexOrdinal == null) {
            throw new ActionServiceException(ACTIVE_DOC_ORDINAL_NULL);
        }
        ActiveSegmentInfo activeSegmentInfo = xliffHolder.getActiveSegmentInfo();
        int activeSegmentsIndexOrdinal = activeSegmentInfo == null ? -1 : activeSegmentInfo.getActiveIndexOrdinal();
        if (!(activeIndexOrdinal == activeSegmentsIndexOrdinal)) {
            throw new ActionServiceException(String.format(ACTIVE_DOC_ORDINAL_DIFFERENT, activeIndexOrdinal,
                activeSegmentsIndexOrdinal));
        }
    }

    /**
     * Handles one step of a search over several documents; when the parameter says a tab must
     * first be activated, no search runs in this call and only the position reset below may
     * happen.
     */
    private void findAcrossDocuments(ProgressActionData data,
            FindActionParameter param, String currentDocId,
            List<String> docIds, ProcessMonitor processMonitor) {
        String docId = currentDocId;
        XliffDocumentHolderExtended xliffHolder = getXliffRegistry().getDocument(docId);
        String initalDocId = param.getInitalDocId();
        // Once a multi-document search is under way (an initial document is recorded) and the
        // target tab has not been activated yet, the action sequence is restarted and the current
        // and next positions go back to the first index ordinal, SOURCE scope, offset 0.
        if (StringUtils.isNotEmpty(initalDocId) && !param.isAppropriateTabActivated()) {
            // reset positions when continuing over multiple files
            prepareSequence(data, new FRPartialActionSequencer(getCommandId(), param));
            FindReplaceData findReplaceData = xliffHolder.getFindReplaceData();
            findReplaceData.setCurrentPosition(FIRST_INDEX_ORDINAL, SegmentScopeType.SOURCE, 0);
            findReplaceData.setNewStartingPosition(FIRST_INDEX_ORDINAL, SegmentScopeType.SOURCE, 0);
            // The initial start position is reset only in a document other than the one where the
            // search began, so the starting document keeps the point at which the whole search
            // must stop.
            if (!initalDocId.equals(docId)) {
                findReplaceData.setInitalStartPosition(FIRST_INDEX_ORDINAL, SegmentScopeType.SOURCE, 0);
            }
        }

        // if find doesn't happen in this document and not starting document
        // look in the next one
        if (!param.isTabShouldBeActivated()) {

            // Passing true for moreThenOneDoc makes an end of document without a match return
            // nextActionPrepared false, not open the single-document end dialog.
            LastProcessesDocument lastProcessesDocument =
                    findInSingleDocument(data, param, docId, true, processMonitor.getSubMonitor());
            if (!lastProcessesDocument.nextActionPrepared) {
                IteratableProcessorConfig.Direction direction =
                        IteratableProcessorConfig.Direction.provideDirection(param.getDirection());
                // The first document that reaches its end becomes the initial document if none was
                // recorded, and it is stored in the parameter so later calls keep it.
                if (StringUtils.isEmpty(initalDocId)) {
                    initalDocId = currentDocId;
                    param.setInitalDocId(currentDocId);
                }
                // A null result means no further document remains in this direction, so the search
                // is flagged as restarted and sent back to the initial document; otherwise the
                // next document is set and must be activated before it is searched.
                docId = FindReplaceUtil.provideNextDocId(docIds, initalDocId, currentDocId, direction);
                if (docId == null) {
                    param.setRestarted(true);
                    param.setDocId(initalDocId);
                } else {
                    param.setDocId(docId);
                    param.setTabShouldBeActivated(true);
                }
                openGoToNextDocumentDialog(data, param, END_OF_CURRENT_DOCUMENT_VIEWABLE);

            }
            // Editor states are created whether or not a next-document dialog was opened.
            createStates(getWuiElementHolder().getElements(xliffHolder.getWuiElementGroup().getEditorElements()));
        }
    }

    /**
     * Searches one document from the stored find/replace positions and returns whether a response
     * to the client is already prepared; moreThenOneDoc only changes how an end of document
     * without a match is handled.
     */
    private LastProcessesDocument findInSingleDocument(
            ProgressActionData data, FindActionParameter param, String docId,
            boolean moreThenOneDoc, ProcessMonitor processMonitor) {

        XliffEditor xliffEditor = getWuiElementHolder().getElement(XliffEditor.class);
        SingleXliffEditor singleXliffEditor = xliffEditor.getActiveSubElement();
        XliffDocumentHolderExtended xliffHolder = getXliffRegistry().getDocument(docId);
        MlProject mlProject = xliffHolder.getBlProject().getMlProject();

        // The stored configuration is read before saveAllParams below stores the new dialog
        // settings, and it is passed on as the previous configuration for the service config and
        // the direction checks.
        FindReplaceDialogConfig previousStoredConfig = provideStoredConfiguration(mlProject);

        FindReplaceDialogConfig configForDialog = provideConfigForDialog(param);

        FindReplaceElement findReplaceElement =
                getWuiElementHolder().getElement(FindReplaceElement.class);

        // The dialog card name is upper-cased to match an FRDialogCardType constant; Enum.valueOf
        // throws IllegalArgumentException for an unknown name.
        findReplaceElement.setDialogCard(FRDialogCardType.valueOf(param.getDialogCard().toUpperCase()));
        prepareFindReplaceElement(findReplaceElement, configForDialog, mlProject);
        createState(findReplaceElement);
        saveAllParams(configForDialog, mlProject);
        boolean isDirectionForward = configForDialog.isDirectionForward();
        ProcessMonitor sunbMonitor = processMonitor.getSubMonitor();
        // A restarted search always counts as a processed file; otherwise the value follows
        // isTabShouldBeActivated, for example restarted=false and tabShouldBeActivated=true gives
        // true.
        boolean notProcessedFile =
                param.isRestarted() ? false : param.isTabShouldBeActivated();
        FindReplaceServiceConfig configForFRService =
                provideFindReplaceConfig(
                        xliffHolder,
                        configForDialog,
                        previousStoredConfig,
                        isDirectionForward,
                        sunbMonitor,
                        param.isRestarted(),
                        FROperationType.FIND,
                        notProcessedFile);

        // With no segment open, a negative active index ordinal, the search position is set from
        // the direction before the positions below are read, so they pick up that setting.
        if (xliffHolder.getActiveSegmentInfo().getActiveIndexOrdinal() < 0) {
            setSearchPositionIfNoSegmentOpened(xliffHolder, isDirectionForward);
        }
        IndexCursorPosition startingCursorPosition =
                provideInitialStartingCursorPosition(xliffHolder);
        IndexCursorPosition nextCursorPosition = provideNewStartingPosition(xliffHolder);
        IndexCursorPosition currentCursorPosition = provideCurrentPosition(xliffHolder);

        // If we change direction we are moving backward, if it is not at the
        // begining we should decrease position by one for additional step.
        fixIfDirectionIsChanged(xliffHolder, configForDialog, previousStoredConfig, currentCursorPosition);
        // Both the current and the next position are adjusted, since the service receives the next
        // position while the current one stays in the holder for later calls.
        fixIfDirectionIsChanged(xliffHolder, configForDialog, previousStoredConfig, nextCursorPosition);

        // After postConfigureFRData the new-operation flag is cleared, so the next find call
        // continues from the stored positions instead of starting over.
        if (configForFRService.isNewOperation()) {
            // a new operation starts without an initial starting position
            startingCursorPosition = null;
            xliffHolder.postConfigureFRData();
            xliffHolder.getFindReplaceData().setNewOperation(false);
            xliffHolder.getFindReplaceData().setLastFROperationType(FROperationType.FIND);
        }

        FindReplaceResult findReplaceResult = null;
        IndexCursorPosition position = null;
        findReplaceResult =
                getFindReplaceService().find(
                        xliffHolder,
                        nextCursorPosition,
                        startingCursorPosition,
                        configForFRService,
                        param.getSearchText());
        sunbMonitor.finished();
        position = findReplaceResult.getPosition();

        // A non-null position in the result is the only sign of a match used here.
        boolean matchFound = position != null;

        boolean nextActionPrepared = processOperationResults(
                data,
                param,
                xliffHolder,
                singleXliffEditor,
                configForDialog,
                findReplaceResult,
                matchFound,
                isDirectionForward,
                moreThenOneDoc);

        LastProcessesDocument lastProcessesDocument = new LastProcessesDocument();
        lastProcessesDocument.nextActionPrepared = nextActionPrepared;
        return lastProcessesDocument;
    }

    /**
     * Single-document form: an end of document without a match opens the end-of-document dialog
     * directly.
     */
    private LastProcessesDocument findInSingleDocument(
            ProgressActionData data, FindActionParameter param, String docId,
            ProcessMonitor processMonitor) {
        return findInSingleDocument(data, param, docId, false, processMonitor);
    }

    /**
     * Return index ordinal by doc ordinal.
     * 
     * @param xliffHolder
     *            holder for document
     * @param docOrdinal
     *            ordinal for DOM document
     * @return index ordinal or -1 if not found
     */
    private int getIndexOrdinal(
            XliffDocumentHolderExtended xliffHolder, int docOrdinal) {

        // Stays -1 when the lookup fails, which is the not-found value the Javadoc describes.
        int indexOrdinal = -1;

        IndexResult indexResult = xliffHolder.getIndexResults();
        try {
            // The inverted array maps a DOM doc ordinal to its index ordinal; an ordinal outside
            // the array, including a negative one, is logged and not rethrown.
            indexOrdinal = indexResult.inverted[docOrdinal];
        } catch (ArrayIndexOutOfBoundsException e) {
            String message = String
                    .format(
                            "Bad doc ordinal %d, available(%d,%d]", //$NON-NLS-1$
                            docOrdinal,
                            0,
                            indexResult.segmentCount);
            LOG.error(message, e);
        }
        return indexOrdinal;

    }

    /**
     * An empty initial document id means no multi-document search has begun, so any document
     * counts as the same one; for example initial "" and doc "b" gives true, "a" and "b" gives
     * false.
     */
    private boolean isSameDoc(String initalDocId, String docId) {
        return StringUtils.isEmpty(initalDocId) || initalDocId.equals(docId);
    }

    /**
     * Turns a find result into a client answer and returns true when one was prepared; the only
     * false case is an end of document without a match when moreThenOneDoc is true, which tells
     * the caller to move on.
     */
    private boolean processOperationResults(
            ProgressActionData data,
            FindActionParameter param,
            XliffDocumentHolderExtended holder,
            SingleXliffEditor singleXliffEditor,
            FindReplaceDialogConfig configForDialog,
            FindReplaceResult findReplaceResult, boolean matchFound,
            boolean isDirectionForward, boolean moreThenOneDoc) {

        boolean nextActionPrepared = false;

        // The next search position is set before any branch, so the stored positions advance even
        // when a dialog is shown instead of a match.
        setNextSearchPositionIfNeccessary(findReplaceResult, isDirectionForward, holder);
        boolean endOfDocument = findReplaceResult.isEndOfDoc();
        boolean endOfSearch = findReplaceResult.isEndOfSearch();
        // End of search takes precedence: when both end flags are set and nothing matched, only
        // the end-of-search answer is prepared.
        if (endOfSearch && !matchFound) {
            prepareEndOfSearch(data, holder);
            nextActionPrepared = true;
        } else if (endOfDocument && !matchFound) {
            if (!moreThenOneDoc) {
                prepareEndOfDoc(data, holder, findReplaceResult, param, configForDialog, FIND_TITLE_VIEWABLE);
                nextActionPrepared = true;
            }
        } else {
            // Reached for a match and also for a result with neither end flag set; the editor
            // shows the find data and ignores its own cursor position so the match position is
            // kept.
            singleXliffEditor.showFindReplaceData();
            singleXliffEditor.ignoreCursorPosition();
            prepareFoundMatch(holder, findReplaceResult, configForDialog);
            nextActionPrepared = true;
        }
        return nextActionPrepared;
    }

    /**
     * Redraws the segment the client reported as active, so edits in it show before the search
     * moves the view; the index ordinal may be -1 if the doc ordinal is outside the index.
     */
    private void wuiUpdateLastActiveSegment(
            XliffDocumentHolderExtended xliffHolder, int activeDocOrdinal) {
        XliffEditor xliffEditor = getWuiElementHolder().getElement(XliffEditor.class);
        SingleXliffEditor singleXliffEditor = xliffEditor.getActiveSubElement();
        int activeIndexOrdinal = getIndexOrdinal(xliffHolder, activeDocOrdinal);
        DocumentSegmentHolder activeDocSegmentHolder =
                new DocumentSegmentHolder(
                        findSegment(xliffHolder, activeDocOrdinal),
                        activeDocOrdinal,
                        activeIndexOrdinal,
                        xliffHolder.getFilename());
        getSegmentPreparatorService().wuiUpdateSegments(
                xliffHolder,
                singleXliffEditor,
                Arrays.asList(activeDocSegmentHolder));
    }

    @Override
    protected void activate(Map<String, Object> parameters) {
        // Rejects parameters whose command id is not "findInDocument" before the id is saved for
        // later use by this action.
        validateCommandId("findInDocument", parameters); //$NON-NLS-1$
        saveCommandId(parameters);
    }

    @Override
    protected boolean isConfigurationSame(FindReplaceDialogConfig oldFindReplaceConfig,
            FindReplaceDialogConfig newFindReplaceConfig) {

        // The old replace text is copied into the new configuration, which changes the caller's
        // object, so a change only in the replace field never counts as a new configuration for a
        // find.
        newFindReplaceConfig.setReplaceWith(oldFindReplaceConfig.getReplaceWith());

        return oldFindReplaceConfig.equals(newFindReplaceConfig);
    }

    /**
     * Entry point for a find request; it picks the document, checks the active segment, and then
     * runs a single- or multi-document search.
     */
    @Override
    protected void longProcess(ProgressActionData data) throws ActionServiceException {

        FindActionParameter param =
                (FindActionParameter) data.getActionParam();

        boolean searchOpenedFiles = param.isSearchOpenedFiles();

        ProcessMonitor processMonitor = createDefaultProcessMonitor(data);
        notifyStart(data);
        processMonitor.started(PROCESSING_MONITOR_VIEWABLE);
        XliffEditor xliffEditor = getWuiElementHolder().getElement(XliffEditor.class);
        SingleXliffEditor initialSingleXliffEditor = xliffEditor.getActiveSubElement();
        // A parameter without a document id falls back to the document of the active editor tab.
        String currentDocId = param.getDocId();
        if (StringUtils.isEmpty(currentDocId)) {
            currentDocId = initialSingleXliffEditor.getDocId();
        }

        XliffDocumentHolderExtended xliffHolder = getXliffRegistry().getDocument(currentDocId);

        Integer activeDocOrdinal = param.getActiveDocumentOrdinal();
        // The active segment is checked and redrawn only in the document where the search began;
        // in later documents of a multi-document search the client ordinal is not used.
        if (isSameDoc(param.getInitalDocId(), currentDocId)) {
            checkActiveSegment(activeDocOrdinal, xliffHolder);
            // checkActiveSegment has already rejected a null ordinal, so unboxing here cannot
            // fail; -1 means no segment is active and nothing is redrawn.
            if (activeDocOrdinal != -1) {
                wuiUpdateLastActiveSegment(xliffHolder, activeDocOrdinal);
            }
        }
        List<String> docIds = getXliffRegistry().getDocIds();
        // Searching across documents needs both the option and more than one registered document;
        // otherwise the single-document path runs.
        if (searchOpenedFiles && docIds.size() > 1) {
            findAcrossDocuments(data, param, currentDocId, docIds, processMonitor.getSubMonitor());
        } else {
            // In this path editor and dialog states are created here, while findAcrossDocuments
            // creates only the editor states.
            findInSingleDocument(data, param, currentDocId, processMonitor.getSubMonitor());
            createStates(
                    getWuiElementHolder().getElements(xliffHolder.getWuiElementGroup().getEditorElements()));

            FindReplaceElement findReplaceElement =
                    getWuiElementHolder().getElement(FindReplaceElement.class);
            createState(findReplaceElement);
        }
        processMonitor.finished();
    }

}
