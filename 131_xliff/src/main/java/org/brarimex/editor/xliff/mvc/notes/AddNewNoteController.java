/*
 * Handles a request that attaches a new note to an XLIFF segment and then refreshes the affected
 * web UI elements. checkParam validates the request parameters and cleans the note text.
 * extendedHandle finds the segment from the index ordinal and adds the note, also storing its type
 * as the user's preferred note type. It then writes the segment back through the segment updater
 * service, rebuilds the notes index held by the document holder, updates the editor, notes table,
 * file header and toolbar, and closes the dialog. The preparator and transformer services are
 * attached and detached through add/remove methods, and their fields are read and written under
 * the instance lock.
 */
package org.brarimex.editor.xliff.mvc.notes;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.utils.ReplaceForbiddenCharsUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.index.services.NotesElementSearchResult;
import org.brarimex.editor.preferences.services.items.UserSelectionsConfigurationItem;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.tm.services.project.config.MtConfigurationItem;
import org.brarimex.editor.transform.services.SegmentTransformerService;
import org.brarimex.editor.transform.services.TransformSegmentOptions;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.ActionButtonEditorEnum;
import org.brarimex.editor.wui.elements.ActionButtonStates;
import org.brarimex.editor.wui.elements.EditorToolbar;
import org.brarimex.editor.wui.elements.NotesTable;
import org.brarimex.editor.wui.elements.SingleEditorToolbar;
import org.brarimex.editor.wui.elements.SingleNotesTable;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.wui.elements.XliffFileHeader;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffController;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.filter.NoteElementsFilter;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.DocumentUpdateParameter;
import org.brarimex.editor.xliff.services.UpdateResult;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorService;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.editor.xliff.standalone.XliffSegmentWrapper;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSegmentNoteType;

public class AddNewNoteController extends AbstractXliffController {

    /**
     * Maps the request's note-type string to XliffSegmentNoteType by exact, case-sensitive match.
     * For example "REVIEW" gives REVIEW, but "review" or "Review" falls to the default branch.
     * Both null and unknown values raise IllegalArgumentException, which the callers wrap in
     * ControllerServiceException.
     */
    protected static class NoteTypeParser {

        protected static final String IMPORTANT_NOTE     = "IMPORTANT";
        protected static final String NULL_STRING_VALUE  = "stringValue for NotesType option is null.";
        protected static final String QUESTION_NOTE      = "QUESTION";
        protected static final String REVIEW_NOTE        = "REVIEW";
        protected static final String TRANSLATION_NOTE   = "TRANSLATION";
        protected static final String UNPARSABLE_STRING  = "stringValue for NotesType %s option isn't available.";

        public XliffSegmentNoteType parse(String typeValue) {
            if (typeValue == null) {
                throw new IllegalArgumentException(NULL_STRING_VALUE);
            }
            XliffSegmentNoteType type;
            switch (typeValue) {
                case REVIEW_NOTE:
                    type = XliffSegmentNoteType.REVIEW;
                    break;
                case TRANSLATION_NOTE:
                    type = XliffSegmentNoteType.TRANSLATION;
                    break;
                case IMPORTANT_NOTE:
                    type = XliffSegmentNoteType.IMPORTANT;
                    break;
                case QUESTION_NOTE:
                    type = XliffSegmentNoteType.QUESTION;
                    break;
                default:
                    throw new IllegalArgumentException(String.format(UNPARSABLE_STRING, typeValue));
            }
            return type;
        }
    }

    /**
     * The _VIEWABLE texts are looked up through Messages once, when the class is initialised.
     * checkParam throws them with the extra true flag, while the plain string constants are thrown
     * without it.
     */
    protected static final String EMPTY_CREATOR_VIEWABLE  = Messages.getString("AddNewNoteController.0"); //$NON-NLS-1$
    private static final String EMPTY_DIALOG_ID           = "dialogId is empty";
    protected static final String EMPTY_INDEX_ORDINAL     = "Empty indexOrdinal";
    private static final String NOTE_NOT_SPECIFIED        = "Note type must be specified"; 
    protected static final String NOTE_TYPE_EMPTY_VIEWABLE = Messages.getString("AddNewNoteController.1"); //$NON-NLS-1$
    protected static final String NULL_NOTE_CONTENT       = "Note content is null";
    protected static final String UNABLE_TO_PARSE         = "Unable to parse"; 
    protected static final String UNKNOWN_NOTE_TYPE       = "Unknown noteType value.";

