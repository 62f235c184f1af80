/*
 * Handles the activation of a document tab. The TM and term lookup sub-elements still active for
 * the old tab are read first. The previous document's visible segment ranges are then recorded in
 * its inactive data and its prolonged operations are invalidated. After that, the new document's
 * sub-elements are made active, state is handed across through SingleElementContentSwitch, and the
 * find/replace element is refreshed. After handling, every registered document holder is passed to
 * the sequencer as a find/replace event parameter.
 */
package org.brarimex.editor.xliff.mvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.services.ExecutionFlow;
import org.brarimex.editor.actions.services.SequencerData;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.preferences.services.items.UIWorkspaceConfigurationItem;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.EditorToolbar;
import org.brarimex.editor.wui.elements.FindReplaceElement;
import org.brarimex.editor.wui.elements.NotesTable;
import org.brarimex.editor.wui.elements.SegmentTranslationHistoryTable;
import org.brarimex.editor.wui.elements.SingleEditorToolbar;
import org.brarimex.editor.wui.elements.SingleNotesTable;
import org.brarimex.editor.wui.elements.SingleSegmentHistory;
import org.brarimex.editor.wui.elements.SingleTermLookup;
import org.brarimex.editor.wui.elements.SingleTmLookup;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.TermLookupPane;
import org.brarimex.editor.wui.elements.TmLookupTable;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.wui.tsr.elements.SegmentReviewHistoryTable;
import org.brarimex.editor.xliff.actions.VisibleSegmentsRangeParameter;
import org.brarimex.editor.xliff.actions.findreplace.FRPartialEventParam;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffController;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;
import org.brarimex.editor.xliff.commons.services.SegmentsRange;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorService;

public class TabActivatedController extends AbstractXliffController {

    private SegmentPreparatorService _segmentPreparatorService;

    /**
     * Final and set only by the constructors; the no-argument constructor creates its own
     * instance.
     */
    private final SingleElementContentSwitch _singleElementContentSwitch;

    public TabActivatedController() {
        this(new SingleElementContentSwitch());
    }

    /**
     * Accepts the switch that this controller uses on every tab change.
     */
    public TabActivatedController(final SingleElementContentSwitch singleElementContentSwitch) {
        _singleElementContentSwitch = singleElementContentSwitch;
    }

    @Override
    public Class<?> getParameterClass() {
        return TabActivatedParameter.class;
    }

    /**
     * Copies each range's start and end into a SegmentsRange, keeping array order; an empty array
     * gives an empty list. The array must not be null, which deactivatePreviousDocument checks
     * before calling.
     */
    private List<SegmentsRange> convert(final VisibleSegmentsRangeParameter[] loadedDocBasedSegmentsRanges) {
        final List<SegmentsRange> loadedSegmentsRanges = new ArrayList<>();

        for (final VisibleSegmentsRangeParameter loadedDocBasedSegmentsRange : loadedDocBasedSegmentsRanges) {
            loadedSegmentsRanges
                    .add(new SegmentsRange(loadedDocBasedSegmentsRange.getVisibleRangeStart(),
                            loadedDocBasedSegmentsRange.getVisibleRangeEnd()));
        }
        return loadedSegmentsRanges;
    }

    /**
     * Acts only when the request lists at least one previously visible range. With a null or empty
     * array the previous document's inactive data is not updated and its operations are not
     * invalidated. The previous document is looked up by id in the registry.
     */
    private void deactivatePreviousDocument(final TabActivatedParameter param) {
        final VisibleSegmentsRangeParameter[] previousDocVisibleSegmentsRanges =
                param.getPrevioslyVisibleSegmentsRange();

        if (previousDocVisibleSegmentsRanges != null && previousDocVisibleSegmentsRanges.length > 0) {
            final String previousDocId = param.getPreviousDocId();
            final XliffDocumentHolderExtended previousDocumentHolder =
                    getXliffRegistry().getDocument(previousDocId);

            previousDocumentHolder.getInactiveDocumentData()
                    .addLoadedSegmentsRanges(convert(previousDocVisibleSegmentsRanges));

            // This branch needs the preparator service to be set.
            getSegmentPreparatorService().invalidateProlongedOperations(previousDocId);
        }
    }

    private synchronized SegmentPreparatorService getSegmentPreparatorService() {
        return _segmentPreparatorService;
    }

    private SingleElementContentSwitch getSingleElementContentSwitch() {
        return _singleElementContentSwitch;
    }

    /**
     * The highlight flag always follows the active document's find/replace data, but a state is
     * created for the element only when its dialog is open.
     */
    private void prepareFRElement(final XliffDocumentHolderExtended xliffHolder) {
        final FindReplaceElement findReplaceElement =
                getWuiElementHolder().getElement(FindReplaceElement.class);
        findReplaceElement.setHighlightsExist(xliffHolder.getFindReplaceData().isFrHighlightExist());

        if (findReplaceElement.isDialogOpened()) {
            createState(findReplaceElement);
        }
    }

    private synchronized void setSegmentPreparatorService(final SegmentPreparatorService segmentPreparatorService) {
        _segmentPreparatorService = segmentPreparatorService;
    }

