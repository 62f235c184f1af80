/*
 * Makes the segment at a requested index ordinal the active one and redraws what depends on it.
 * extendedHandle records the previously active index and prepares the requested segment through
 * the segment preparator service. It then redraws the old active segment in the current
 * single-document editor and re-points find/replace data when that dialog is open. Finally it
 * rebuilds the editor element states. checkParam requires a non-null, non-negative index ordinal.
 */
package org.brarimex.editor.xliff.mvc;

import java.util.Arrays;
import java.util.HashMap;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.preferences.services.items.UIWorkspaceConfigurationItem;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.FindReplaceElement;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorConfig;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorException;
import org.brarimex.editor.xliff.standalone.SegmentScopeType;

public class GoToActiveNotesSegmentController extends AbstractGoToSegmentControler {

    protected static final String ACTIVE_DOC_ORDINAL_NULL = "activeDocumentOrdinal must be specified."; //$NON-NLS-1$

    /**
     * Raised by checkParam when the index ordinal is absent; a negative value gets the localized
     * unknown-segment message instead.
     */
    protected static final String INDEX_ORDINAL_NULL = "indexOrdinal must be specified."; //$NON-NLS-1$

    protected static final String INVALID_DOC_ORDINAL = "Invalid documentOrdinal: %s"; //$NON-NLS-1$

    protected static final String UNKNOWN_SEGMENT_VIEWABLE = Messages.getString("GoToActiveNotesSegmentController.0"); //$NON-NLS-1$

    @Override
    public Class<?> getParameterClass() {
        return GoToActiveNotesSegmentControllerParameters.class;
    }

    /**
     * A null ordinal yields the technical message and a negative one the user-visible message;
     * zero is accepted as a valid first index.
     */
    @Override
    protected void checkParam(AbstractXliffControllerParameters parameter, Bilingment document)
            throws ControllerServiceException {
        GoToActiveNotesSegmentControllerParameters param = (GoToActiveNotesSegmentControllerParameters) parameter;
        if (param.getIndexOrdinal() == null) {
            throw new ControllerServiceException(INDEX_ORDINAL_NULL);
        }
        if (param.getIndexOrdinal() < 0) {
            throw new ControllerServiceException(UNKNOWN_SEGMENT_VIEWABLE);
        }
    }

    @Override
    protected ModelAndView extendedHandle(AbstractXliffControllerParameters parameter,
            XliffDocumentHolderExtended xliffHolder) throws ControllerServiceException {
        GoToActiveNotesSegmentControllerParameters param = (GoToActiveNotesSegmentControllerParameters) parameter;
        // The previously active segment is read before the requested segment is prepared, since
        // preparation makes the requested segment the active one.
        int lastActiveIndexOrdinal = xliffHolder.getActiveSegmentInfo().getActiveIndexOrdinal();
        wuiPrepareSegment(xliffHolder, param.getIndexOrdinal());
        // The new active index is read back from the holder after preparation and turned into a
        // document ordinal for the find/replace data.
        int activeSegmentIndexOrdinal = xliffHolder.getActiveSegmentInfo().getActiveIndexOrdinal();
        int activeDocOrdinal = getDocOrdinal(xliffHolder, activeSegmentIndexOrdinal);
        // -1 means no segment was active, so there is no earlier segment to redraw.
        if (lastActiveIndexOrdinal != -1) {
            wuilUpdateLastActiveSegment(xliffHolder, getDocOrdinal(xliffHolder, lastActiveIndexOrdinal));
        }
        FindReplaceElement findReplaceElement = getWuiElementHolder()
                .getElement(FindReplaceElement.class);
        // While the find/replace dialog is open, its data is pointed at the new active segment's
        // document ordinal with target scope and 0 as the last argument.
        if (findReplaceElement.isDialogOpened()) {
            xliffHolder.setFindReplaceData(activeDocOrdinal, SegmentScopeType.TARGET, 0);
        }
        // Element states are rebuilt last, after both the new and the previous active segment have
        // been handled.
        createStates(getWuiElementHolder().getElements(xliffHolder.getWuiElementGroup().getEditorElements()));
        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
    }

    /**
     * Redraws the previously active segment in the current single-document editor; the index is
     * looked up again from the document ordinal.
     */
    private void wuilUpdateLastActiveSegment(XliffDocumentHolderExtended xliffHolder, int activeDocOrdinal) {
        SingleXliffEditor singleXliffEditor = getWuiElementHolder()
                .getElement(XliffEditor.class).getActiveSubElement();
        int activeIndexOrdinal = getIndexOrdinal(xliffHolder, activeDocOrdinal);
        DocumentSegmentHolder activeDocSegmentHolder = new DocumentSegmentHolder(
                findSegment(xliffHolder, activeDocOrdinal), activeDocOrdinal, activeIndexOrdinal,
                xliffHolder.getFilename());
        getSegmentPreparatorService().wuiUpdateSegments(xliffHolder, singleXliffEditor,
                Arrays.asList(activeDocSegmentHolder));
    }

    /**
     * Prepares the segment without running leverage, but shows leverage results only when
     * automatic TM leverage is on in the project's workspace options. The segment is located via
     * the document ordinal derived from the index.
     */
    private void wuiPrepareSegment(XliffDocumentHolderExtended xliffHolder, int indexOrdinal)
            throws SegmentPreparatorException {
        UIWorkspaceConfigurationItem uiWorkspaceOptionsItem = xliffHolder.getBlProject()
                .getMlProject().getProjectConfigurationItem(UIWorkspaceConfigurationItem.class);
        SegmentPreparatorConfig segmentPreparatorConfig = new SegmentPreparatorConfig();
        segmentPreparatorConfig.setProcessMonitor(null);
        segmentPreparatorConfig.setXliffHolder(xliffHolder);
        segmentPreparatorConfig.setLeverage(false);
        segmentPreparatorConfig.setShowLeverageResults(uiWorkspaceOptionsItem.getTmLookupOptions().isAutoLeverage());
        int docOrdinal = getDocOrdinal(xliffHolder, indexOrdinal);
        String filename = xliffHolder.getFilename();
        segmentPreparatorConfig.setDocumentSegmentHolder(
                new DocumentSegmentHolder(findSegment(xliffHolder, docOrdinal), docOrdinal, indexOrdinal, filename));
        getSegmentPreparatorService().prepareSegment(segmentPreparatorConfig);

    }

}
