/*
 * Resets one open document's editor view to a cold state when a refresh is requested.
 * extendedHandle first clears the holder's current segment data and invalidates the preparator
 * service's prolonged operations for the document id. wuiProcessing then resets each per-document
 * UI element: toolbar, editor, TM and term lookups, history tables, transcheck and file header.
 * The active segment info is reset last. The two services are injected through the add/remove
 * methods and kept in fields that are read and written only under this instance's lock, and the
 * response is always an empty model for "simpleWuiView".
 */
package org.brarimex.editor.xliff.mvc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.ActionButtonEditorEnum;
import org.brarimex.editor.wui.elements.ActionButtonStates;
import org.brarimex.editor.wui.elements.EditorToolbar;
import org.brarimex.editor.wui.elements.SegmentTranslationHistoryTable;
import org.brarimex.editor.wui.elements.SingleEditorToolbar;
import org.brarimex.editor.wui.elements.SingleSegmentTranslationHistory;
import org.brarimex.editor.wui.elements.SingleTermLookup;
import org.brarimex.editor.wui.elements.SingleTmLookup;
import org.brarimex.editor.wui.elements.SingleTranscheck;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.TermLookupPane;
import org.brarimex.editor.wui.elements.TmLookupTable;
import org.brarimex.editor.wui.elements.TranscheckTable;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.wui.elements.XliffFileHeader;
import org.brarimex.editor.wui.tsr.elements.SegmentReviewHistoryTable;
import org.brarimex.editor.wui.tsr.elements.SingleSegmentReviewHistory;
import org.brarimex.editor.xliff.command.CommandManagerExecutor;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffController;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorService;

public class RefreshDocumentController extends AbstractXliffController {
    /**
     * Queried for the document's undo and redo depth; it becomes null after
     * removeCommandManagerExecutor drops the instance it holds.
     */
    private CommandManagerExecutor _commandManagerExecutor;
    private SegmentPreparatorService _segmentPreparatorService;
    
    @Override
    public Class<?> getParameterClass() {
        return RefreshDocumentParameter.class;
    }

    /**
     * All getters and setters of the service fields synchronize on this controller, so a service
     * bound or removed on one thread is seen by request threads.
     */
    private synchronized CommandManagerExecutor getCommandManagerExecutor() {
        return _commandManagerExecutor;
    }

    private synchronized SegmentPreparatorService getSegmentPreparatorService() {
        return _segmentPreparatorService;
    }

    private synchronized void setCommandManagerExecutor(CommandManagerExecutor commandManager) {
        _commandManagerExecutor = commandManager;
    }

