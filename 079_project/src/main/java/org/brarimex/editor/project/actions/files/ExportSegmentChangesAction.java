/*
 * Builds HTML segment changes reports for the XLIFF documents picked in the export dialog, one
 * report per selected target-language row, then shows a summary and optionally opens the reports.
 * checkParameter rejects a malformed request first. longProcess then stores the chosen options as
 * user selections and checks whether any selected document is open with unsaved edits; if so, it
 * hands control to a SaveDirtyFilesSequencer instead of exporting. Otherwise each GridItem goes
 * through exportSegmentChanges, which names and creates the report file, copies open documents to
 * temp files, configures and runs the report creator, and deletes the copies. The per-row calls
 * share three accumulators owned by longProcess: the per-document result list, the map from report
 * path to display name, and an error flag held in an ObjectHolder.
 */
package org.brarimex.editor.project.actions.files;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.actions.commons.WuiContext;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.DateUtils;
import org.brarimex.editor.commons.utils.DevelopmentFeatureSwitch;
import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.ReplaceForbiddenCharsUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.preferences.services.items.UserSelectionsConfigurationItem;
import org.brarimex.editor.preview.services.HtmlPreviewService;
import org.brarimex.editor.preview.services.PreviewException;
import org.brarimex.editor.project.actions.commons.AbstractProjectAction;
import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.project.services.item.SegmentChangesDescriptor;
import org.brarimex.editor.project.services.item.SegmentChangesDescriptorDifferenceHighlightOption;
import org.brarimex.editor.project.services.model.GridItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.project.config.ExportTxlfParameter;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.editor.xliff.services.DocumentSegmentChangesResult;
import org.brarimex.editor.xliff.services.OpenedXliffRegistryService;
import org.brarimex.editor.xliff.services.SegmentChangesReportCreatorConfiguration;
import org.brarimex.editor.xliff.services.SegmentChangesReportCreatorService;
import org.brarimex.editor.xliff.services.SegmentChangesReportResult;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.transcheck.segmentchanges.FileData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Export runs as a long process with a progress monitor; the parameter class returned below is
 * ExportSegmentChangesActionParameter, which the casts in checkParameter and longProcess rely on.
 */
public class ExportSegmentChangesAction extends AbstractProjectAction {

    private static final Logger LOG = LoggerFactory.getLogger(ExportSegmentChangesAction.class);

    /**
     * Plain-text parameter errors; the *_VIEWABLE constants are instead localized texts looked up
     * by key from the Messages bundle.
     */
    protected static final String BAD_DIALOG_ID = "parameter dialogId is bad";
    protected static final String BAD_FILES = "parameter files are bad";
    protected static final String BAD_ML_PROJECT_ID = "bad mlProjectId parameter";
    protected static final String COULD_NOT_CREATE_REPORTS_FOR_ALL_FILES_VIEWEABLE = Messages
            .getString("ExportSegmentChangesAction.8");
    /**
     * Key under which getDialogData wraps the list of per-document rows; FILE_NAME, SEGMENTS_COUNT
     * and TARGET_SEGMENT_CHANGES are the keys inside each row.
     */
    protected static final String DIALOG_DATA = "dialogData";

    protected static final String DIFF_HIGHLIGHT_OPTION_MISSING = "Difference highlight option in parameter is missing.";

    protected static final String DO_YOU_WANT_TO_SAVE_FILE_VIEWABLE = Messages
            .getString("ExportSegmentChangesAction.9");
    protected static final String DOT_HTML = ".html";
    protected static final String ERROR_CREATING_REPORT_VIEWABLE = Messages
            .getString("ExportSegmentChangesAction.13");
    protected static final String EXPORT_FINISHED_VIEWABLE = Messages
            .getString("ExportSegmentChangesAction.11");
    protected static final String FILE_NAME = "fileName";