    /**
     * Set and cleared only through the synchronized setter and read through the synchronized
     * getter, so a service attached on one thread is visible to request threads.
     */
    private SegmentPreparatorService _segmentPreparatorService;

    private SegmentTransformerService _segmentTransformerService;

    @Override
    public Class<?> getParameterClass() {
        return AddNewNoteControllerParameters.class;
    }

    /**
     * The type is parsed again here so that addNoteToSegment has an enum value to pass, and a
     * parse failure becomes a ControllerServiceException. The preferred note type is saved before
     * addSegmentNote runs, so it stays saved even if adding the note then fails. Any
     * RuntimeException from addSegmentNote is rethrown as a ControllerServiceException.
     */
    private void addNoteToSegment(XliffSegment segment, AddNewNoteControllerParameters param) {
        String noteTypeString = param.getNoteType();
        XliffSegmentNoteType noteType;
        try {
            noteType = new NoteTypeParser().parse(noteTypeString);
        } catch (IllegalArgumentException e) {
            throw new ControllerServiceException(UNKNOWN_NOTE_TYPE, e);
        }
        if (noteType == null) {
            throw new ControllerServiceException(NOTE_NOT_SPECIFIED);
        }
        updateUserSelectionItem(noteType);
        try {
            segment.addSegmentNote(param.getCreator(), calculateTimeStamp(), noteType, param.getContent());
        } catch (RuntimeException e) {
            throw new ControllerServiceException("Bad parameters for addSegmentNote method", e);
        }
    }

    private Date calculateTimeStamp() {
        return new Date(System.currentTimeMillis());
    }

    /**
     * Closes only the dialog whose id came with the request, and only if it is open. A state is
     * created only when the dialog actually changed.
     */
    private void closeDialog(AddNewNoteControllerParameters param) {
        // close dialog:
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        // close only current opened dialog:
        String dialogId = param.getDialogId();
        if (dialog.isDialogOpened(dialogId)) {
            dialog.closeDialog(dialogId);
            createState(dialog);
        }
    }

