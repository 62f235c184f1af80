/*
 * Exports the notes of selected XLIFF files as reports, either as HTML or as Word, for the
 * currently opened multilingual project, and then shows the per-file results in a dialog.
 * checkParameter rejects malformed requests: missing dialog data, bad file grid items, an unknown
 * export type, a missing dialog id, or a report folder that is not a directory. longProcess does
 * the work in order. It resolves the opened project and aborts if any selected file is open. It
 * then stores the chosen type as the user's preference. Next it opens each file uninitialized per
 * target-language bilingual project, hands the files to ExportNotesService and disposes them.
 * Finally it swaps the export dialog for a result dialog. The services arrive through add/remove
 * methods and are read through synchronized accessors.
 */
package org.brarimex.editor.project.actions.files;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.preferences.services.items.ExportNotesType;
import org.brarimex.editor.preferences.services.items.UserSelectionsConfigurationItem;
import org.brarimex.editor.project.actions.commons.AbstractProjectAction;
import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.project.services.files.ExportNotesService;
import org.brarimex.editor.project.services.files.ExportSpecificSegmentsResult;
import org.brarimex.editor.project.services.model.GridItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.xliff.commons.services.XliffRegistryService;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.editor.xliff.services.operator.XliffFileOpenerService;
import org.brarimex.foundation.locale.Locale;

public class ExportNotesProjectAction extends AbstractProjectAction {

    /**
     * Maps the exact lowercase names "html" and "word" to ExportNotesType; matching is
     * case-sensitive, so "HTML" or "Word" is rejected with an IllegalArgumentException, which both
     * checkParameter and longProcess catch and rewrap.
     */
    protected static class ExportNotesParser {

        protected static final String WORD_REPORT_NAME = "word";
        protected static final String HTML_REPORT_NAME = "html";
        protected static final String UNPARSABLE_STRING = "stringValue for ExportNotesType %s option isn't available.";
        protected static final String NULL_STRING_VALUE = "stringValue for ExportNotesType option is null.";

        public ExportNotesType parse(String typeValue) {
            // Null is rejected explicitly because a switch on a null String would otherwise throw
            // a NullPointerException instead of the IllegalArgumentException that callers catch.
            if (typeValue == null) {
                throw new IllegalArgumentException(NULL_STRING_VALUE);
            }

            ExportNotesType type;

            switch (typeValue) {
            case HTML_REPORT_NAME:
                type = ExportNotesType.HTML;
                break;
            case WORD_REPORT_NAME:
                type = ExportNotesType.WORD;
                break;
            default:
                // The rejected value is inserted into the message through the format placeholder.
                throw new IllegalArgumentException(String.format(UNPARSABLE_STRING, typeValue));
            }

            return type;
        }

    }

    // Viewable Messages
    private static final String EXPORT_FINISHED_VIEWABLE = Messages.getString("ExportNotesProjectAction.0");

    protected static final String PLEASE_SELECT_AT_LEAST_ONE_FILE_FOR_EXPORT_VIEWABLE = Messages
            .getString("ExportNotesProjectAction.2");
    // Protected constants
    protected static final String INVALID_EXPORT_NOTES_TYPE = "Invalid Export Notes type %s";
    protected static final String BAD_DIALOG_ID = "parameter dialogId is bad";
    protected static final String BAD_FILES = "parameter files are bad";
    protected static final String BAD_ML_PROJECT_ID = "parameter mlProjectId is bad";
    protected static final String BAD_REPORT_LOCATION = "parameter reportLocation is bad";
    /**
     * Key for the list built by getDialogData; each entry of that list is keyed by FILE_NAME,
     * SEGMENTS_COUNT and SEGMENTS_WITH_NOTES_COUNT.
     */
    protected static final String DIALOG_DATA = "dialogData";
    protected static final String FILE_IS_OPEN_VIEWABLE = Messages.getString("ExportNotesProjectAction.5");