    private synchronized void setSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
        _segmentPreparatorService = segmentPreparatorService;
    }

    /**
     * docId selects each UI element's sub-element for this document. The method reads the active
     * index ordinal from documentHolder, so the caller must reset the active segment info only
     * after this returns.
     */
    private void wuiProcessing(XliffDocumentHolder documentHolder, String docId) {
        WuiDialog dialog = this.getWuiElementHolder().getElement(WuiDialog.class);
        dialog.resetAllDialogs();
        
        SingleEditorToolbar singleEditorToolbar = getWuiElementHolder().getElement(EditorToolbar.class).getSubElement(docId);
        int undoLevels = getCommandManagerExecutor().getUndoLevels(documentHolder.getCommandManagerContext());
        int redoLevels = getCommandManagerExecutor().getRedoLevels(documentHolder.getCommandManagerContext());
        singleEditorToolbar.segmentClosedNotification();
        // A depth of zero disables a button and any other value enables it; for example, 2 undo
        // levels and 0 redo levels leave Undo on and Redo off.
        ActionButtonStates.Enabled enableUndoButton = undoLevels != 0 ? ActionButtonStates.ENABLED_TRUE : ActionButtonStates.ENABLED_FALSE;
        ActionButtonStates.Enabled enableRedoButton = redoLevels != 0 ? ActionButtonStates.ENABLED_TRUE : ActionButtonStates.ENABLED_FALSE;
        singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.UNDO, enableUndoButton);
        singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.REDO, enableRedoButton);

        SingleXliffEditor singleXliffEditor = getWuiElementHolder().getElement(XliffEditor.class).getSubElement(docId);
        // -1 means no segment is active; any other index is handed to the editor as the segment to
        // close during the cold start.
        int activeSegment = documentHolder.getActiveSegmentInfo().getActiveIndexOrdinal();
        // The editor gets its own new list built from the values of the holder's documents info
        // map.
        singleXliffEditor.setDocumentsInfo(new ArrayList<>(documentHolder.getDocumentsInfo().values()));
        singleXliffEditor.requestColdStart(true);
        if (activeSegment != -1) {
            singleXliffEditor.setSegmentToClose(activeSegment);
        }
        // clear tm container;
        SingleTmLookup singleTmLookup = getWuiElementHolder().getElement(TmLookupTable.class).getSubElement(docId);
        singleTmLookup.showSegments(Collections.emptyList(), null, true);
        singleTmLookup.showSearchSegments(Collections.emptyList(), true);
        singleTmLookup.setSearchString("");
        // The busy indicator is switched off along with the emptied results, so the refreshed pane
        // shows no search in progress.
        singleTmLookup.setShowBusyIndicator(false);
  
        // clear term container;
        SingleTermLookup singleTermLookup= getWuiElementHolder().getElement(TermLookupPane.class).getSubElement(docId);
        singleTermLookup.setTermHits(Collections.emptyList(), Collections.emptyMap());
        singleTermLookup.setSearchTermHits(Collections.emptyList(), Collections.emptyMap());
        singleTermLookup.setShowBusyIndicator(false);
        
        // clear segment history container;
        SegmentTranslationHistoryTable segmentHistoryTable = getWuiElementHolder().getElement(SegmentTranslationHistoryTable.class);
        // The history tables may be missing from the element holder or have no sub-element for
        // this document, so each level is null-checked before the shown segment is cleared.
        if (segmentHistoryTable != null) {
            SingleSegmentTranslationHistory singleSegmentHistory = segmentHistoryTable.getSubElement(docId);
            if (singleSegmentHistory != null) {
                singleSegmentHistory.setXliffSegment(null, null);
            }
        }
        SegmentReviewHistoryTable reviewHistoryTable = getWuiElementHolder().getElement(SegmentReviewHistoryTable.class);
        if (reviewHistoryTable != null) {
            SingleSegmentReviewHistory singleReviewHistory = reviewHistoryTable.getSubElement(docId);
            if (singleReviewHistory != null) {
                singleReviewHistory.setXliffSegment(null, null);
            }
        }
        
        // Listed errors are cleared only when this document has a transcheck sub-element.
        SingleTranscheck singleTranscheck = getWuiElementHolder().getElement(TranscheckTable.class).getSubElement(docId);
        if (singleTranscheck != null) {
            singleTranscheck.setErrors(Collections.emptyList());
        }

        // Header title and tooltip are set to the filename only for documents that contain
        // subdocuments; otherwise the header is left as it is.
        if (documentHolder.getDocument().containsSubdocuments()) {
            XliffFileHeader xliffFileHeader = getWuiElementHolder().getElement(XliffFileHeader.class);
            xliffFileHeader.setHeaderTitle(docId, documentHolder.getFilename());
            xliffFileHeader.setHeaderTooltip(docId, documentHolder.getFilename());
        }
        // UI states are built for the document's editor elements only after all of them have been
        // reset above.
        createStates(getWuiElementHolder().getElements(documentHolder.getWuiElementGroup().getEditorElements()));
    }

    protected void addCommandManagerExecutor(CommandManagerExecutor service) {
        setCommandManagerExecutor(service);
    }

    protected void addSegmentPreparatorService(SegmentPreparatorService service) {
        setSegmentPreparatorService(service);
    }

    @Override
    protected ModelAndView extendedHandle(AbstractXliffControllerParameters parameter, XliffDocumentHolderExtended xliffHolder) throws ControllerServiceException {
        RefreshDocumentParameter param = (RefreshDocumentParameter) parameter;
        xliffHolder.setCurrentSegmentDataToDefault();
        getSegmentPreparatorService().invalidateProlongedOperations(param.getDocId());
        wuiProcessing(xliffHolder, param.getDocId());
        xliffHolder.getActiveSegmentInfo().reset();
        return new ModelAndView(new HashMap<>(), "simpleWuiView");
    }

    @Override
    protected void checkParam(AbstractXliffControllerParameters parameter, Bilingment document) throws ControllerServiceException {
        return;
    }

    /**
     * Clears the field only if the departing service equals the one held, so removing some other
     * instance leaves the current executor bound; a null argument would throw.
     */
    protected void removeCommandManagerExecutor(CommandManagerExecutor service) {
        if (service.equals(getCommandManagerExecutor())) {
            setCommandManagerExecutor(null);
        }
    }

    /**
     * Same rule as for the executor: only an equal service is unbound.
     */
    protected void removeSegmentPreparatorService(SegmentPreparatorService service) {
        if (service.equals(getSegmentPreparatorService())) {
            setSegmentPreparatorService(null);
        }
    }
}