    /**
     * Once a note has been added there is at least one note to export, so the EXPORT_NOTE button
     * of the active toolbar is enabled and a toolbar state is created.
     */
    private void enableExportNotesAction() {
        EditorToolbar editorToolbar = getWuiElementHolder().getElement(EditorToolbar.class);
        SingleEditorToolbar singleEditorToolbar = editorToolbar.getActiveSubElement();
        singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.EXPORT_NOTE,
                new ActionButtonStates.ButtonDescriptor[] { ActionButtonStates.ENABLED_TRUE });
        createState(editorToolbar);
    }

    private synchronized SegmentPreparatorService getSegmentPreparatorService() {
        return _segmentPreparatorService;
    }

    private synchronized SegmentTransformerService getSegmentTransformerService() {
        return _segmentTransformerService;
    }

    /**
     * Goes through the preparator service, so once removeSegmentPreparatorService has cleared the
     * field this call fails with a NullPointerException.
     */
    private SegmentUpdaterService getSegmentUpdaterService() {
        return getSegmentPreparatorService().getSegmentUpdaterService();
    }

    /**
     * The active segment is re-rendered only when notesStatusChanged is true. The file status is
     * refreshed only when the updater reported the segment as modified. The notes table, export
     * button and the editor, file header and notes table states are always refreshed.
     */
    private void prepareEditor(XliffDocumentHolder xliffHolder, boolean notesStatusChanged, boolean segmentModified,
            DocumentSegmentHolder segmentHolder) {
        if (notesStatusChanged) {
            SingleXliffEditor singleXliffEditor = getWuiElementHolder()
                    .getElement(XliffEditor.class).getActiveSubElement();
            // set active transformed segment:
            Map<String, Object> transformedSegmentData = provideTransformedSegment(segmentHolder, xliffHolder);
            singleXliffEditor.setActiveTransformedSegment(transformedSegmentData);
            singleXliffEditor.setSegmentStatusChanged();
        }
        if (segmentModified) {
            updateWuiFileStatus(xliffHolder);
        }
        prepareNotesTable(xliffHolder);
        enableExportNotesAction();
        // create states of WUI elements that were updated:
        createState(getWuiElementHolder().getElement(XliffEditor.class));
        createState(getWuiElementHolder().getElement(XliffFileHeader.class));
        createState(getWuiElementHolder().getElement(NotesTable.class));
    }

    private void prepareNotesTable(XliffDocumentHolder documentHolder) {
        SingleNotesTable singleNotesTable = getWuiElementHolder()
                .getElement(NotesTable.class).getActiveSubElement();
        // Reads the count from the notes index stored on the holder, so updateXliffHolder must run
        // first for the count to include the note just added.
        singleNotesTable.setNoteCount(documentHolder.getNotesIndexResult().count);
        singleNotesTable.setRefreshNeeded();
    }

    private Map<String, Object> provideTransformedSegment(DocumentSegmentHolder documentSegmentHolder,
            XliffDocumentHolder xliffHolder) {
        // Builds transform options from project configuration. Whether the MT score is removed
        // comes from MtConfigurationItem. Hiding the MT score and the notes table, and including
        // the segment id, come from MlSharedDataConfigurationItem. The next available tag id and
        // max length are always included. The result is the map the editor uses for the active
        // segment.
        MlProject mlProject = xliffHolder.getBlProject().getMlProject();
        boolean removeMtScore = shouldMtScoreBeRemoved(mlProject);
        MlSharedDataConfigurationItem mlSharedData = mlProject
                .getProjectConfigurationItem(MlSharedDataConfigurationItem.class);
        boolean hideMtScore = mlSharedData.isHideMtScore();
        boolean hideNotes = mlSharedData.isHideNotesTable();
        boolean includeXliffSegmentId = mlSharedData.isEnableQueryManagement();
        boolean includeNextAvailableTagId = true;
        boolean includeMaxLen = true;
        TransformSegmentOptions transformSegmentOptions = new TransformSegmentOptions(hideMtScore, removeMtScore,
                hideNotes, includeNextAvailableTagId, includeMaxLen, includeXliffSegmentId);
        return getSegmentTransformerService().transformSegment(documentSegmentHolder.getSegment(),
                documentSegmentHolder.getIndexOrdinal(), documentSegmentHolder.getDocumentOrdinal(),
                transformSegmentOptions);
    }

    private synchronized void setSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
        _segmentPreparatorService = segmentPreparatorService;
    }

    private synchronized void setSegmentTransformerService(SegmentTransformerService segmentTransformerService) {
        _segmentTransformerService = segmentTransformerService;
    }

    private boolean shouldMtScoreBeRemoved(MlProject mlProject) {
        MtConfigurationItem configItem = mlProject
                .getProjectConfigurationItem(MtConfigurationItem.class);
        return configItem.isRemoveMtScore();
    }

    /**
     * Saves the chosen note type as the preferred one in the current application configuration. It
     * must be written back with updateProjectConfigurationItem to take effect.
     */
    private void updateUserSelectionItem(XliffSegmentNoteType noteType) {
        UpdatableConfigurationItemHolder holder = getProjectManager().getCurrentApplicationConfigurationItemHolder();
        UserSelectionsConfigurationItem userSelectionItem = holder
                .getProjectConfigurationItem(UserSelectionsConfigurationItem.class);
        userSelectionItem.setPreferredNoteType(noteType);
        holder.updateProjectConfigurationItem(userSelectionItem);
    }

    /**
     * Re-runs the plain index query with a NoteElementsFilter over the holder's current index
     * results. The new result replaces the notes index result, which prepareNotesTable later
     * reads.
     */
    private void updateXliffHolder(XliffDocumentHolder xliffHolder) {
        NotesElementSearchResult notesIndexResult = xliffHolder.getPlainIndex()
                .getSegmentElements(new NoteElementsFilter(), xliffHolder.getIndexResults());
        xliffHolder.setNotesIndexResult(notesIndexResult);
    }

    protected void addSegmentPreparatorService(SegmentPreparatorService service) {
        setSegmentPreparatorService(service);
    }

    protected void addSegmentTransformerService(SegmentTransformerService segmentTransformerService) {
        setSegmentTransformerService(segmentTransformerService);
    }

    /**
     * Checks run in a fixed order and the first failure wins: index ordinal, creator, note type
     * present, note type parsable, content, dialog id. Empty content is allowed. The text returned
     * by removeNonValidXMLCharacters is written back into param, so later steps read the cleaned
     * text, while a null result is rejected.
     */
    @Override
    protected void checkParam(AbstractXliffControllerParameters parameters, Bilingment document)
            throws ControllerServiceException {
        AddNewNoteControllerParameters param = (AddNewNoteControllerParameters) parameters;
        if (param.getIndexOrdinal() == null) {
            throw new ControllerServiceException(EMPTY_INDEX_ORDINAL);
        }
        if (StringUtils.isEmpty(param.getCreator())) {
            throw new ControllerServiceException(EMPTY_CREATOR_VIEWABLE, true);
        }
        String noteType = param.getNoteType();
        if (StringUtils.isEmpty(noteType)) {
            throw new ControllerServiceException(NOTE_TYPE_EMPTY_VIEWABLE, true);
        }
        try {
            new NoteTypeParser().parse(noteType);
        } catch (IllegalArgumentException e) {
            throw new ControllerServiceException(UNABLE_TO_PARSE, e);
        }
        // parameter 'content' may be empty
        String validatedNoteContent = ReplaceForbiddenCharsUtils.removeNonValidXMLCharacters(param.getContent());
        if (validatedNoteContent == null) {
            throw new ControllerServiceException(NULL_NOTE_CONTENT);
        }
        param.setContent(validatedNoteContent);
        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ControllerServiceException(EMPTY_DIALOG_ID);
        }
    }

    /**
     * Resolves the segment, checks that a segment is active, adds the note, persists the segment
     * and then refreshes the index and the UI. The notes index must be rebuilt before
     * prepareEditor, because the notes table takes its count from it.
     */
    @Override
    protected ModelAndView extendedHandle(AbstractXliffControllerParameters parameters,
            XliffDocumentHolderExtended xliffHolder) throws ControllerServiceException {
        AddNewNoteControllerParameters param = (AddNewNoteControllerParameters) parameters;
        // 1. obtain segment (indexOrdinel->ordinal->document->segment
        Integer indexOrdinal = param.getIndexOrdinal();
        // The index ordinal from the request is translated to the segment's ordinal in the
        // document, and a null segment at that ordinal means the index ordinal did not point to a
        // segment.
        int documentOrdinal = getDocOrdinal(xliffHolder, indexOrdinal);
        XliffSegment segment = xliffHolder.getDocument().getSegment(documentOrdinal);
        if (segment == null) {
            // bad indexOrdinal
            throw new ControllerServiceException("Bad indexOrdinal");
        }
        // 2. check if there is active segment.
        if (xliffHolder.getActiveSegmentInfo().getActiveIndexOrdinal() == -1) {
            throw new ControllerServiceException("There is no active segment");
        }
        // 2. add note to the segment:
        addNoteToSegment(segment, param);
        // 3. update temp file,
        XliffSegmentWrapper xliffSegmentWrapper = new XliffSegmentWrapper(segment);
        // Refreshes the temporary "noteDates" attribute on the segment so it reflects the new
        // note's date.
        xliffSegmentWrapper.updateNoteDatesTempAttr("noteDates");
        // 3. update xliffHolder:
        String filename = xliffHolder.getFilename();
        DocumentSegmentHolder segmentHolder = new DocumentSegmentHolder(segment, documentOrdinal, indexOrdinal, filename);
        DocumentUpdateParameter updateParameter = new DocumentUpdateParameter(segmentHolder, xliffHolder);
        // The segment object has already been changed in memory, and adding a note must leave the
        // target's state as it is, so both flags are set before the updater runs.
        updateParameter.setPersistingContentPremodified(true);
        updateParameter.setSkipTargetStateUpdating(true);
        UpdateResult updateResult = getSegmentUpdaterService().updateDocumentSegment(updateParameter);
        // 5. update notes index result
        boolean updateNoteIndicator = segmentHolder.getSegment().getSegmentNoteCount() == 1;
        updateXliffHolder(xliffHolder);
        // 6. prepare & create wui element states:
        prepareEditor(xliffHolder, updateNoteIndicator, updateResult.isSegmentModified(), segmentHolder);
        // 7. close dialog
        closeDialog(param);
        // return ModelAndView with empty model:
        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
    }

    /**
     * Clears the field only when the service being removed is the one currently held, so removing
     * a different instance leaves the current one in place.
     */
    protected void removeSegmentPreparatorService(SegmentPreparatorService service) {
        if (service.equals(getSegmentPreparatorService())) {
            setSegmentPreparatorService(null);
        }
    }

    protected void removeSegmentTransformerService(SegmentTransformerService segmentTransformerService) {
        if (segmentTransformerService.equals(getSegmentTransformerService())) {
            setSegmentTransformerService(null);
        }
    }

}