    protected static final String FILE_NAME = "fileName";
    protected static final String INIT_DIALOG_DATA_MISSING = "missing init dialog data";
    protected static final String MONITOR_IN_PROGRESS_VIEWABLE = Messages.getString("ExportNotesProjectAction.4");

    protected static final String REPORT_FOLDER_IS_NOT_DIRECTORY_VIEWABLE = Messages
            .getString("ExportNotesProjectAction.6");

    protected static final String SEGMENTS_COUNT = "segmentsCount";

    protected static final String SEGMENTS_WITH_NOTES_COUNT = "segmentsWithNotes";

    protected static final String UNABLE_TO_PARSE = "Unable to parse specified parameter";

    /**
     * Injected services are written by the add/remove methods and read by the synchronized
     * getters, so a service set or cleared on another thread is seen by longProcess.
     */
    private XliffFileOpenerService _xliffFileOpener;

    private XliffRegistryService _xliffRegistry;

    private ExportNotesService _exportNotesService;

    @Override
    public Class<?> getParameterClass() {
        return ExportNotesProjectActionParameter.class;
    }

    /**
     * Fetches the dialog element from the element holder and closes the dialog whose id came in
     * the parameter, so that the result dialog can replace it.
     */
    private void closeExportDialog(String dialogId) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        atomicCloseDialog(dialog, dialogId);
    }

    /**
     * Produces {dialogData: [map, ...]} with one map per result, kept in result order; for
     * example, two results give two maps, each holding a file name, a segment count and a count of
     * segments with notes. An empty result list still yields the dialogData key, with an empty
     * list.
     */
    private Map<String, Object> getDialogData(List<ExportSpecificSegmentsResult> resultList) {
        List<Map<String, Object>> dialogData = new ArrayList<>();

        for (ExportSpecificSegmentsResult result : resultList) {
            Map<String, Object> map = new HashMap<>();
            map.put(FILE_NAME, result.getFileName());
            map.put(SEGMENTS_COUNT, result.getNumberOfSegments());
            map.put(SEGMENTS_WITH_NOTES_COUNT, result.getNumberOfSpecificSegments());

            dialogData.add(map);
        }

        Map<String, Object> dialogMap = new HashMap<>();
        dialogMap.put(DIALOG_DATA, dialogData);

        return dialogMap;
    }

    private synchronized ExportNotesService getExportNotesService() {
        return _exportNotesService;
    }

    private synchronized XliffFileOpenerService getXliffFileOpener() {
        return _xliffFileOpener;
    }

    /**
     * Opens the dialog described by initDialogData and only afterwards pushes the counts into it,
     * so the update goes to a dialog that already exists.
     */
    private void openReportDialog(InitDialogData initDialogData, List<ExportSpecificSegmentsResult> resultList) {
        Map<String, Object> dialogData = getDialogData(resultList);

        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

        atomicOpenDialog(dialog, initDialogData);
        atomicUpdateDialog(dialog, dialogData, initDialogData);
    }

    /**
     * Resolves each id of the grid item through the bilingual project's XLIFF configuration to an
     * absolute path and opens that file uninitialized; the caller owns the returned documents and
     * must dispose them.
     */
    private List<Bilingment> prepareDocuments(GridItem filesDescriptor, BlProject blProject) {
        XliffFilesProjectConfigurationItem xliffItem = blProject
                .getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);

        List<Bilingment> documents = new ArrayList<>();

        for (String docId : filesDescriptor.getIds()) {
            XliffDocumentDescriptor xliffDescriptor = xliffItem.getXliffDescriptorById(docId);

            String xliffFilePath = xliffDescriptor.getAbsoluteXliffPath(blProject);
            documents.add(getXliffFileOpener().openUninitializedDocument(xliffFilePath));
        }

        return documents;
    }

    /**
     * Succeeds only when the id is non-empty, resolves to a project, and is the very same instance
     * (==) as the currently opened project; any other case, including no opened project, throws
     * BAD_ML_PROJECT_ID, so exports never run against a project that is not open.
     */
    private MlProject provideMlProject(ExportNotesProjectActionParameter parameter) throws ActionServiceException {

        if (StringUtils.isNotEmpty(parameter.getMlProjectId())) {
            MlProject mlProject = getProjectManager().getMlProject(parameter.getMlProjectId());
            MlProject openedMlProject = getProjectManager().getOpenedMlProject();

            if (mlProject != null && openedMlProject != null && mlProject == openedMlProject) {
                return mlProject;
            }
        }

        throw new ActionServiceException(BAD_ML_PROJECT_ID);
    }

    private synchronized void setExportNotesService(ExportNotesService exportNotesService) {
        _exportNotesService = exportNotesService;
    }

    private synchronized void setXliffFileOpener(XliffFileOpenerService xliffFileOpener) {
        _xliffFileOpener = xliffFileOpener;
    }

    private synchronized void setXliffRegistry(XliffRegistryService xliffRegistry) {
        _xliffRegistry = xliffRegistry;
    }

    /**
     * Records the chosen type in the application-level user selections and hands the changed item
     * back through updateProjectConfigurationItem, so the next export can start from this choice.
     */
    private void updateUserSelectionItem(ExportNotesType exportType) {
        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();
        UserSelectionsConfigurationItem userSelectionsItem = currentApplicationItemHolder
                .getProjectConfigurationItem(UserSelectionsConfigurationItem.class);
        userSelectionsItem.setPreferredExportType(exportType);
        currentApplicationItemHolder.updateProjectConfigurationItem(userSelectionsItem);
    }

    protected void addExportNotesService(ExportNotesService exportNotesService) {
        setExportNotesService(exportNotesService);
    }

    protected void addXliffFileOpenerService(XliffFileOpenerService service) {
        setXliffFileOpener(service);
    }

    protected void addXliffRegistryService(XliffRegistryService service) {
        setXliffRegistry(service);
    }

    @Override
    protected void checkParameter(AbstractProjectActionParameter parameter) throws ActionServiceException {
        ExportNotesProjectActionParameter param = (ExportNotesProjectActionParameter) parameter;

        if (param.getInitDialogData() == null) {
            throw new ActionServiceException(INIT_DIALOG_DATA_MISSING);
        }

        GridItem[] files = param.getFiles();

        if (files == null) {
            throw new ActionServiceException(BAD_FILES);
        }

        // A null array counts as a malformed request, but an empty array means the user selected
        // nothing and gets the viewable prompt.
        if (files.length == 0) {
            throw new ActionServiceException(PLEASE_SELECT_AT_LEAST_ONE_FILE_FOR_EXPORT_VIEWABLE, true);
        }

        for (GridItem fileDescriptor : files) {
            // Every grid item needs a target language that Locale.get recognises and a non-null id
            // array; an empty id array passes this check.
            if (Locale.get(fileDescriptor.getTargetLanguage()) == null || fileDescriptor.getIds() == null) {
                throw new ActionServiceException(BAD_FILES);
            }
        }

        String exportType = param.getExportType();

        try {
            // The parsed value is discarded here; this call only validates, and longProcess parses
            // the type again.
            new ExportNotesParser().parse(exportType);
        } catch (IllegalArgumentException e) {
            throw new ActionServiceException(String.format(UNABLE_TO_PARSE, exportType), e);
        }

        if (param.getDialogId() == null) {
            throw new ActionServiceException(BAD_DIALOG_ID);
        }

        if (StringUtils.isEmpty(param.getReportLocation())) {
            throw new ActionServiceException(BAD_REPORT_LOCATION);
        }

        File reportFolder = new File(param.getReportLocation());
        // The path must exist and be a directory; a missing path or a plain file fails, and the
        // path is appended to the viewable message.
        if (!reportFolder.isDirectory()) {
            throw new ActionServiceException(REPORT_FOLDER_IS_NOT_DIRECTORY_VIEWABLE + reportFolder, true);
        }
    }

    protected synchronized XliffRegistryService getXliffRegistry() {
        return _xliffRegistry;
    }

    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        ExportNotesProjectActionParameter param = (ExportNotesProjectActionParameter) progressActionData
                .getActionParam();

        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

        notifyStart(progressActionData);
        monitor.started(MONITOR_IN_PROGRESS_VIEWABLE);

        MlProject openedMlProject = provideMlProject(param);
        // If any selected file is open in the project, the whole export stops before any report
        // file is created.
        boolean isOpen = !getOpenedFiles(param.getFiles(), openedMlProject).isEmpty();

        // check open file
        if (isOpen) {
            String message = FILE_IS_OPEN_VIEWABLE;

            throw new ActionServiceException(message, true);
        }

        ExportNotesType exportNotesType;

        try {
            exportNotesType = new ExportNotesParser().parse(param.getExportType());
        } catch (IllegalArgumentException e) {
            throw new ControllerServiceException(UNABLE_TO_PARSE, e);
        }

        // The preference is saved before any export runs, so it is kept even if a later export
        // step fails.
        updateUserSelectionItem(exportNotesType);

        List<ExportSpecificSegmentsResult> reportResults = new ArrayList<>();

        // Each grid item covers one target language: its bilingual project is picked by locale,
        // and its documents are opened, exported and disposed before the next item starts.
        for (GridItem filesDescriptor : param.getFiles()) {
            Locale targetLocale = Locale.makeLocale(filesDescriptor.getTargetLanguage());
            BlProject blProject = openedMlProject.getBlProject(targetLocale);

            List<Bilingment> documents = prepareDocuments(filesDescriptor, blProject);

            // The finally block disposes every opened document even when the export throws, so a
            // failed language leaves no documents open.
            try {
                String targetLanguage = filesDescriptor.getTargetLanguage();
                String reportLocation = param.getReportLocation();

                // HTML gets the project name and produces one report for all documents of this
                // language, while Word writes one file per document; in both cases the results of
                // all languages pile up in reportResults.
                switch (exportNotesType) {
                case HTML:
                    reportResults.addAll(getExportNotesService().exportNotesAsHTML(reportLocation,
                            blProject.getMlProject().getProjectName(), documents, targetLanguage));
                    break;
                case WORD:
                    reportResults.addAll(getExportNotesService().exportNotesAsWord(reportLocation, documents,
                            targetLanguage));
                    break;
                // parse only ever returns HTML or WORD, so this branch is reached only when some
                // other value gets here.
                default:
                    throw new ActionServiceException(String.format(INVALID_EXPORT_NOTES_TYPE, exportNotesType));
                }
            } finally {
                for (Bilingment bilingment : documents) {
                    bilingment.dispose(true);
                }
            }
        }

        // The export dialog is closed and the result dialog opened only after every language has
        // succeeded; an exception earlier leaves the export dialog in place.
        monitor.finished(EXPORT_FINISHED_VIEWABLE);

        closeExportDialog(param.getDialogId());

        openReportDialog(param.getInitDialogData(), reportResults);
    }

    protected void removeExportNotesService(ExportNotesService exportNotesService) {
        // The service is cleared only when it equals the one currently held, so removing a stale
        // instance does not drop a newer one; the same holds for the two remove methods below.
        if (exportNotesService.equals(getExportNotesService())) {
            setExportNotesService(null);
        }
    }

    protected void removeXliffFileOpenerService(XliffFileOpenerService service) {
        if (service.equals(getXliffFileOpener())) {
            setXliffFileOpener(null);
        }
    }

    protected void removeXliffRegistryService(XliffRegistryService service) {
        if (service.equals(getXliffRegistry())) {
            setXliffRegistry(null);
        }
    }

}