    protected static final String INIT_DIALOG_DATA_MISSING = "missing init dialog data";
    protected static final String INVALID_DIFF_HIGHLIGHT_OPTION = "Difference highliht option is not valid.";
    protected static final String MONITOR_IN_PROGRESS_VIEWABLE = Messages
            .getString("ExportSegmentChangesAction.6");
    protected static final String PLEASE_SELECT_AT_LEAST_ONE_FILE_FOR_EXPORT_VIEWABLE = Messages
            .getString("ExportSegmentChangesAction.4");
    /**
     * Default report name pattern: the first %s is the multilingual project name, the second the
     * current time formatted with DateUtils' report filename format.
     */
    protected static final String SEGMENT_CHANGES_REPORT_FILENAME = "%s_SegmentChangesReport_%s";

    /**
     * Subfolder of the user's temp directory that receives the copies of open documents made
     * during export.
     */
    protected static final String SEGMENT_CHANGES_REPORT_FOLDER_NAME = "segmentChangesReport";

    protected static final String SEGMENTS_COUNT = "segmentsCount";

    protected static final String TARGET_SEGMENT_CHANGES = "targetSegmentChanges";
    protected static final String UNABLE_TO_CREATE_REPORT_FILE_VIEWABLE = Messages
            .getString("ExportSegmentChangesAction.5");
    protected static final String WEB_REPORT_FILE_NAME = "segmentChangesReport";
    protected static final String WEB_SEGMENT_CHANGES_REPORT_FOLDER_NAME = "segmentChangesReport";

    /**
     * Bound services, set and cleared only through the synchronized setters below; the rest of the
     * class reads them through the synchronized getters rather than the fields.
     */
    private AppResourcesService _appResourcesService;
    private HtmlPreviewService _htmlPreviewService;
    private SegmentChangesReportCreatorService _segmentChangesReportCreatorService;
    private OpenedXliffRegistryService _xliffRegistryService;

    @Override
    public Class<?> getParameterClass() {
        return ExportSegmentChangesActionParameter.class;
    }

    /**
     * Closes the export options dialog only if it is still open, so calling this after the dialog
     * is already gone does nothing.
     */
    private void closeExportSegmentChangesDialog(String dialogId) {
        WuiDialog dialog = getWuiElementHolder()
                .getElement(WuiDialog.class);
        if (dialog.isDialogOpened(dialogId)) {
            atomicCloseDialog(dialog, dialogId);
        }
    }

    /**
     * Parses the raw option string into the UI enum and maps it to the report option; an
     * unparseable value is logged and null is returned, so callers may store or pass on a null
     * option.
     */
    private SegmentChangesDescriptorDifferenceHighlightOption convertDiffHighlightOption(
            ExportSegmentChangesActionParameter param) {
        SegmentChangesDescriptorDifferenceHighlightOption diffHighlightOption = null;
        try {
            SegmentChangesDiffHighlightUIType diffHighlightUItype = SegmentChangesDiffHighlightUIType
                    .parse(param.getDiffHighlightOption());
            diffHighlightOption = SegmentChangesDiffHighlightUITypeUtils
                    .convertToSegmentChangesDifferenceHighlightOption(
                            diffHighlightUItype);
        } catch (IllegalArgumentException e) {
            LOG.error(e.getMessage(), e);
        }
        return diffHighlightOption;
    }

    /**
     * Creates an empty temp file that keeps the given file's base name and extension, e.g.
     * "doc.txlf" gives base "doc" and extension ".txlf", inside the segmentChangesReport folder of
     * the user temp directory; the caller fills it.
     */
    private File createTempTxlfFile(String fileName) throws IOException {
        String extension = "." + FilenameUtils.getExtension(fileName);
        String baseName = FilenameUtils.getBaseName(fileName);
        String tempUserDir = provideTempUserDirName();
        return getAppResourcesService().getTempResourcesProvider()
                .createTempFile(tempUserDir, SEGMENT_CHANGES_REPORT_FOLDER_NAME,
                        baseName, extension);
    }

