/*
 * Closes XLIFF documents that are open in the editor, either the ones named in the action
 * parameter or every registered document, and updates the web UI to match. checkParameter
 * validates the request, then longProcess either asks the user to confirm through a pending
 * warning dialog or hands the files to the injected XliffFileCloser. Files the closer reports as
 * dirty stay registered and lead to a save-on-close dialog. The user's button choice comes back
 * through one of the two preprocessors, which edit the same FileCloseActionParameter that was
 * stored with the pending item. The closer and the statistics service are bound and unbound
 * through add/remove methods and read through synchronized accessors.
 */
package org.brarimex.editor.xliff.actions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.preferences.services.items.EditorLayoutConfigurationItem;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsService;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.EditorTabBar;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.FindReplaceElement;
import org.brarimex.editor.wui.elements.NotesTable;
import org.brarimex.editor.wui.elements.OPPElement;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.ProjectViewStatusBar;
import org.brarimex.editor.wui.elements.SegmentTranslationHistoryTable;
import org.brarimex.editor.wui.elements.SingleNotesTable;
import org.brarimex.editor.wui.elements.SingleSegmentTranslationHistory;
import org.brarimex.editor.wui.elements.StaticContextElement;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.elements.XliffFileHeader;
import org.brarimex.editor.wui.elements.perspective.EditorPerspective;
import org.brarimex.editor.wui.elements.perspective.HomePerspective;
import org.brarimex.editor.wui.elements.perspective.ProjectPerspective;
import org.brarimex.editor.wui.elements.perspective.WuiPerspective;
import org.brarimex.editor.wui.elements.perspective.WuiPerspectiveCollector;
import org.brarimex.editor.wui.services.WuiException;
import org.brarimex.editor.xliff.actions.FileCloseActionParameter.Descriptor;
import org.brarimex.editor.xliff.commons.actions.AbstractXliffAction;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.editor.xliff.services.ClosingFileDescriptor;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.XliffFileCloser;
import org.brarimex.editor.xliff.services.XliffFileCloserConfiguration;
import org.brarimex.editor.xliff.services.XliffFileCloserResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileCloseAction extends AbstractXliffAction {

    /**
     * Handles the reply to the single-file save dialog, whose buttons are Yes, No and Cancel in
     * that order, so key 0 saves, key 1 discards and key 2 cancels; any other key throws. Only the
     * first descriptor is touched, because openSaveOnCloseSingleFileDialog replaces the list with
     * exactly one descriptor before registering this preprocessor.
     */
    private static final class SaveOnCloseSingleFilePreprocessor implements ParameterPreprocessor {

        @Override
        public ParameterPreprocessorResponse processParameter(final Object parameter,
                final DialogResponse dialogResponse) throws PendingException {
            final FileCloseActionParameter param = (FileCloseActionParameter) parameter;
            final ParameterPreprocessorResponse parameterPreprocessorResponse = new ParameterPreprocessorResponse();
            // The message dialog is closed whichever button was pressed, including Cancel.
            parameterPreprocessorResponse.setCloseMessageDialog(true);

            switch (dialogResponse.getPressedKey()) {
            case 0:
                param.getDescriptorList()[0].setSave(true);
                // Forcing the close makes the next longProcess pass start the progress monitor and
                // close the file regardless of its dirty state.
                param.setForceClose(true);
                break;
            case 1:
                param.getDescriptorList()[0].setSave(false);
                param.setForceClose(true);
                break;
            case 2:
                parameterPreprocessorResponse.setSkipFuther(true);
                break;
            default:
                throw new PendingException(String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey()));
            }

            return parameterPreprocessorResponse;
        }
    }

    /**
     * Handles the reply to the warning that lists the files about to close, whose buttons are OK
     * then Cancel: key 0 forces the close, key 1 stops further processing, any other key throws.
     */
    protected static final class CloseFilesWarningPreprocessor implements ParameterPreprocessor {

        @Override
        public ParameterPreprocessorResponse processParameter(final Object parameter,
                final DialogResponse dialogResponse) throws PendingException {
            final ParameterPreprocessorResponse parameterPreprocessorResponse = new ParameterPreprocessorResponse();
            parameterPreprocessorResponse.setCloseMessageDialog(true);
            final FileCloseActionParameter param = (FileCloseActionParameter) parameter;
            switch (dialogResponse.getPressedKey()) {
            case 0:
                param.setForceClose(true);
                break;
            case 1:
                parameterPreprocessorResponse.setSkipFuther(true);
                break;
            default:
                throw new PendingException(String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey()));
            }

            return parameterPreprocessorResponse;
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(FileCloseAction.class);

    /**
     * Keys of the per-file maps sent to the save-on-close dialogs; fileName is also read back to
     * fill the single-file message.
     */
    private static final String FILE_NAME = "fileName"; //$NON-NLS-1$
    private static final String RESOURCE = "resource"; //$NON-NLS-1$
    private static final String FILES_NOT_CLOSED = "filesNotClosed"; //$NON-NLS-1$

    /**
     * Format string with one placeholder that receives the file name in
     * openSaveOnCloseSingleFileDialog.
     */
    private static final String SAVE_FILE_MESSAGE_VIEWABLE = Messages.getString("FileCloseAction.0"); //$NON-NLS-1$

    /**
     * Both texts frame the list of file paths in the confirmation warning, joined with HTML line
     * breaks.
     */
    protected static final String OPENED_FILES_MSG_PART_VIEWABLE = Messages.getString("FileCloseAction.1"); //$NON-NLS-1$
    protected static final String WISH_TO_PROCEED_QUESTION_VIEWABLE = Messages.getString("FileCloseAction.2"); //$NON-NLS-1$

    /**
     * Set and cleared only through the synchronized setter, so a bind and an unbind on different
     * threads see a consistent value.
     */
    private XliffFileCloser _closer;

    private TranslationStatisticsService _translationStatisticsService;

    @Override
    public Class<?> getParameterClass() {
        return FileCloseActionParameter.class;
    }

    /**
     * The command id must be closeFile; the saved id is later used to key the pending items for
     * the dialogs.
     */
    protected void activate(final Map<String, Object> map) {

        validateCommandId("closeFile", map); //$NON-NLS-1$

        saveCommandId(map);
    }

    protected void addTranslationStatisticsService(final TranslationStatisticsService translationStatisticsService) {
        setTranslationStatisticsService(translationStatisticsService);
    }

    protected void addXliffFileCloser(final XliffFileCloser service) {
        setCloser(service);
    }

    /**
     * Rejects any parameter of the wrong type. When closeAll is set the descriptor list is not
     * checked, because longProcess rebuilds it from the registry; otherwise an absent or empty
     * list fails, and so does any docId not found in the registry.
     */
    protected void checkParameter(final Object parameter) throws ActionServiceException {
        if (!(parameter instanceof FileCloseActionParameter)) {
            throw new ActionServiceException("Expecting FileCloseActionParameter", false); //$NON-NLS-1$
        }

        final FileCloseActionParameter param = (FileCloseActionParameter) parameter;
        if (!param.isCloseAll()) {
            if (param.getDescriptorList() == null || param.getDescriptorList().length < 1) {
                throw new ActionServiceException("descriptor list not specified", false); //$NON-NLS-1$
            }

            for (final Descriptor desc : param.getDescriptorList()) {
                final String docId = desc.getDocId();
                final XliffDocumentHolder doc = getXliffRegistry().getDocument(docId);
                if (doc == null) {
                    throw new ActionServiceException(String.format("Bad docId %s", docId), false); //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * Runs once for the first request and again after each dialog reply, with the parameter
     * carrying whatever the previous pass and the preprocessor left in it.
     */
    protected void longProcess(final ProgressActionData data) throws ActionServiceException {

        final FileCloseActionParameter param = (FileCloseActionParameter) data.getActionParam();
        // Close-all replaces the list with one descriptor per registered docId, each with the
        // descriptor's default save flag.
        if (param.isCloseAll()) {
            final Descriptor[] openedDescriptors = provideOpenedDescriptors();
            param.setDescriptorList(openedDescriptors);
        }

        final Descriptor[] descriptors = param.getDescriptorList();
        final boolean forceClose = param.isForceClose();

        // Only an explicit FALSE for saveOnClose on an unforced pass shows the confirmation; a
        // null value goes straight to closing. With an empty list nothing is shown and nothing is
        // closed.
        if (!forceClose && Boolean.FALSE.equals(param.getSaveOnClose())) {
            if (descriptors.length != 0) {
                openCloseFilesWarningDialog(data, param, descriptors);
            }
        } else {

            ProcessMonitor monitor = null;
            // The start notification and progress monitor exist only on a forced pass; otherwise
            // the closer receives a null monitor.
            if (forceClose) {
                notifyStart(data);
                monitor = this.createDefaultProcessMonitor(data);
            }

            final XliffFileCloserResult closingResult = closeFiles(descriptors, forceClose, monitor);
            final List<XliffDocumentHolder> closedFiles = closingResult.getClosedFiles();
            final List<XliffDocumentHolder> dirtyFiles = closingResult.getDirtyFiles();

            // This looks up every closed file in the registry, so it has to run before the loop
            // below unregisters them.
            saveLastEditedSegmentInfo(closedFiles);

            // The notes and history panes are reset only when exactly one file closed and none
            // stayed dirty; closing two files, for example, leaves them as they are.
            if (dirtyFiles.isEmpty() && closedFiles.size() == 1) {
                clearElements();
            }

            for (final XliffDocumentHolder closedFile : closedFiles) {
                final String docId = closedFile.getDocId();
                getXliffRegistry().unregisterDocument(docId);
            }

            // The stored list shrinks to descriptors whose docIds are still registered, so a later
            // pass started from a dialog deals only with the files left open.
            final Descriptor[] openedDocDescriptor = extractOpenedDescriptors(descriptors);
            param.setDescriptorList(openedDocDescriptor);
            // Counts every document left in the registry, not only those named in this request.
            final boolean leftOpenedFiles = !getXliffRegistry().getDocIds().isEmpty();

            wuiProcessing(closedFiles, dirtyFiles, leftOpenedFiles);
            // A forced pass closes the multi-file save dialog if it is still showing; an unforced
            // pass with dirty files opens a save dialog instead.
            if (param.isForceClose()) {
                closeSaveOnCloseFilesWarningDialog();
            } else if (!dirtyFiles.isEmpty()) {
                openSaveOnCloseFilesWarningDialog(data, param, dirtyFiles);
            }
        }

    }

    /**
     * Clears the reference only when the unbound service equals the current one, so unbinding a
     * stale instance leaves the active service in place.
     */
    protected void removeTranslationStatisticsService(final TranslationStatisticsService translationStatisticsService) {
        if (translationStatisticsService.equals(getTranslationStatisticsService())) {
            setTranslationStatisticsService(null);
        }
    }

    protected void removeXliffFileCloser(final XliffFileCloser service) {
        if (service.equals(getCloser())) {
            setCloser(null);
        }
    }

    /**
     * Resets the active notes table to zero notes and clears the segment shown in the history
     * table, creating a UI state for each table only when it has an active sub-element.
     */
    private void clearElements() {
        final NotesTable notesTable = getWuiElementHolder().getElement(NotesTable.class);
        final SingleNotesTable singleNotesTable = notesTable.getActiveSubElement();
        if (singleNotesTable != null) {
            singleNotesTable.setNoteCount(0);
            singleNotesTable.setRefreshNeeded();
            createState(notesTable);
        }

        final SegmentTranslationHistoryTable segmentHistoryTable = getWuiElementHolder().getElement(
                SegmentTranslationHistoryTable.class);
        final SingleSegmentTranslationHistory singleSegmentHistory = segmentHistoryTable.getActiveSubElement();
        if (singleSegmentHistory != null) {
            singleSegmentHistory.setXliffSegment(null, null);
            createState(segmentHistoryTable);
        }
    }

    /**
     * Pairs each descriptor's document holder with its save flag and passes them, with the monitor
     * and the force flag, to the closer in one call. Only files the closer reports as closed are
     * then marked as not open in their project configuration.
     */
    private XliffFileCloserResult closeFiles(final Descriptor[] desc, final boolean forceClose,
            final ProcessMonitor monitor) {

        final List<ClosingFileDescriptor> closingFileDescriptorList = new ArrayList<>(desc.length);

        for (Descriptor d : desc) {
            final String docId = d.getDocId();
            final XliffDocumentHolderExtended documentHolder = getXliffRegistry().getDocument(docId);

            closingFileDescriptorList.add(new ClosingFileDescriptor(documentHolder, d.isSave()));
        }

        XliffFileCloserConfiguration closerConfiguration = new XliffFileCloserConfiguration();
        closerConfiguration.setClosingFileList(closingFileDescriptorList);
        closerConfiguration.setMonitor(monitor);
        closerConfiguration.setForceClose(forceClose);

        XliffFileCloserResult closingResult = getCloser().close(closerConfiguration);

        markXliffAsClosed(closingResult.getClosedFiles());

        return closingResult;
    }

    /**
     * Marks the find/replace element closed, then closes its dialog only if the dialog with the
     * find/replace id is currently open.
     */
    private void closeFindReplaceDialog() {
        final FindReplaceElement findReplaceElement = getWuiElementHolder().getElement(FindReplaceElement.class);
        findReplaceElement.setDialogIsClosed();
        createState(findReplaceElement);

        // FR dialog needs to be closed if opened
        final WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        final InitDialogData initDialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.FIND_REPLACE);
        final String frDialogId = initDialogData.getDialogId();
        if (dialog.isDialogOpened(frDialogId)) {
            atomicCloseDialog(dialog, frDialogId);
        }
    }

    /**
     * Closes the multi-file save-on-close dialog and records the dialog state only when that
     * dialog is open, so a forced pass with no dialog showing changes nothing here.
     */
    private void closeSaveOnCloseFilesWarningDialog() {
        final WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        InitDialogData closeFilesInitDialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.CLOSE_FILE);
        if (dialog.isDialogOpened(closeFilesInitDialogData.getDialogId())) {
            dialog.closeDialog(closeFilesInitDialogData.getDialogId());
            createState(dialog);
        }
    }

    /**
     * Stays on the home perspective when it is active and otherwise moves to the project
     * perspective; the editor perspective is never chosen.
     */
    private WuiPerspective determineNextActivePerspective() {
        final WuiPerspectiveCollector wuiPerspectiveCollector = getWuiElementHolder().getElement(
                WuiPerspectiveCollector.class);
        final HomePerspective homePerspective = wuiPerspectiveCollector.getPerspective(HomePerspective.class);
        return homePerspective.equals(wuiPerspectiveCollector.getActivePerspective()) ? homePerspective
                : wuiPerspectiveCollector.getPerspective(ProjectPerspective.class);
    }

    /**
     * Keeps, in their original order, the descriptors whose docIds still resolve in the registry.
     */
    private Descriptor[] extractOpenedDescriptors(final Descriptor[] allDocDescriptors) {

        final List<Descriptor> openedDocDescriptors = new ArrayList<>();

        Arrays.asList(allDocDescriptors)
            .stream()
            .filter(descriptor -> getXliffRegistry().getDocument(descriptor.getDocId()) != null)
            .forEach(openedDocDescriptors::add);

        return openedDocDescriptors.toArray(new Descriptor[openedDocDescriptors.size()]);
    }

    private synchronized XliffFileCloser getCloser() {
        return _closer;
    }

    private synchronized TranslationStatisticsService getTranslationStatisticsService() {
        return _translationStatisticsService;
    }

    /**
     * A holder may carry several XLIFF ids; each matching descriptor in its project's XLIFF
     * configuration is flagged closed, and an id with no descriptor is only logged as a warning.
     */
    private void markXliffAsClosed(final List<XliffDocumentHolder> list) {
        for (final XliffDocumentHolder holder : list) {
            final BlProject blProject = holder.getBlProject();
            final XliffFilesProjectConfigurationItem xliffFilesProjectConfigurationItem = blProject.getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);
            for (final String id : holder.getXliffIds()) {
                final XliffDocumentDescriptor documentDescriptor = xliffFilesProjectConfigurationItem.getXliffDescriptorById(id);
                if (documentDescriptor != null) {
                    documentDescriptor.setOpen(false);
                } else {
                    if (LOG.isWarnEnabled()) {
                        LOG.warn(String.format("Document descriptor for xliffId %s not found", id));
                    }
                }
            }
        }
    }

    /**
     * Registers the parameter as a pending item answered by CloseFilesWarningPreprocessor, then
     * shows a warning listing each file's absolute path. The OK and Cancel buttons are given in
     * the order the preprocessor expects for keys 0 and 1.
     */
    private void openCloseFilesWarningDialog(final ProgressActionData data, final FileCloseActionParameter param,
            final Descriptor[] descriptors) {

        final PendingItemHolder pendingItemHolder = new PendingItemHolder(getCommandId(), param,
                new CloseFilesWarningPreprocessor());
        final String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);

        final String reportMessage = OPENED_FILES_MSG_PART_VIEWABLE + "<br/>"
                + StringUtils.join(provideXliffPaths(descriptors), "<br/>") + "<br/>" + WISH_TO_PROCEED_QUESTION_VIEWABLE;

        displayMessage(data, new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION,
                WuiMessageDialogParam.DialogType.WARNING, WuiMessageDialogParam.WARNING_TITLE_VIEWABLE, reportMessage,
                new String[] { WuiMessageDialogParam.OK_BUTTON_VIEWABLE, WuiMessageDialogParam.CANCEL_BUTTON_VIEWABLE }));

    }

    /**
     * Opens the shared close-file dialog, sends it the dirty-file maps and the request's
     * additional server data, and marks the execution flow as pending so it waits for the user.
     */
    private void openSaveOnCloseFilesDialog(final ProgressActionData data, final FileCloseActionParameter parameter,
            final List<Map<String, Object>> dirtyList) {
        final WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        final InitDialogData closeFilesInitDialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.CLOSE_FILE);
        atomicOpenDialog(dialog, closeFilesInitDialogData);

        final Map<String, Object> dialogMap = new HashMap<>();
        dialogMap.put(FILES_NOT_CLOSED, dirtyList);
        dialogMap.put("additionalServerData", parameter.getAdditionalServerData()); //$NON-NLS-1$

        atomicUpdateDialog(dialog, dialogMap, closeFilesInitDialogData);
        data.getExecutionFlow().setPending(true);
    }

    /**
     * More than one dirty file uses the list dialog; one dirty file uses the yes/no/cancel
     * message. This is only reached with a non-empty list.
     */
    private void openSaveOnCloseFilesWarningDialog(final ProgressActionData data, final FileCloseActionParameter parameter,
            final List<XliffDocumentHolder> dirtyFiles) {
        final List<Map<String, Object>> dirtyList = prepareDirtyFilesList(dirtyFiles);
        if (dirtyFiles.size() > 1) {
            openSaveOnCloseFilesDialog(data, parameter, dirtyList);
        } else {
            openSaveOnCloseSingleFileDialog(parameter, data, dirtyFiles, dirtyList);
        }
    }

    /**
     * Rewrites the parameter to a single descriptor for the dirty file with save off and close-all
     * off, so the reply does not collect every open document again and the preprocessor finds the
     * file at index 0.
     */
    private void openSaveOnCloseSingleFileDialog(final FileCloseActionParameter param, final ProgressActionData data,
            final List<XliffDocumentHolder> dirtyFiles, final List<Map<String, Object>> dirtyList) {

        final Descriptor[] descriptors = new Descriptor[1];
        descriptors[0] = new Descriptor();
        descriptors[0].setDocId(dirtyFiles.get(0).getDocId());
        descriptors[0].setSave(false);
        param.setDescriptorList(descriptors);
        param.setCloseAll(false);

        final PendingItemHolder pendingItemHolder = new PendingItemHolder(getCommandId(), param,
                new SaveOnCloseSingleFilePreprocessor());
        final String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);

        // The single map for the one dirty file supplies the name shown in the message.
        final String reportMessage = String.format(SAVE_FILE_MESSAGE_VIEWABLE, dirtyList.get(0).get(FILE_NAME));

        displayMessage(data,
                new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION, WuiMessageDialogParam.DialogType.WARNING,
                        WuiMessageDialogParam.WARNING_TITLE_VIEWABLE, reportMessage,
                        new String[] { WuiMessageDialogParam.YES_BUTTON_VIEWABLE,
                                WuiMessageDialogParam.NO_BUTTON_VIEWABLE, WuiMessageDialogParam.CANCEL_BUTTON_VIEWABLE }));

    }

    /**
     * Builds one map per dirty file with docId, fileName and resource. A holder with several XLIFF
     * ids uses its file name with extension for both name and resource. A holder with one id uses
     * that XLIFF's name and absolute path, falling back to the document's absolute path when the
     * descriptor gives none.
     */
    private List<Map<String, Object>> prepareDirtyFilesList(final List<XliffDocumentHolder> dirtyFiles) {
        final List<Map<String, Object>> dirtyList = new ArrayList<>(dirtyFiles.size());

        for (XliffDocumentHolder documentHolder : dirtyFiles) {
            final List<String> xliffIds = documentHolder.getXliffIds();
            if (xliffIds.size() > 1) {
                final Map<String, Object> dMap = new HashMap<>(3);
                dMap.put("docId", documentHolder.getDocId()); //$NON-NLS-1$
                dMap.put(FILE_NAME, documentHolder.getFilenameWithExtension());
                dMap.put(RESOURCE, documentHolder.getFilenameWithExtension());
                dirtyList.add(dMap);
            } else {
                final BlProject blProject = documentHolder.getBlProject();
                final XliffFilesProjectConfigurationItem xliffItem = blProject.getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);
                final XliffDocumentDescriptor desc = xliffItem.getXliffDescriptorById(xliffIds.get(0));

                String xliffFilePath = desc.getAbsoluteXliffPath(blProject);
                if (xliffFilePath == null) {
                    xliffFilePath = documentHolder.getDocument().getAbsoluteFilePath();
                }
                final Map<String, Object> dMap = new HashMap<>(3);
                dMap.put("docId", documentHolder.getDocId()); //$NON-NLS-1$
                dMap.put(FILE_NAME, desc.getXliffName());
                dMap.put(RESOURCE, xliffFilePath);
                dirtyList.add(dMap);
            }
        }
        return dirtyList;
    }

    /**
     * Flags all five project grid sections for refresh and ties the grid state to the perspective
     * switch id, so it is applied with that switch.
     */
    private void prepareProjectGridRefreshData(final long perspectiveSwitchStateId) {
        final ProjectGrid projectGrid = getWuiElementHolder().getElement(ProjectGrid.class);
        projectGrid.setProjectFilesRefreshNeeded(true);
        projectGrid.setProjectTmRefreshNeeded(true);
        projectGrid.setProjectGlossaryRefreshNeeded(true);
        projectGrid.setReportsRefreshNeeded(true);
        projectGrid.setReferencesFilesRefreshNeeded(true);
        createState(projectGrid, false, perspectiveSwitchStateId);
    }

    /**
     * Recomputes word counts for the currently opened project so the status bar matches the
     * project after the files are closed.
     */
    private void prepareProjectStatusBarData() {
        final MlProject mlProject = getProjectManager().getOpenedMlProject();
        final ProjectViewStatusBar projectViewStatusBar = getWuiElementHolder().getElement(ProjectViewStatusBar.class);

        final TranslationStatistics countTranslationStatistics = getTranslationStatisticsService().calculateTranslationStatistcs(mlProject);
        projectViewStatusBar.setTotalWordsCount(countTranslationStatistics.getTotalWordsCount());
        projectViewStatusBar.setTranslatedWordsCount(countTranslationStatistics.getTranslatedWordsCount());
        projectViewStatusBar.setReviewedWordsCount(countTranslationStatistics.getReviewedWordsCount());
        projectViewStatusBar.setSignedOffWordsCount(countTranslationStatistics.getSignedOffWordsCount());

        createState(projectViewStatusBar);
    }

    /**
     * Builds one descriptor per registered docId with only the id set; the save flag keeps the
     * descriptor's default.
     */
    private Descriptor[] provideOpenedDescriptors() {
        final List<String> openedDocIds = getXliffRegistry().getDocIds();
        final List<Descriptor> openedDocDescriptors = new ArrayList<>();
        openedDocIds.stream()
                    .forEach(docId -> {
                        final Descriptor descriptor = new Descriptor();
                        descriptor.setDocId(docId);
                        openedDocDescriptors.add(descriptor);
                    });

        return openedDocDescriptors.toArray(new Descriptor[openedDocIds.size()]);
    }

    /**
     * Resolves each docId in the registry, so every descriptor must still be registered when this
     * runs.
     */
    private Collection<String> provideXliffPaths(final Descriptor[] descriptors) {
        final List<String> xliffPaths = new ArrayList<>();
        for (final Descriptor descriptor : descriptors) {
            final String docId = descriptor.getDocId();

            final XliffDocumentHolderExtended documentHolder = getXliffRegistry().getDocument(docId);

            String filePath = documentHolder.getDocument().getAbsoluteFilePath();
            xliffPaths.add(filePath);
        }

        return xliffPaths;
    }

    /**
     * Records the last edited segment of each closed document in the editor layout item, keyed by
     * the document's absolute path.
     */
    private void saveLastEditedSegmentInfo(final List<XliffDocumentHolder> closedFiles) {
        final UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager().getCurrentApplicationConfigurationItemHolder();
        final EditorLayoutConfigurationItem editorLayoutConfigurationItem = currentApplicationItemHolder.getProjectConfigurationItem(EditorLayoutConfigurationItem.class);

        for (XliffDocumentHolder closedFile : closedFiles) {
            final String docId = closedFile.getDocId();
            final XliffDocumentHolderExtended documentHolder = getXliffRegistry().getDocument(docId);
            final Bilingment document = documentHolder.getDocument();

            if (!document.containsSubdocuments()) {
                // skip documents that contain subdocuments
                editorLayoutConfigurationItem.addLastEditedSegment(documentHolder.getDocument()
                                                                                 .getAbsoluteFilePath(),
                        documentHolder.getLastEditedSegment());
            }
        }

        // The layout item is written back only when something closed and the item reports a
        // change, avoiding needless configuration updates.
        if (!closedFiles.isEmpty() && editorLayoutConfigurationItem.isModified()) {
            currentApplicationItemHolder.updateProjectConfigurationItem(editorLayoutConfigurationItem);
        }
    }

    private synchronized void setCloser(final XliffFileCloser closer) {
        _closer = closer;
    }

    private synchronized void setTranslationStatisticsService(
            final TranslationStatisticsService translationStatisticsService) {
        _translationStatisticsService = translationStatisticsService;
    }

    /**
     * Activates the next perspective, makes the editor perspective unavailable for switching and
     * reserves a state id for the switch. When the target is the project view, the grid and status
     * bar are refreshed under that id. The perspective state is linked to the tab-closing state,
     * which is -1 when no tabs were closed.
     */
    private void switchToNextPerspective(final long closingTabsStateId) {
        final WuiPerspectiveCollector perspectiveCollector = getWuiElementHolder().getElement(
                WuiPerspectiveCollector.class);
        final WuiPerspective nextActivePerspective = determineNextActivePerspective();
        perspectiveCollector.setActivePerspective(determineNextActivePerspective());

        final EditorPerspective editorPerspective = perspectiveCollector.getPerspective(EditorPerspective.class);
        perspectiveCollector.setPerspectiveAvailabilityForSwitch(editorPerspective, false);
        final long perspectiveSwitchStateId = reserveId();
        if ("projectview".equals(nextActivePerspective.getPerspectiveName())) { //$NON-NLS-1$
            prepareProjectGridRefreshData(perspectiveSwitchStateId);
            prepareProjectStatusBarData();
        }
        createState(perspectiveCollector, perspectiveSwitchStateId, true, closingTabsStateId);
    }

    /**
     * For each closed file, removes its header and its editor sub-elements and clears the OPP and
     * static context elements when they point at that docId. It then creates the header state and
     * reserves an id that orders the tab-bar and perspective states after it.
     */
    private void wuiProcessing(final List<XliffDocumentHolder> closedFiles,
            final List<XliffDocumentHolder> dirtyFiles, final boolean leftOpenedFiles) throws WuiException {
        // Stays -1 when no file closed, meaning no tab-closing state was reserved.
        long closingTabsStateId = -1;

        if (!closedFiles.isEmpty()) {
            final XliffFileHeader xliffFileHeader = getWuiElementHolder().getElement(XliffFileHeader.class);
            for (final XliffDocumentHolder closedFile : closedFiles) {
                final String docId = closedFile.getDocId();
                xliffFileHeader.removeFileHeader(docId);

                // OPP
                final OPPElement oppElement = getWuiElementHolder().getElement(OPPElement.class);
                if (docId.equals(oppElement.getDocId())) {
                    oppElement.setDocId(null);
                }

                // Static context
                final StaticContextElement staticContextElement = getWuiElementHolder().getElement(StaticContextElement.class);
                if (docId.equals(staticContextElement.getDocId())) {
                    staticContextElement.setDocId(null);
                }

                getWuiElementHolder().removeSubElement(docId, closedFile.getWuiElementGroup()
                                                                        .getEditorMultiElements());
            }

            createState(xliffFileHeader);
            closingTabsStateId = reserveId();
        }

        if (dirtyFiles.isEmpty() && !leftOpenedFiles) {
            // no files left open: close find/replace and leave the editor perspective
            closeFindReplaceDialog();
            switchToNextPerspective(closingTabsStateId);
        }
        // The tab bar receives every closed docId in one state under the reserved id, so the
        // client drops all those tabs together.
        if (!closedFiles.isEmpty()) {
            // tab bar
            final EditorTabBar editorTabBar = getWuiElementHolder().getElement(EditorTabBar.class);
            final List<String> closedDocIds = closedFiles.stream()
                                                         .map(XliffDocumentHolder::getDocId)
                                                         .toList();
            editorTabBar.setClosedFilesDocId(closedDocIds);
            createState(editorTabBar, closingTabsStateId, true, -1);
        }
    }

}
