/*
 * Highlights every match of the search text, either in the active document or, after the user
 * confirms, in each open document in turn, and then updates the find/replace dialog. longProcess
 * opens a confirmation dialog when opened files are to be searched without confirmation, and
 * otherwise saves the dialog settings and runs the highlight. highlightAllInAllDocuments switches
 * the active editor to each document, runs highlightAllInSingleDocument with its own share of the
 * progress monitor, and then switches back to the starting document. Each single-document run
 * searches the whole index from its start and records in the document's find/replace data whether
 * any highlight exists. longProcess reads that flag to decide whether active segments are
 * refreshed.
 */
package org.brarimex.editor.xliff.actions.findreplace;

import java.util.Iterator;
import java.util.List;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.FRDialogCardType;
import org.brarimex.editor.wui.elements.FindReplaceDialogConfig;
import org.brarimex.editor.wui.elements.FindReplaceElement;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.xliff.commons.services.FROperationType;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.IteratableProcessorConfig;
import org.brarimex.editor.xliff.services.findreplace.FindReplaceContiniousResult;
import org.brarimex.editor.xliff.services.findreplace.FindReplaceServiceConfig;
import org.brarimex.editor.xliff.services.findreplace.IndexCursorPosition;
import org.brarimex.editor.xliff.services.segment.SegmentPartialPreparatorConfig;
import org.brarimex.editor.xliff.services.strategy.FindReplaceStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HighlightAllAction extends AbstractFullFRAction {

    public static final String ARE_YOU_SURE_VIEWABLE = Messages.getString("HighlightAllAction.3"); //$NON-NLS-1$

    private static final Logger LOG = LoggerFactory.getLogger(HighlightAllAction.class);

    protected static final String HIGHLIGHTS_COUNT = "highlightsCount"; //$NON-NLS-1$

    @Override
    public Class<?> getParameterClass() {
        return HighlightAllActionParameter.class;
    }

    /**
     * Gives each document an equal linear share of the progress monitor; processing stops after
     * the current document when the monitor is aborted.
     */
    private LastProcessesDocument highlightAllInAllDocuments(HighlightAllActionParameter param,
            SingleXliffEditor initialSingleXliffEditor, String currentDocId, List<String> docIds,
            ProcessMonitor processMonitor) {
        Iterator<ProcessMonitor> monitorIt = processMonitor.createLinearSubMonitorsIterator(docIds.size());
        XliffDocumentHolderExtended xliffHolder = null;
        LastProcessesDocument lastProcessesDocument = new LastProcessesDocument();
        // Holds the document processed in the previous step, starting with the active document, so
        // pending segment work for it can be invalidated before the next document's editor becomes
        // active.
        String desertedDocId = currentDocId;
        for (String docId : docIds) {
            ProcessMonitor subProcessMonitor = monitorIt.next();
            xliffHolder = getXliffRegistry().getDocument(docId);
            subProcessMonitor.started(String.format(Messages.getString("HighlightAllAction.4"), //$NON-NLS-1$
                    xliffHolder.getFilename()));
            SingleXliffEditor previousXliff = getWuiElementHolder().getElement(
                    XliffEditor.class).getSubElement(desertedDocId);

            if (previousXliff != null) {
                getSegmentPreparatorService().invalidateProlongedOperations(desertedDocId);
            }
            getWuiElementHolder().setActiveSubElement(docId, xliffHolder.getWuiElementGroup().getEditorMultiElements());
            lastProcessesDocument = highlightAllInSingleDocument(xliffHolder, param, subProcessMonitor);
            desertedDocId = docId;
            // On abort the loop ends without finishing the sub monitor for the current document.
            if (processMonitor.isAborted()) {
                break;
            }
            subProcessMonitor.finished();
        }
        // Only a run that was not aborted switches back to the starting document and reports its
        // holder and editor; after an abort the result still refers to the last document
        // processed.
        if (!processMonitor.isAborted()) {
            xliffHolder = getXliffRegistry().getDocument(currentDocId);
            lastProcessesDocument.xliffHolder = xliffHolder;
            getWuiElementHolder().setActiveSubElement(currentDocId,
                    xliffHolder.getWuiElementGroup().getEditorMultiElements());
            lastProcessesDocument.singleXliffEditor = getWuiElementHolder()
                    .getElement(XliffEditor.class).getActiveSubElement();
        }
        prepareEditorIfItIsNewDocument(lastProcessesDocument, initialSingleXliffEditor);
        return lastProcessesDocument;
    }

    /**
     * Highlights every match in one document, starting at the start of the index with no starting
     * position, and returns the editor and holder that were used.
     */
    private LastProcessesDocument highlightAllInSingleDocument(
            XliffDocumentHolderExtended xliffHolder, HighlightAllActionParameter param,
            ProcessMonitor processMonitor) {
        XliffEditor xliffEditor = getWuiElementHolder().getElement(XliffEditor.class);

        SingleXliffEditor singleXliffEditor = xliffEditor.getActiveSubElement();

        xliffHolder.getFindReplaceData().setLastFROperationType(FROperationType.HIGHLIGHT_ALL);

        IndexCursorPosition currentCursorPostion = IndexCursorPosition.startOfIndex();
        IndexCursorPosition startingCursorPostion = null;

        // Whole-word matching is forced off when the parameter marks that option as disabled,
        // whatever its own value.
        boolean wholeWordsOnly = param.isWholeWordsOnlyDisabled() ? false : param
                .isWholeWordsOnly();

        IteratableProcessorConfig.SearchScope segmentScope =
                IteratableProcessorConfig.SearchScope.parse(param.getSearchScope());

        FindReplaceServiceConfig findReplaceConfig = provideFindReplaceConfig(xliffHolder,
                param.isIgnoreCase(), param.isIgnoreNonBreakingSpace(), wholeWordsOnly,
                param.isUseRegex(), segmentScope, processMonitor);
        try {
            FindReplaceContiniousResult findReplaceResult = getFindReplaceService()
                    .highlightContious(xliffHolder, currentCursorPostion, startingCursorPostion,
                            findReplaceConfig, param.getSearchText(), false);

            int matchCount = findReplaceResult.getMatchCount();
            FindReplaceElement findReplaceElement = getWuiElementHolder()
                    .getElement(FindReplaceElement.class);
            // The highlight flag is only set here, never cleared, and the editor is marked for
            // refresh only when something matched.
            if (matchCount > 0) {
                xliffHolder.getFindReplaceData().setFrHighlightExist(true);
                singleXliffEditor.setRefreshNeeded();
            }
            // The match count is written even when it is 0; in a multi-document run each call
            // overwrites it, so the dialog shows the count of the last document processed.
            findReplaceElement.updateMatchCount(matchCount);
            findReplaceElement.setShowMatchCount(true);
        } catch (ProcessCancelledException e) {
            LOG.error(e.getMessage(), e);
        }
        LastProcessesDocument lastProcessesDocument = new LastProcessesDocument();
        lastProcessesDocument.singleXliffEditor = singleXliffEditor;
        lastProcessesDocument.xliffHolder = xliffHolder;
        return lastProcessesDocument;
    }

    /**
     * Entry point for highlight all; the first request for opened files only asks for
     * confirmation, and the highlight runs on a later request that is marked as confirmed.
     */
    @Override
    protected void longProcess(ProgressActionData data) throws ActionServiceException {
        HighlightAllActionParameter param = (HighlightAllActionParameter) data.getActionParam();

        XliffEditor xliffEditor = getWuiElementHolder().getElement(XliffEditor.class);

        SingleXliffEditor initialSingleXliffEditor = xliffEditor.getActiveSubElement();
        String currentDocId = initialSingleXliffEditor.getDocId();
        XliffDocumentHolderExtended xliffHolder = getXliffRegistry().getDocument(currentDocId);
        FindReplaceStrategy frStrategy = xliffHolder.getFeatureStrategy(FindReplaceStrategy.class);

        // The document's find/replace strategy can hide the opened-files option, and then only the
        // active document is searched even if the parameter asks for all.
        boolean searchOpenedFiles = param.isSearchOpenedFiles() && !frStrategy.isHideSearchOpenedFiles();
        if (searchOpenedFiles && !param.isActionConfirmed()) {
            openAreYouSureDialog(data, param, ARE_YOU_SURE_VIEWABLE);
        } else {
            ProcessMonitor processMonitor = createDefaultProcessMonitor(data);
            notifyStart(data);

            processMonitor.started(Messages.getString("HighlightAllAction.1")); //$NON-NLS-1$
            MlProject mlProject = xliffHolder.getBlProject().getMlProject();
            FindReplaceDialogConfig configForDialog = provideConfigForDialog(param);
            saveAllParams(configForDialog, mlProject);

            LastProcessesDocument lastProcessesDocument = null;
            List<String> docIds = getXliffRegistry().getDocIds();
            if (searchOpenedFiles && docIds.size() > 1) {
                lastProcessesDocument = highlightAllInAllDocuments(param, initialSingleXliffEditor,
                        currentDocId, docIds, processMonitor);
            } else {
                lastProcessesDocument = highlightAllInSingleDocument(xliffHolder, param,
                        processMonitor);
            }
            FindReplaceElement findReplaceElement = getWuiElementHolder()
                    .getElement(FindReplaceElement.class);

            // The dialog card is set after the highlight run; an unknown card name makes
            // Enum.valueOf throw IllegalArgumentException.
            findReplaceElement.setDialogCard(FRDialogCardType.valueOf(param.getDialogCard()
                    .toUpperCase()));

            prepareFindReplaceElement(findReplaceElement, configForDialog, mlProject);

            // The flag comes from the document in the returned result, which is the starting
            // document unless a multi-document run was aborted.
            boolean highlightExists = lastProcessesDocument.xliffHolder.getFindReplaceData()
                    .isFrHighlightExist();
            findReplaceElement.setHighlightsExist(highlightExists);
            if (highlightExists) {
                SegmentPartialPreparatorConfig config = new SegmentPartialPreparatorConfig();
                getSegmentPreparatorService().refreshActiveSegments(config);
                createState(xliffEditor);
            }

            createState(findReplaceElement);
            processMonitor.finished();
        }
    }

}