    /**
     * Exports one selected row: all its document ids share one target language, so they go into a
     * single report for that language's BlProject. Failures of single documents or of the report
     * run set errorOccured instead of throwing, so later rows are still exported; a failure
     * creating the report file itself is not caught here and ends the whole export.
     */
    private void exportSegmentChanges(ExportSegmentChangesActionParameter param,
            MlProject openedMlProject,
            List<DocumentSegmentChangesResult> reportResults,
            Map<String, String> reportFilesMap, GridItem filesDescriptor,
            ObjectHolder<Boolean> errorOccured) {
        Locale targetLocale = Locale.makeLocale(filesDescriptor.getTargetLanguage());
        BlProject blProject = openedMlProject.getBlProject(targetLocale);

        String reportName = provideReportFileName(param, blProject);
        String reportFileLocation = provideReportFileLocation(param, reportName);

        // The report path is recorded before the report is filled in, so it stays in the map even
        // when creation later fails; openReportDialog reads this map.
        String reportNameWithExtension = reportName + DOT_HTML;
        reportFilesMap.put(reportFileLocation, reportNameWithExtension);

        // Collects the temp copy paths registered by prepareXliffDocuments so the finally block
        // can delete them whatever happens.
        ExportTxlfParameter exportTxlfParameter = new ExportTxlfParameter();

        try {
            List<FileData> files = new ArrayList<FileData>();
            prepareXliffDocuments(filesDescriptor, blProject,
                    exportTxlfParameter, files, errorOccured);

            SegmentChangesReportCreatorConfiguration reportCreatorConfig = prepareConfigurationForReportCreator(
                    param, reportFileLocation, files, openedMlProject, targetLocale);

            SegmentChangesReportResult segmentChangesReportResult = getSegmentChangesReportCreatorService()
                    .createReport(reportCreatorConfig);
            List<Throwable> exceptions = segmentChangesReportResult
                    .getExceptions();
            // The creator returns per-file failures as a list. The row counts as failed only when
            // every file failed, e.g. 3 files with 3 exceptions sets the flag, while 3 files with
            // 2 exceptions only logs them and keeps the partial results.
            if (!exceptions.isEmpty()) {
                exceptions.forEach(e -> LOG.error(e.getMessage(), e));
                if (files.size() == exceptions.size()) {
                    errorOccured.setObject(Boolean.TRUE);
                }
            }
            reportResults
                    .addAll(segmentChangesReportResult.getDocumentResults());
        } catch (IllegalArgumentException | IOException e) {
            LOG.error(e.getMessage(), e);
            errorOccured.setObject(Boolean.TRUE);
        } finally {
            // Temp copies are removed whether or not the report succeeded; a failed delete is
            // logged and the loop goes on with the remaining copies.
            Collection<String> tempTxlfFilePaths = exportTxlfParameter
                    .getTempTxlfFilePaths();
            for (String tempTxlfFilePath : tempTxlfFilePaths) {
                try {
                    FileUtils.forceDelete(new File(tempTxlfFilePath));
                } catch (IOException e) {
                    LOG.error(e.getMessage(), e);
                }
            }
        }
    }

    private synchronized AppResourcesService getAppResourcesService() {
        return _appResourcesService;
    }

    /**
     * Turns each document result into a row map of name, total segment count and changed target
     * segment count, keeping result order, and wraps the rows under DIALOG_DATA. An empty result
     * list yields an empty row list.
     */
    private Map<String, Object> getDialogData(
            List<DocumentSegmentChangesResult> resultList) {
        List<Map<String, Object>> dialogData = new ArrayList<Map<String, Object>>();
        for (DocumentSegmentChangesResult result : resultList) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(FILE_NAME, result.getDocumentName());
            map.put(SEGMENTS_COUNT, result.getTotalSegmentCount());
            map.put(TARGET_SEGMENT_CHANGES, result.getChangedTargetSegmentsCount());
            dialogData.add(map);
        }

