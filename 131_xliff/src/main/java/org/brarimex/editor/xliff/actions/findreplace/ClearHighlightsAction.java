/*
 * Removes find/replace highlights from the active XLIFF document or, when asked and more than one
 * document is registered, from every registered document in turn. longProcess saves the dialog
 * settings, picks one of the two paths, then passes the highlight flag and dialog card to the
 * find/replace element. The multi-document path activates each document before clearing it and
 * cancels prolonged segment operations on the document it leaves. Afterwards it reactivates the
 * starting document and re-prepares its active segment. Both paths share
 * clearHighlightsInSingleDocument, which records CLEAR_HIGHLIGHTS as the last operation before
 * running the highlight service over the whole index.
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
import org.brarimex.editor.xliff.services.findreplace.FindReplaceServiceConfig;
import org.brarimex.editor.xliff.services.findreplace.IndexCursorPosition;
import org.brarimex.editor.xliff.services.segment.SegmentPartialPreparatorConfig;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorConfig;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClearHighlightsAction extends AbstractFullFRAction {
  private static final Logger LOG = LoggerFactory.getLogger(ClearHighlightsAction.class);

  @Override
  public Class<?> getParameterClass() {
    return ClearHighlightsActionParameter.class;
  }

  /**
   * Clears each listed document with its own linear sub-monitor and returns the holder and editor
   * of the document left active. The loop stops after the document during which the monitor was
   * aborted, and that document stays active.
   */
  private LastProcessesDocument clearHighlightsInAllDocuments(
      SingleXliffEditor initialSingleXliffEditor, String currentDocId,
      List<String> docIds, ProcessMonitor processMonitor) {
    Iterator<ProcessMonitor> monitorIt = processMonitor.createLinearSubMonitorsIterator(docIds.size());
    XliffDocumentHolderExtended xliffHolder = null;
    LastProcessesDocument lastProcessesDocument = new LastProcessesDocument();
    // Holds the document activated before the current one. For example, starting on B with ids [A,
    // B, C], A's pass leaves B, B's pass leaves A and C's pass leaves B.
    String desertedDocId = currentDocId;
    for (String docId : docIds) {
      ProcessMonitor subProcessMonitor = monitorIt.next();
      xliffHolder = getXliffRegistry().getDocument(docId);
      subProcessMonitor.started(String.format(
          Messages.getString("ClearHighlightsAction.3"),
          xliffHolder.getFilename()));
      SingleXliffEditor desertedXliff = getWuiElementHolder().getElement(XliffEditor.class).getSubElement(desertedDocId);
      if (desertedXliff != null) {
        getSegmentPreparatorService().invalidateProlongedOperations(desertedDocId);
      }
      // Activation must come first because clearHighlightsInSingleDocument takes its editor from
      // the active sub-element.
      getWuiElementHolder().setActiveSubElement(docId,
          xliffHolder.getWuiElementGroup().getEditorMultiElements());
      lastProcessesDocument = clearHighlightsInSingleDocument(xliffHolder,
          subProcessMonitor);
      // The parent monitor is checked after the document is processed, so an aborted document's
      // sub-monitor is never marked finished.
      if (processMonitor.isAborted()) {
        break;
      }
      subProcessMonitor.finished();
      desertedDocId = docId;
    }
    // The starting document is made active again and reported as the result only when nothing was
    // aborted.
    if (!processMonitor.isAborted()) {
      xliffHolder = getXliffRegistry().getDocument(currentDocId);
      lastProcessesDocument.xliffHolder = xliffHolder;
      getWuiElementHolder().setActiveSubElement(currentDocId,
          xliffHolder.getWuiElementGroup().getEditorMultiElements());
      lastProcessesDocument.singleXliffEditor = getWuiElementHolder().getElement(XliffEditor.class).getActiveSubElement();
    }
    refreshActiveSegment(lastProcessesDocument.xliffHolder);
    prepareEditorIfItIsNewDocument(lastProcessesDocument,
        initialSingleXliffEditor);
    return lastProcessesDocument;
  }

  /**
   * Clears from the start of the index with no starting position and fixed options: case and
   * non-breaking spaces ignored, no whole-word or regex matching, scope BOTH. The editor is
   * whichever sub-element is active at call time.
   */
  private LastProcessesDocument clearHighlightsInSingleDocument(
      XliffDocumentHolderExtended xliffHolder, ProcessMonitor processMonitor) {
    XliffEditor xliffEditor = getWuiElementHolder().getElement(XliffEditor.class);
    SingleXliffEditor singleXliffEditor = xliffEditor.getActiveSubElement();
    xliffHolder.getFindReplaceData().setLastFROperationType(
        FROperationType.CLEAR_HIGHLIGHTS);
    IndexCursorPosition currentCursorPostion = IndexCursorPosition.startOfIndex();
    IndexCursorPosition startingCursorPostion = null;
    boolean ignoreCase = true;
    boolean ignoreNonBreakingSpace = true;
    boolean wholeWordsOnly = false;
    boolean useRegex = false;
    FindReplaceServiceConfig findReplaceConfig = provideFindReplaceConfig(
        xliffHolder, ignoreCase, ignoreNonBreakingSpace, wholeWordsOnly,
        useRegex, IteratableProcessorConfig.SearchScope.BOTH, processMonitor);
    try {
      getFindReplaceService().highlightContious(xliffHolder,
          currentCursorPostion, startingCursorPostion, findReplaceConfig, null,
          true);
      // The flag is cleared only on success. After a cancellation it keeps its old value and the
      // editor state is pushed at once.
      xliffHolder.getFindReplaceData().setFrHighlightExist(false);
      singleXliffEditor.setRefreshNeeded();
    } catch (ProcessCancelledException e) {
      LOG.error(e.getMessage(), e);
      singleXliffEditor.setRefreshNeeded();
      createState(xliffEditor);
    }
    LastProcessesDocument lastProcessesDocument = new LastProcessesDocument();
    lastProcessesDocument.singleXliffEditor = singleXliffEditor;
    lastProcessesDocument.xliffHolder = xliffHolder;
    return lastProcessesDocument;
  }

  /**
   * An ordinal of -1 means no segment is active, so nothing is re-prepared.
   */
  private void refreshActiveSegment(XliffDocumentHolder xliffHolder) {
    int currentIndexOrdinal = xliffHolder.getActiveSegmentInfo().getActiveIndexOrdinal();
    if (currentIndexOrdinal > -1) {
      wuiPrepareSegment(xliffHolder, currentIndexOrdinal);
    }
  }

  /**
   * Rebuilds the segment without a monitor or leverage and tells the preparator that status and
   * target already changed. The index ordinal is first translated to a document ordinal.
   */
  private void wuiPrepareSegment(XliffDocumentHolder xliffHolder,
      int indexOrdinalForOpen) throws SegmentPreparatorException {
    SegmentPreparatorConfig segmentPreparatorConfig = new SegmentPreparatorConfig();
    segmentPreparatorConfig.setProcessMonitor(null);
    segmentPreparatorConfig.setXliffHolder(xliffHolder);
    segmentPreparatorConfig.setLeverage(false);
    segmentPreparatorConfig.setShowLeverageResults(false);
    boolean alreadyUpdated = true;
    segmentPreparatorConfig.setSegmentStatusAlreadyChanged(alreadyUpdated);
    segmentPreparatorConfig.setSegmentTargetAlreadyChanged(alreadyUpdated);
    int nextDocOrdinal = getDocOrdinal(xliffHolder, indexOrdinalForOpen);
    segmentPreparatorConfig.setDocumentSegmentHolder(new DocumentSegmentHolder(
        findSegment(xliffHolder, nextDocOrdinal), nextDocOrdinal,
        indexOrdinalForOpen, xliffHolder.getFilename()));
    getSegmentPreparatorService().prepareSegment(segmentPreparatorConfig);
  }

  @Override
  protected void longProcess(ProgressActionData data)
      throws ActionServiceException {
    ClearHighlightsActionParameter param = (ClearHighlightsActionParameter) data.getActionParam();
    boolean searchOpenedFiles = param.isSearchOpenedFiles();
    ProcessMonitor processMonitor = createDefaultProcessMonitor(data);
    notifyStart(data);
    processMonitor.started(Messages.getString("ClearHighlightsAction.1"));
    XliffEditor xliffEditor = getWuiElementHolder().getElement(XliffEditor.class);
    SingleXliffEditor initialSingleXliffEditor = xliffEditor.getActiveSubElement();
    String currentDocId = initialSingleXliffEditor.getDocId();
    FindReplaceDialogConfig configForDialog = provideConfigForDialog(param);
    XliffDocumentHolderExtended xliffHolder = getXliffRegistry().getDocument(
        currentDocId);
    MlProject mlProject = xliffHolder.getBlProject().getMlProject();
    saveAllParams(configForDialog, mlProject);
    List<String> docIds = getXliffRegistry().getDocIds();
    LastProcessesDocument lastProcessesDocument;
    // With only one registered document, both branches would clear the same document, so the
    // single path is used.
    if (searchOpenedFiles && docIds.size() > 1) {
      lastProcessesDocument = clearHighlightsInAllDocuments(
          initialSingleXliffEditor, currentDocId, docIds, processMonitor);
    } else {
      lastProcessesDocument = clearHighlightsInSingleDocument(xliffHolder,
          processMonitor);
    }
    FindReplaceElement findReplaceElement = getWuiElementHolder().getElement(FindReplaceElement.class);
    // The card name is upper-cased to match an FRDialogCardType constant. Enum.valueOf throws
    // IllegalArgumentException when no constant has that name.
    findReplaceElement.setDialogCard(FRDialogCardType.valueOf(param.getDialogCard().toUpperCase()));
    prepareFindReplaceElement(findReplaceElement, configForDialog, mlProject);
    // After a successful clear this reads false; after a cancellation it keeps the old value.
    findReplaceElement.setHighlightsExist(
        lastProcessesDocument.xliffHolder.getFindReplaceData().isFrHighlightExist());
    SegmentPartialPreparatorConfig config = new SegmentPartialPreparatorConfig();
    getSegmentPreparatorService().refreshActiveSegments(config);
    createState(xliffEditor);
    createState(findReplaceElement);
    processMonitor.finished();
  }

}
