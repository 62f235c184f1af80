/*
 * Replaces every match of the search text in the target text of the active XLIFF document, or of
 * each registered document when searching opened files is requested and more than one document is
 * registered. longProcess stores the dialog settings in the project, asks for confirmation before
 * a multi-document run, then drives a process monitor through the replacement.
 * replaceAllInSingleDocument works on whichever editor sub-element is active in the element
 * holder. For that reason replaceAllInAllDocuments activates each document before replacing in it,
 * and afterwards reactivates the starting document unless the monitor was aborted.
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
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.IteratableProcessorConfig;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.findreplace.FindReplaceContiniousResult;
import org.brarimex.editor.xliff.services.findreplace.FindReplaceServiceConfig;
import org.brarimex.editor.xliff.services.findreplace.IndexCursorPosition;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorConfig;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorException;
import org.brarimex.editor.xliff.services.strategy.FindReplaceStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReplaceAllAction extends AbstractFullFRAction {

    /**
     * Confirmation text shown before a replacement that spans all opened files.
     */
    public static final String ARE_YOU_SURE_VIEWABLE = Messages.getString("ReplaceAllAction.2"); //$NON-NLS-1$

    private static final Logger LOG = LoggerFactory
            .getLogger(ReplaceAllAction.class);

    /**
     * Parameter type that longProcess casts the action data to.
     */
    @Override
    public Class<?> getParameterClass() {
        return ReplaceAllActionParameter.class;
    }

    /**
     * Marks the editor for refresh and re-prepares the active segment with its status and target
     * flagged as already changed, so the open segment is rebuilt from the replaced text; an active
     * ordinal below 0 means no segment is open, and nothing is prepared.
     */
    private void refreshDocument(XliffDocumentHolderExtended xliffHolder,
            SingleXliffEditor singleXliffEditor) {
        singleXliffEditor.setRefreshNeeded();
        int currentIndexOrdinal = xliffHolder.getActiveSegmentInfo()
                .getActiveIndexOrdinal();
        if (currentIndexOrdinal > -1) {
            wuiPrepareSegment(xliffHolder, currentIndexOrdinal, true);
        }
    }

    /**
     * Visits the documents in docIds order, each with its own sub-monitor, and invalidates the
     * prolonged segment operations of the document it leaves before activating the next one.
     */
    private void replaceAllInAllDocuments(ReplaceAllActionParameter param,
            SingleXliffEditor initialSingleXliffEditor, String currentDocId,
            List<String> docIds, ProcessMonitor processMonitor) {

        // Overwritten by each document's result, so after the loop it describes the last document
        // processed.
        LastProcessesDocument lastProcessesDocument = new LastProcessesDocument();
        // The iterator is created for exactly docIds.size() sub-monitors, and next() is called
        // once per loop pass.
        Iterator<ProcessMonitor> monitorIt = processMonitor
                .createLinearSubMonitorsIterator(docIds.size());
        XliffDocumentHolderExtended xliffHolder = null;
        // Document being switched away from; on the first pass this is the document the user
        // started in.
        String desertedDocId = currentDocId;
        for (String docId : docIds) {
            ProcessMonitor subProcessMonitor = monitorIt.next();
            xliffHolder = getXliffRegistry().getDocument(docId);
            subProcessMonitor.started(String.format(
                    Messages.getString("ReplaceAllAction.3"), //$NON-NLS-1$
                    xliffHolder.getFilename()));
            SingleXliffEditor previousXliff = getWuiElementHolder()
                    .getElement(XliffEditor.class)
                    .getSubElement(desertedDocId);
            // Only a document that still has an editor sub-element gets its prolonged operations
            // invalidated.
            if (previousXliff != null) {
                getSegmentPreparatorService()
                        .invalidateProlongedOperations(desertedDocId);
            }

            // Activation must come first, because replaceAllInSingleDocument takes its editor from
            // the active sub-element.
            getWuiElementHolder().setActiveSubElement(docId,
                    xliffHolder.getWuiElementGroup().getEditorMultiElements());
            lastProcessesDocument = replaceAllInSingleDocument(xliffHolder,
                    param, subProcessMonitor);
            desertedDocId = docId;
            // On abort the loop stops before this sub-monitor is finished, and the block below is
            // skipped, so the last processed document stays active.
            if (processMonitor.isAborted()) {
                break;
            }
            subProcessMonitor.finished();
        }

        // After a complete run the starting document is made active again, and
        // lastProcessesDocument is pointed at it and its editor.
        if (processMonitor.isNotAborted()) {
            xliffHolder = getXliffRegistry().getDocument(currentDocId);
            lastProcessesDocument.xliffHolder = xliffHolder;
            getWuiElementHolder().setActiveSubElement(currentDocId,
                    xliffHolder.getWuiElementGroup().getEditorMultiElements());

            lastProcessesDocument.singleXliffEditor =
                    getWuiElementHolder()
                            .getElement(XliffEditor.class)
                            .getActiveSubElement();
        }

        prepareEditorIfItIsNewDocument(lastProcessesDocument,
                initialSingleXliffEditor);
    }

    /**
     * Records REPLACE_ALL as the document's last find/replace operation and runs a continuous
     * replacement over target text only, starting at the start of the index. It returns the holder
     * together with the editor that was active at call time, whether the run completed or was
     * cancelled.
     */
    private LastProcessesDocument replaceAllInSingleDocument(
            XliffDocumentHolderExtended xliffHolder,
            ReplaceAllActionParameter param, ProcessMonitor processMonitor) {

        XliffEditor xliffEditor = getWuiElementHolder()
                .getElement(XliffEditor.class);

        SingleXliffEditor singleXliffEditor = xliffEditor
                .getActiveSubElement();

        xliffHolder.getFindReplaceData()
                .setLastFROperationType(FROperationType.REPLACE_ALL);

        IndexCursorPosition currentCursorPostion = IndexCursorPosition
                .startOfIndex();
        IndexCursorPosition startingCursorPostion = null;
        // A disabled whole-words option forces false whatever the stored flag says; for example,
        // disabled=true with wholeWordsOnly=true gives false.
        boolean wholeWordsOnly = param
                .isWholeWordsOnlyDisabled() ? false : param.isWholeWordsOnly();
        FindReplaceServiceConfig findReplaceConfig = provideFindReplaceConfig(
                xliffHolder, param.isIgnoreCase(),
                param.isIgnoreNonBreakingSpace(), wholeWordsOnly,
                param.isUseRegex(), IteratableProcessorConfig.SearchScope.TARGET,
                processMonitor);
        try {
            FindReplaceContiniousResult result = getFindReplaceService()
                    .replaceContinious(xliffHolder, currentCursorPostion,
                            startingCursorPostion, findReplaceConfig,
                            param.getSearchText(), param.getReplacementText(),
                            false);

            // The document is refreshed before the file status and match count are updated.
            refreshDocument(xliffHolder, singleXliffEditor);
            updateWuiFileStatus(xliffHolder);

            FindReplaceElement findReplaceElement = getWuiElementHolder()
                    .getElement(FindReplaceElement.class);
            findReplaceElement.updateMatchCount(result.getMatchCount());
            findReplaceElement.setShowMatchCount(true);
        } catch (ProcessCancelledException e) {
            LOG.error(e.getMessage(), e);
            refreshDocument(xliffHolder, singleXliffEditor);
            createState(xliffEditor);
        }

        LastProcessesDocument lastProcessesDocument = new LastProcessesDocument();
        lastProcessesDocument.singleXliffEditor = singleXliffEditor;
        lastProcessesDocument.xliffHolder = xliffHolder;
        return lastProcessesDocument;
    }

    /**
     * Builds a segment preparation without a monitor or leverage. The alreadyUpdated flag tells
     * the preparator that both status and target already changed.
     */
    private void wuiPrepareSegment(XliffDocumentHolder xliffHolder,
            int indexOrdinalForOpen, boolean alreadyUpdated)
            throws SegmentPreparatorException {
        // config
        SegmentPreparatorConfig segmentPreparatorConfig = new SegmentPreparatorConfig();

        segmentPreparatorConfig.setProcessMonitor(null);
        segmentPreparatorConfig.setXliffHolder(xliffHolder);
        segmentPreparatorConfig.setLeverage(false);
        segmentPreparatorConfig.setShowLeverageResults(false);
        segmentPreparatorConfig
                .setSegmentStatusAlreadyChanged(alreadyUpdated);
        segmentPreparatorConfig
                .setSegmentTargetAlreadyChanged(alreadyUpdated);

        // Converts the index ordinal to a document ordinal; both, with the segment found at the
        // document ordinal and the file name, form the segment holder.
        int nextDocOrdinal = getDocOrdinal(xliffHolder, indexOrdinalForOpen);

        segmentPreparatorConfig
                .setDocumentSegmentHolder(
                        new DocumentSegmentHolder(
                                findSegment(xliffHolder, nextDocOrdinal),
                                nextDocOrdinal, 
                                indexOrdinalForOpen, 
                                xliffHolder.getFilename()));

        getSegmentPreparatorService().prepareSegment(segmentPreparatorConfig);
    }

    /**
     * Saves the dialog settings before anything else, so they persist even when this call only
     * opens the confirmation dialog.
     */
    @Override
    protected void longProcess(ProgressActionData data)
            throws ActionServiceException {

        ReplaceAllActionParameter param = (ReplaceAllActionParameter) data.getActionParam();

        XliffEditor xliffEditor = getWuiElementHolder()
                .getElement(XliffEditor.class);

        SingleXliffEditor initialSingleXliffEditor = xliffEditor
                .getActiveSubElement();

        String currentDocId = initialSingleXliffEditor.getDocId();

        XliffDocumentHolderExtended xliffHolder = getXliffRegistry()
                .getDocument(currentDocId);

        MlProject mlProject = xliffHolder.getBlProject().getMlProject();

        FindReplaceDialogConfig configForDialog = provideConfigForDialog(param);

        saveAllParams(configForDialog, mlProject);

        FindReplaceStrategy frStrategy = xliffHolder
                .getFeatureStrategy(FindReplaceStrategy.class);

        // Opened files are searched only when requested and when the document's find/replace
        // strategy does not hide that option.
        boolean searchOpenedFiles = param.isSearchOpenedFiles()
                && !frStrategy.isHideSearchOpenedFiles();
        // Without confirmation, only the are-you-sure dialog is opened and nothing is replaced in
        // this call.
        if (searchOpenedFiles && !param.isActionConfirmed()) {
            openAreYouSureDialog(data, param, ARE_YOU_SURE_VIEWABLE);
        } else {
            ProcessMonitor processMonitor = createDefaultProcessMonitor(data);
            notifyStart(data);
            processMonitor.started(
                    Messages.getString("ReplaceAllAction.1")); //$NON-NLS-1$
            List<String> docIds = getXliffRegistry().getDocIds();
            // With a single registered document the per-document loop is skipped even when
            // searching opened files was requested.
            if (searchOpenedFiles && docIds.size() > 1) {
                replaceAllInAllDocuments(param, initialSingleXliffEditor,
                        currentDocId, docIds, processMonitor);
            } else {
                replaceAllInSingleDocument(xliffHolder, param, processMonitor);
                // Only the single-document path recreates the editor states here; the
                // multi-document path hands its final editor to prepareEditorIfItIsNewDocument.
                createStates(getWuiElementHolder().getElements(
                        xliffHolder.getWuiElementGroup().getEditorElements()));
            }

            FindReplaceElement findReplaceElement = getWuiElementHolder()
                    .getElement(FindReplaceElement.class);

            // Reloads the stored configuration saved earlier in this method into the find/replace
            // element.
            FindReplaceDialogConfig findReplaceConfiguration = provideStoredConfiguration(
                    mlProject);
            findReplaceElement
                    .setFindReplaceConfiguration(findReplaceConfiguration);
            // The dialog card name is upper-cased to match the enum constant; Enum.valueOf throws
            // IllegalArgumentException if no constant matches.
            findReplaceElement.setDialogCard(FRDialogCardType
                    .valueOf(param.getDialogCard().toUpperCase()));
            prepareFindReplaceElement(findReplaceElement, configForDialog,
                    mlProject);

            createState(findReplaceElement);
            processMonitor.finished();
        }
    }
}