        Map<String, Object> dialogMap = new HashMap<>();
        dialogMap.put(DIALOG_DATA, dialogData);
        return dialogMap;
    }

    /**
     * Finds opened documents with unsaved edits that belong to the selection. A document matches a
     * row when its BlProject's target language equals the row's locale and at least one of the
     * row's ids is among the document's XLIFF ids. The set keeps each doc id once even if several
     * ids or rows match, and unmodified documents are skipped before any row is checked.
     */
    private Set<String> getDirtySelectedDocIds(
            ExportSegmentChangesActionParameter param) {
        Set<String> dirtySelectedDocIds = new HashSet<>();

        List<String> openedDocIds = getXliffRegistryService().getOpenedDocIds();
        GridItem[] files = param.getFiles();
        for (String openedDocId : openedDocIds) {
            XliffDocumentHolder documentHolder = getXliffRegistryService()
                    .getDocumentHolder(openedDocId);

            if (!documentHolder.getDocument().isDocumentModified()) {
                continue;
            }
            for (GridItem gridItem : files) {
                Locale fileDescriptorTargetLocale = Locale
                        .makeLocale(gridItem.getTargetLanguage());
                if (documentHolder.getBlProject().getTargetLanguage()
                        .equals(fileDescriptorTargetLocale)) {
                    for (String fileDescriptorId : gridItem.getIds()) {
                        if (documentHolder.getXliffIds()
                                .contains(fileDescriptorId)) {
                            dirtySelectedDocIds.add(documentHolder.getDocId());
                        }
                    }
                }
            }
        }
        return dirtySelectedDocIds;
    }

    private synchronized HtmlPreviewService getHtmlPreviewService() {
        return _htmlPreviewService;
    }

    private synchronized SegmentChangesReportCreatorService getSegmentChangesReportCreatorService() {
        return _segmentChangesReportCreatorService;
    }

    private synchronized OpenedXliffRegistryService getXliffRegistryService() {
        return _xliffRegistryService;
    }

    /**
     * Opens one persisted HTML preview per entry of reportFilesMap, with the absolute path as
     * source and the file name as title; HashMap iteration gives no defined opening order. A
     * preview failure is rethrown with ERROR_CREATING_REPORT_VIEWABLE and the original as cause,
     * which stops the remaining reports from opening.
     */
    private void openReportDialog(Map<String, String> reportFilesMap,
            ProgressActionData progressActionData) {
        WuiContext wuiContext = new WuiContext(this, progressActionData);
        try {
            reportFilesMap.entrySet().forEach(entry -> {
                String reportFilePath = entry.getKey();
                String reportName = entry.getValue();
                getHtmlPreviewService().provideHtmlPreviewer()
                        .persistedHtmlPreview(reportFilePath, reportName,
                                wuiContext);
            });
        } catch (ActionServiceException e) {
            throw new ActionServiceException(ERROR_CREATING_REPORT_VIEWABLE, e,
                    true);
        }
    }

    /**
     * Opens the summary dialog from the init data first and only then fills it with the rows, so
     * the update targets an open dialog.
     */
    private void openSummaryDialog(InitDialogData initDialogData,
            List<DocumentSegmentChangesResult> resultList) {
        Map<String, Object> dialogData = getDialogData(resultList);
        WuiDialog dialog = getWuiElementHolder()
                .getElement(WuiDialog.class);
        atomicOpenDialog(dialog, initDialogData);
        atomicUpdateDialog(dialog, dialogData, initDialogData);
    }

    /**
     * Copies the request's display options into a fresh creator configuration and adds the report
     * path and the document list; hideMtScore is the one option taken from the project's shared
     * configuration rather than from the request.
     */
    private SegmentChangesReportCreatorConfiguration prepareConfigurationForReportCreator(
            ExportSegmentChangesActionParameter param, String reportFileLocation,
            List<FileData> files, MlProject mlProject, Locale targetLocale) {
        MlSharedDataConfigurationItem sharedItem = mlProject
                .getProjectConfigurationItem(
                        MlSharedDataConfigurationItem.class);

        SegmentChangesReportCreatorConfiguration reportCreatorConfig = new SegmentChangesReportCreatorConfiguration();
        reportCreatorConfig.getFiles().addAll(files);
        reportCreatorConfig.setEnableDiffHighlight(param.isEnableDiffHighlight());
        // With DIFF_HIGHLIGHT2 on, a far-east source or target locale forces character-based
        // highlighting whatever the user chose; otherwise the converted user option is used, which
        // may be null if it did not parse. With the switch off, no option is set here.
        if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
            boolean cjkLocale = mlProject.getSourceLocale().isFarEast()
                    || targetLocale.isFarEast();
            if (cjkLocale) {
                reportCreatorConfig.setDiffHighlightOption(
                        SegmentChangesDescriptorDifferenceHighlightOption.CHARACTER_BASED);
            } else {
                reportCreatorConfig
                        .setDiffHighlightOption(convertDiffHighlightOption(param));
            }

        }
        reportCreatorConfig.setShowComments(param.isShowComments());
        reportCreatorConfig.setShowLatestRevision(param.isShowLatestRevision());
        reportCreatorConfig.setShowNotes(param.isShowNotes());
        reportCreatorConfig
                .setShowPostEditDistance(param.isShowPostEditDistance());
        reportCreatorConfig.setShowRatings(param.isShowRatings());
        reportCreatorConfig.setShowAllSegments(param.isShowAllSegments());
        reportCreatorConfig.setHideMtScore(sharedItem.isHideMtScore());
        reportCreatorConfig.setShowSegmentState(param.isShowSegmentState());
        reportCreatorConfig
                .setIncludeStateOnlyChanges(param.isIncludeStateOnlyChanges());
        // Phase names and process names are alternative filters: filterPerPhases decides which
        // list is copied, and the other list in the configuration stays as constructed. A null or
        // empty list adds nothing.
        if (param.isFilterPerPhases()) {
            List<String> phaseNames = param.getPhaseNames();
            if (CollectionUtils.isNotEmpty(phaseNames)) {
                reportCreatorConfig.getPhaseNames().addAll(phaseNames);
            }
        } else {
            List<String> processNames = param.getProcessNames();
            if (CollectionUtils.isNotEmpty(processNames)) {
                reportCreatorConfig.getProcessNames().addAll(processNames);
            }
        }

        reportCreatorConfig
                .setIncludeAllPhasesBefore(param.isIncludeAllPhasesBefore());

        reportCreatorConfig.setReportFileLocation(reportFileLocation);
        return reportCreatorConfig;
    }

    /**
     * Turns each id of the row into a FileData of export path and display name, registering every
     * path with exportTxlfParameter. A document marked open is copied to a temp file and the copy
     * is exported, leaving the open file untouched; a closed one is exported from its own path
     * with a null temp path. The display name is the original file's name in both cases.
     */
    private void prepareXliffDocuments(GridItem filesDescriptor,
            BlProject blProject, ExportTxlfParameter exportTxlfParameter,
            List<FileData> files, ObjectHolder<Boolean> errorOccured) {
        XliffFilesProjectConfigurationItem xliffItem = blProject
                .getProjectConfigurationItem(
                        XliffFilesProjectConfigurationItem.class);
        for (String docId : filesDescriptor.getIds()) {
            XliffDocumentDescriptor xliffDescriptor = xliffItem
                    .getXliffDescriptorById(docId);
            String xliffPath = xliffDescriptor.getAbsoluteXliffPath(blProject);

            String originalTxlfFilePath = xliffPath;
            String txlfFilePathToExport, tempTxlfFilePath;
            String txlfFilePathToShow = FilenameUtils.getName(xliffPath);
            if (xliffDescriptor.isOpen()) {
                File openFile = new File(xliffPath);
                try {
                    File tempTxlfFile = createTempTxlfFile(openFile.getName());
                    FileUtils.copyFile(new File(xliffPath), tempTxlfFile);
                    tempTxlfFilePath = tempTxlfFile.getAbsolutePath();
                    txlfFilePathToExport = tempTxlfFilePath;
                } catch (IOException e) {
                    LOG.error(e.getMessage(), e);
                    errorOccured.setObject(Boolean.TRUE);
                    continue;
                }
            } else {
                tempTxlfFilePath = null;
                txlfFilePathToExport = originalTxlfFilePath;
            }
            exportTxlfParameter.addTxlfFilePathToExport(txlfFilePathToExport,
                    originalTxlfFilePath, tempTxlfFilePath,
                    txlfFilePathToShow);

            files.add(
                    new FileData(txlfFilePathToExport, txlfFilePathToShow));
        }
    }

    /**
     * Accepts the request only when its id resolves to the very instance that is currently opened;
     * an empty id, an unknown id or a different project all end in the same BAD_ML_PROJECT_ID
     * exception.
     */
    private MlProject provideMlProject(
            ExportSegmentChangesActionParameter parameter)
            throws ActionServiceException {
        if (StringUtils.isNotEmpty(parameter.getMlProjectId())) {
            MlProject mlProject = getProjectManager()
                    .getMlProject(parameter.getMlProjectId());
            MlProject openedMlProject = getProjectManager().getOpenedMlProject();
            if ((mlProject != null) && (openedMlProject != null)
                    && (mlProject == openedMlProject)) {
                return mlProject;
            }
        }
        throw new ActionServiceException(BAD_ML_PROJECT_ID, false);
    }

    /**
     * Asks the preview service to create the HTML report file in the chosen folder and returns its
     * absolute path; a PreviewException becomes an ActionServiceException carrying
     * UNABLE_TO_CREATE_REPORT_FILE_VIEWABLE.
     */
    private String provideReportFileLocation(
            ExportSegmentChangesActionParameter param, String reportName) {
        String reportLocationFolder = param.getReportLocation();

        File reportFile;
        try {
            reportFile = getHtmlPreviewService().createHtmlDocument(
                reportLocationFolder, reportName);
        } catch (PreviewException e) {
            throw new ActionServiceException(
                    UNABLE_TO_CREATE_REPORT_FILE_VIEWABLE, e, true);
        }

        return reportFile.getAbsolutePath();
    }

    /**
     * Uses the requested report name, or when it is empty builds one from the project name and the
     * current time and replaces forbidden file-name characters in it; a name supplied in the
     * request is used as given.
     */
    private String provideReportFileName(
            ExportSegmentChangesActionParameter param, BlProject blProject) {
        String reportName = param.getReportName();
        if (StringUtils.isEmpty(reportName)) {
            reportName = String.format(SEGMENT_CHANGES_REPORT_FILENAME,
                    blProject.getMlProject().getProjectName(), DateUtils
                            .getReportFilenameDateTimeFormat().format(new Date()));
            reportName = ReplaceForbiddenCharsUtils
                    .replaceForbiddenChars(reportName);
        }

        // With more than one selected row each report name is prefixed with its target language
        // display name and "_", so the per-language reports differ, e.g. two rows and name
        // "Review" give "<display name>_Review" per language; a single row keeps the plain name.
        String fileNamePrefix = param.getFiles().length > 1
                ? LocaleUtils.getDisplayName(blProject.getTargetLanguage()) + "_"
                : "";
        return fileNamePrefix + reportName;
    }

    private String provideTempUserDirName() {
        return ContextHolder.getContext().getTempUserDir();
    }

    /**
     * Stores the request's options in the user selections of the current application
     * configuration, then hands the changed item back to the holder through
     * updateProjectConfigurationItem.
     */
    private void saveExportSegmentChangesOptions(
            ExportSegmentChangesActionParameter param) {
        UpdatableConfigurationItemHolder currentConfigHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();
        UserSelectionsConfigurationItem userSelectionsItem = currentConfigHolder
                .getProjectConfigurationItem(
                        UserSelectionsConfigurationItem.class);

        SegmentChangesDescriptor userSelectionsExportSegmentChangesData = userSelectionsItem
                .getSegmentChangesDescriptor();

        userSelectionsExportSegmentChangesData
                .setEnableDiffHighlight(param.isEnableDiffHighlight());
        if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
            userSelectionsExportSegmentChangesData
                    .setDiffHighlightOpiton(convertDiffHighlightOption(param));
        }
        userSelectionsExportSegmentChangesData
                .setShowComments(param.isShowComments());
        userSelectionsExportSegmentChangesData
                .setShowEditDistance(param.isShowPostEditDistance());
        userSelectionsExportSegmentChangesData
                .setShowLatestRevision(param.isShowLatestRevision());
        userSelectionsExportSegmentChangesData.setShowNotes(param.isShowNotes());
        userSelectionsExportSegmentChangesData
                .setShowRatings(param.isShowRatings());
        userSelectionsExportSegmentChangesData
                .setShowAllSegments(param.isShowAllSegments());
        userSelectionsExportSegmentChangesData.setIncludeAllPhasesBefore(
                param.isIncludeAllPhasesBefore());
        userSelectionsExportSegmentChangesData
                .setShowSegmentState(param.isShowSegmentState());
        userSelectionsExportSegmentChangesData.setIncludeStateOnlyChanges(
                param.isIncludeStateOnlyChanges());

        // The open-report choice is overwritten only when the request carries a value, so null
        // keeps the stored choice.
        Boolean openReport = param.isOpenReportAfterExport();
        if (openReport != null) {
            userSelectionsExportSegmentChangesData.setOpenReport(openReport);
        }

        currentConfigHolder
                .updateProjectConfigurationItem(userSelectionsItem);
    }

    private synchronized void setAppResourcesService(
            AppResourcesService appResourcesService) {
        _appResourcesService = appResourcesService;
    }

    private synchronized void setHtmlPreviewService(
            HtmlPreviewService htmlPreviewService) {
        _htmlPreviewService = htmlPreviewService;
    }

    private synchronized void setSegmentChangesReportCreatorService(
            SegmentChangesReportCreatorService segmentChangesReportCreatorService) {
        _segmentChangesReportCreatorService = segmentChangesReportCreatorService;
    }

    private synchronized void setXliffRegistryService(
            OpenedXliffRegistryService xliffRegistryService) {
        _xliffRegistryService = xliffRegistryService;
    }

    /**
     * Rejects activation unless the map's command id is exportSegmentChanges, then stores it;
     * getCommandId later passes it to the save sequencer.
     */
    protected void activate(Map<String, Object> map) {
        validateCommandId("exportSegmentChanges", map);
        saveCommandId(map);
    }

    /**
     * Binding hooks; each one only delegates to the matching synchronized setter.
     */
    protected void addAppResourcesService(AppResourcesService service) {
        setAppResourcesService(service);
    }

    protected void addHtmlPreviewService(HtmlPreviewService service) {
        setHtmlPreviewService(service);
    }

    protected void addOpenedXliffRegistryService(
            OpenedXliffRegistryService service) {
        setXliffRegistryService(service);
    }

    protected void addSegmentChangesReportCreatorService(
            SegmentChangesReportCreatorService segmentChangesReportCreatorService) {
        setSegmentChangesReportCreatorService(segmentChangesReportCreatorService);
    }

    /**
     * Checks the request in a fixed order and throws at the first problem: init dialog data, the
     * difference highlight option when DIFF_HIGHLIGHT2 is on, the files array, each row's locale
     * and ids, and finally the dialog id. Only the empty-selection error uses a bundle message and
     * passes true as second argument.
     */
    @Override
    protected void checkParameter(AbstractProjectActionParameter parameter)
            throws ActionServiceException {
        ExportSegmentChangesActionParameter param = (ExportSegmentChangesActionParameter) parameter;

        if (param.getInitDialogData() == null) {
            throw new ActionServiceException(INIT_DIALOG_DATA_MISSING);
        }
        if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
            if (param.getDiffHighlightOption() == null) {
                throw new ActionServiceException(
                        DIFF_HIGHLIGHT_OPTION_MISSING);
            }
            if (!SegmentChangesDiffHighlightUIType
                    .isValid(param.getDiffHighlightOption())) {
                throw new ActionServiceException(INVALID_DIFF_HIGHLIGHT_OPTION);
            }
        }

        GridItem[] files = param.getFiles();

        if (files == null) {
            throw new ActionServiceException(BAD_FILES);
        }

        if (files.length == 0) {
            throw new ActionServiceException(
                    PLEASE_SELECT_AT_LEAST_ONE_FILE_FOR_EXPORT_VIEWABLE,
                    true);
        }

        for (GridItem fileDescriptor : files) {
            // A row for whose target language Locale.get yields null is rejected here, before
            // export builds a Locale from it with makeLocale.
            if (Locale.get(fileDescriptor.getTargetLanguage()) == null) {
                throw new ActionServiceException(BAD_FILES);
            }

            if (fileDescriptor.getIds() == null) {
                throw new ActionServiceException(BAD_FILES);
            }
        }

        if (param.getDialogId() == null) {
            throw new ActionServiceException(BAD_DIALOG_ID);
        }
    }

    /**
     * Entry point of the export run: saves the options, then either exports every row and reports
     * the outcome or defers to the dirty-file save sequence.
     */
    protected void longProcess(ProgressActionData progressActionData)
            throws ActionServiceException {
        ExportSegmentChangesActionParameter param = (ExportSegmentChangesActionParameter) progressActionData
                .getActionParam();

        // Options are saved before the dirty check, so they are stored even when the export is
        // deferred to the save sequence.
        saveExportSegmentChangesOptions(param);

        Set<String> dirtyDocIds = getDirtySelectedDocIds(param);

        // Export goes ahead when no selected document is dirty or the request's saveDirtyFiles
        // answer is Boolean.FALSE; with dirty documents and a null or TRUE answer, the sequencer
        // is given the request and the dirty ids instead.
        boolean processExport = dirtyDocIds.isEmpty()
                || (!dirtyDocIds.isEmpty() && param
                        .getSaveDirtyFiles() == Boolean.FALSE);

        if (processExport) {
            ProcessMonitor monitor = createDefaultProcessMonitor(
                    progressActionData);
            notifyStart(progressActionData);
            monitor.started(MONITOR_IN_PROGRESS_VIEWABLE);

            List<DocumentSegmentChangesResult> reportResults = new ArrayList<DocumentSegmentChangesResult>();
            Map<String, String> reportFilesMap = new HashMap<>();
            // The project is checked only after the monitor has started; a bad id throws out of
            // the whole process from here.
            MlProject openedMlProject = provideMlProject(param);

            ObjectHolder<Boolean> errorOccured = new ObjectHolder<Boolean>(
                    Boolean.FALSE);

            // Rows are exported one after another into the shared result list, report map and
            // error flag.
            for (GridItem filesDescriptor : param.getFiles()) {
                exportSegmentChanges(param, openedMlProject, reportResults,
                        reportFilesMap, filesDescriptor, errorOccured);
            }

            monitor.finished(EXPORT_FINISHED_VIEWABLE);

            // The options dialog is closed before any outcome is shown, on the error path as well
            // as the success path.
            closeExportSegmentChangesDialog(param.getDialogId());

            // Any failure, even in one row, replaces both the summary and the report opening with
            // a single error message, although reports of successful rows have already been
            // written.
            if (errorOccured.getObject()) {
                displaySimpleMessage(progressActionData,
                        WuiMessageDialogParam.DialogType.ERROR,
                        WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
                        COULD_NOT_CREATE_REPORTS_FOR_ALL_FILES_VIEWEABLE);
            } else {
                openSummaryDialog(param.getInitDialogData(), reportResults);

                // A missing open-report choice defaults to opening the reports.
                boolean openReportAfterExport = param
                        .isOpenReportAfterExport() == null ? true
                                : param.isOpenReportAfterExport().booleanValue();
                if (openReportAfterExport) {
                    openReportDialog(reportFilesMap, progressActionData);
                }
            }
        } else {
            prepareSequence(progressActionData, new SaveDirtyFilesSequencer(
                    getCommandId(), param, dirtyDocIds,
                    DO_YOU_WANT_TO_SAVE_FILE_VIEWABLE));
        }
    }

    /**
     * Unbinding clears a field only when the given service equals the one currently bound, so
     * removing a stale service leaves a newer binding in place.
     */
    protected void removeAppResourcesService(AppResourcesService service) {
        if (service.equals(getAppResourcesService())) {
            setAppResourcesService(null);
        }
    }

    protected void removeHtmlPreviewService(HtmlPreviewService service) {
        if (service.equals(getHtmlPreviewService())) {
            setHtmlPreviewService(null);
        }
    }

    protected void removeOpenedXliffRegistryService(
            OpenedXliffRegistryService service) {
        if (service.equals(getXliffRegistryService())) {
            setXliffRegistryService(null);
        }
    }

    protected void removeSegmentChangesReportCreatorService(
            SegmentChangesReportCreatorService segmentChangesReportCreatorService) {
        if (segmentChangesReportCreatorService
                .equals(getSegmentChangesReportCreatorService())) {
            setSegmentChangesReportCreatorService(null);
        }
    }

}