    /**
     * Makes the given document's sub-elements active, passes state from the previous lookups into
     * the new ones, and creates states for the document's editor elements.
     */
    private void updateEditorsForNextDocument(final XliffDocumentHolderExtended xliffHolder,
            final SingleTmLookup previousTmLookup, final SingleTermLookup previousTermLookup,
            final TabActivatedParameter param) {
        // This must come first: every getActiveSubElement call below then returns the next
        // document's element.
        getWuiElementHolder().setActiveSubElement(param.getDocId(),
                xliffHolder.getWuiElementGroup().getEditorMultiElements());
        final XliffEditor xliffEditor = getWuiElementHolder().getElement(XliffEditor.class);
        final SingleXliffEditor nextXliff = xliffEditor.getActiveSubElement();
        nextXliff.activateTab();
        final TmLookupTable tmLookup = getWuiElementHolder().getElement(TmLookupTable.class);
        final SingleTmLookup nextTmLookup = tmLookup.getActiveSubElement();
        final TermLookupPane termLookup = getWuiElementHolder().getElement(TermLookupPane.class);
        final SingleTermLookup nextTermLookup = termLookup.getActiveSubElement();
        final EditorToolbar editorToolbar = getWuiElementHolder().getElement(EditorToolbar.class);
        final SingleEditorToolbar nextEditorToolbar =
                editorToolbar.getActiveSubElement();
        final SingleSegmentHistory nextSegmentHistory;
        // Review mode takes the history element from the review history table, otherwise from the
        // translation history table; both are cast to SingleSegmentHistory.
        if (xliffHolder.isReviewMode()) {
            final SegmentReviewHistoryTable segmentReviewHistoryTable =
                    getWuiElementHolder()
                            .getElement(SegmentReviewHistoryTable.class);
            nextSegmentHistory =
                    (SingleSegmentHistory) segmentReviewHistoryTable.getActiveSubElement();
        } else {
            final SegmentTranslationHistoryTable segmentHistoryTable =
                    getWuiElementHolder()
                            .getElement(SegmentTranslationHistoryTable.class);
            nextSegmentHistory =
                    (SingleSegmentHistory) segmentHistoryTable.getActiveSubElement();
        }
        final NotesTable notesTable = getWuiElementHolder().getElement(NotesTable.class);
        final SingleNotesTable nextNotesTable = notesTable.getActiveSubElement();

        // The project's auto-leverage TM option decides whether the next TM lookup shows its own
        // stored results or copies the previous ones.
        final UIWorkspaceConfigurationItem uiWorkspaceItem = xliffHolder.getBlProject().getMlProject()
                .getProjectConfigurationItem(UIWorkspaceConfigurationItem.class);

        getSingleElementContentSwitch().prepareNextTmLookup(previousTmLookup, nextTmLookup,
                uiWorkspaceItem.getTmLookupOptions().isAutoLeverage());
        getSingleElementContentSwitch().prepareNextTermLookup(previousTermLookup, nextTermLookup);
        getSingleElementContentSwitch().prepareNextEditorToolbar(nextEditorToolbar);
        getSingleElementContentSwitch().prepareNextSegmentHistory(nextSegmentHistory);
        getSingleElementContentSwitch().prepareNextNotesTable(nextNotesTable);

        // States are created after all switches, so they include the copied content and refresh
        // flags.
        createStates(getWuiElementHolder().getElements(xliffHolder.getWuiElementGroup().getEditorElements()));
    }

    @Override
    protected void activate(final Map<String, Object> map) {
        // The command id is checked against tabActivated and then stored.
        validateCommandId("tabActivated", map); //$NON-NLS-1$
        saveCommandId(map);
    }

    protected void addSegmentPreparatorService(final SegmentPreparatorService service) {
        setSegmentPreparatorService(service);
    }

    /**
     * No request checks are made; deactivatePreviousDocument handles a missing range array itself.
     */
    @Override
    protected void checkParam(final AbstractXliffControllerParameters parameter,
            final Bilingment document) throws ControllerServiceException {
    }

    @Override
    protected ModelAndView extendedHandle(final AbstractXliffControllerParameters parameter,
            final XliffDocumentHolderExtended xliffHolder) throws ControllerServiceException {

        final TabActivatedParameter param = (TabActivatedParameter) parameter;

        // The previous document's lookups must be captured here, before
        // updateEditorsForNextDocument changes the active sub-elements; read afterwards, they
        // would be the next document's.
        final TmLookupTable tmLookup = getWuiElementHolder().getElement(TmLookupTable.class);
        final SingleTmLookup previousTmLookup = tmLookup.getActiveSubElement();
        final TermLookupPane termLookup = getWuiElementHolder().getElement(TermLookupPane.class);
        final SingleTermLookup previousTermLookup = termLookup.getActiveSubElement();

        // Deactivation of the old document runs before the switch, and the find/replace element is
        // updated last, for the new document.
        deactivatePreviousDocument(param);
        updateEditorsForNextDocument(xliffHolder, previousTmLookup, previousTermLookup, param);
        prepareFRElement(xliffHolder);

        return new ModelAndView(new HashMap<String, Object>(0), "simpleWuiView"); //$NON-NLS-1$
    }

    @Override
    protected void extendedPostHandle(final AbstractXliffControllerParameters parameter,
            final XliffDocumentHolderExtended xliffHolder, final ExecutionFlow executionFlow, final SequencerData sequencerData) {

        // Collects the holder for every document id in the registry, not only the active one;
        // toList yields an unmodifiable list.
        final List<XliffDocumentHolderExtended> xliffDocumentHolders = getXliffRegistry().getDocIds().stream()
                .map(docId -> getXliffRegistry().getDocument(docId)).toList();

        sequencerData.setEventParam(new FRPartialEventParam(xliffDocumentHolders));
    }

    /**
     * Clears the field only when the given service equals the current one, so removing a replaced
     * service leaves the newer one in place.
     */
    protected void removeSegmentPreparatorService(final SegmentPreparatorService service) {
        if (service.equals(getSegmentPreparatorService())) {
            setSegmentPreparatorService(null);
        }
    }
}
