/*
 * Exports a stored project report to a new file in a chosen format, as a long action with progress
 * reporting. longProcess first settles the target path, taken from the parameter or, on desktop
 * only, from a native save dialog. process then finds the ML project, picks its per-locale project
 * for the report's target locale, finds the stored analyze or cleanup report in that project's
 * configuration, reads its statistics and has the report service write them out. Both services sit
 * in fields bound and cleared through the add and remove methods, and must be bound before an
 * export runs.
 */
package org.brarimex.editor.project.report.actions;

import java.io.File;
import java.util.List;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.DateUtils;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogService;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.report.action.commons.ReportDescription;
import org.brarimex.editor.project.report.services.ReportException;
import org.brarimex.editor.project.report.services.ReportService;
import org.brarimex.editor.project.report.services.commons.ReportContentType;
import org.brarimex.editor.project.report.services.commons.ReportFileType;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.project.services.configuration.ProjectReportFile;
import org.brarimex.editor.project.services.configuration.ReportProjectConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.statistics.DocumentStatistics;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportReportFileAction extends AbstractWuiAction {
    private static final Logger LOG =
        LoggerFactory.getLogger(ExportReportFileAction.class);

    private static final String PREPARING_REPORT_FILE_VIEWABLE =
        Messages.getString("ExportReportFileAction.1");

    private static final String UNKNOWN_REPORT_TYPE_VIEWABLE =
        Messages.getString("ExportReportFileAction.0");

    protected static final String CREATING_REPORT_FILE = Messages.getString(
        "ExportReportFileAction.2");

    protected static final String EMPTY_FILE_PATH_PARAMETER =
        "Empty filePath parameter";

    protected static final String ERROR_REPORT_EXPORT_MESSAGE =
            Messages.getString("ExportReportFileAction.3");

    protected static final String INVALID_EXPORT_PATH_VIEWABLE =
            Messages.getString("ExportReportFileAction.4");

    protected static final String INVALID_REPORT_CONTENT_TYPE =
        "Invalid report content type";

    protected static final String INVALID_REPORT_FILE_TYPE =
        "Invalid report file type";

    /**
     * Set and cleared only through the synchronized accessors, via addNativeFileDialog and
     * removeNativeFileDialog.
     */
    private NativeFileDialogService _nativeDialog;

    /**
     * Bound through addReportService; it must be set before process runs, which calls it to read
     * and to write.
     */
    private ReportService _reportService;

    @Override
    public Class<?> getParameterClass() {
        return ExportReportFileParameter.class;
    }

    /**
     * The save path is resolved before the monitor is created and the start is notified, so a
     * cancelled dialog ends the action before any progress is reported; finished is reached only
     * if process returns without throwing.
     */
    @Override
    protected void longProcess(ProgressActionData progressActionData)
        throws ActionServiceException {

        ExportReportFileParameter parameter =
            (ExportReportFileParameter) progressActionData
                .getActionParam();

        File fileToSave = provideSaveFilePath(parameter);

        ProcessMonitor monitor =
            createDefaultProcessMonitor(progressActionData);
        notifyStart(progressActionData);
        process(fileToSave, parameter, monitor);
        monitor.finished();
    }

    /**
     * A null report entry, an empty stored path and a path whose file does not exist all fail with
     * the same message, so callers cannot tell them apart; the returned file is what readRptFile
     * later parses.
     */
    private File checkRepFilePath(ProjectReportFile reportFile) {
        if (reportFile == null) {
            throw new ActionServiceException("Bad rep file path parameter");
        }
        String repFilePath = reportFile.getPath();
        if (StringUtils.isEmpty(repFilePath)) {
            throw new ActionServiceException("Bad rep file path parameter");
        }
        File repFile = new File(repFilePath);
        if (!repFile.exists()) {
            throw new ActionServiceException("Bad rep file path parameter");
        }
        return repFile;
    }

    /**
     * Opens a native save dialog preset to the last export path and writes the first chosen path
     * back into the application's project paths configuration, so the next export starts there.
     */
    private String getFileNameUsingDialog(ExportReportFileParameter parameter) {

        UpdatableConfigurationItemHolder
            currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();

        ProjectPathsConfigurationItem projectPathsConfigurationItem =
            currentApplicationItemHolder
                .getProjectConfigurationItem(
                    ProjectPathsConfigurationItem.class);

        NativeFileDialogConfig config =
                additionalConfiguration(parameter,
                    projectPathsConfigurationItem);

            String[] files = getNativeDialog().open(config);

            String path = null;
            if (files != null && files.length > 0
                && StringUtils.isNotEmpty(files[0])) {
                path = files[0];

                projectPathsConfigurationItem
                    .setExportReportFilePath(path);

                currentApplicationItemHolder
                    .updateProjectConfigurationItem(
                        projectPathsConfigurationItem);
            } else {
                // An empty or missing selection counts as cancellation, and the stored export path
                // is left unchanged.
                throw new ProcessCancelledException();
            }

        return path;
    }

    /**
     * Synchronized like setNativeDialog, so a binding changed on another thread is seen here.
     */
    private synchronized NativeFileDialogService getNativeDialog() {
        return _nativeDialog;
    }

    /**
     * Resolves the stored report in three steps: the ML project by id, its BlProject for the
     * report's target locale, then the report entry in that project's configuration.
     */
    private ProjectReportFile getReportFile(
        ExportReportFileParameter parameter,
        ReportDescription reportDescriptionHolder) {
        ProjectReportFile projectReportFile = null;
        ProjectManagerService projectManager = getProjectManager();

        // The context may hold no project manager; this fails with a clear message instead of a
        // null dereference further down.
        if (projectManager == null) {
            throw new ActionServiceException("ProjectManagerService unavailable");
        }

        MlProject mlProject = provideMlProject(parameter, projectManager);

        Locale reportTargetLocale = getTargetLocale(reportDescriptionHolder);
        BlProject blProject = mlProject.getBlProject(reportTargetLocale);

        projectReportFile =
            getReportFileFromBlProject(reportDescriptionHolder, blProject);

        return projectReportFile;
    }

    private ProjectReportFile getReportFileFromBlProject(
        ReportDescription reportDescriptionHolder, BlProject blProject) {
        ReportProjectConfigurationItem reportProjectConfigurationItem =
            blProject
                .getProjectConfigurationItem(
                    ReportProjectConfigurationItem.class);

        ProjectReportFile projectReportFile = null;
        // The type string chooses which set of stored reports is searched, and the numeric id in
        // string form (id 7 becomes "7") is the key within it.
        ReportContentType reportContentType =
            ReportContentType.parse(reportDescriptionHolder.getReportType());

        // An unparsable type ends here and any other parsed type ends in the final else, so
        // callers only ever see ANALYZE or CLEANUP reports.
        if (reportContentType == null) {
            throw new ActionServiceException(UNKNOWN_REPORT_TYPE_VIEWABLE,
                    true);
        }

        if (reportContentType == ReportContentType.ANALYZE) {
            projectReportFile = reportProjectConfigurationItem
                .getAnalyzeReportFile(reportDescriptionHolder.getReportId()
                        .toString());

        } else if (reportContentType == ReportContentType.CLEANUP) {
            projectReportFile = reportProjectConfigurationItem
                .getCleanupReportFile(reportDescriptionHolder.getReportId()
                        .toString());

        } else {
            throw new ActionServiceException(UNKNOWN_REPORT_TYPE_VIEWABLE,
                    true);
        }
        return projectReportFile;

    }

    private ReportService getReportService() {
        return _reportService;
    }

    /**
     * Any exception from Locale.makeLocale is logged with its stack trace and rethrown wrapped in
     * an ActionServiceException.
     */
    private Locale getTargetLocale(ReportDescription reportFilePath) {

        try {
            return Locale.makeLocale(reportFilePath.getTargetLocale());

        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw new ActionServiceException(e, false);
        }
    }

    /**
     * Runs once the save path is fixed: resolves and checks the stored report, reads its
     * statistics, then writes the output, posting a message to the monitor before the lookup and
     * before the write.
     */
    private void process(File fileToSave, ExportReportFileParameter parameter,
            ProcessMonitor monitor) {
        ProcessMonitor processMonitor = monitor.getSubMonitor(30);
        processMonitor.message(PREPARING_REPORT_FILE_VIEWABLE);

        ProjectReportFile projectReportFile =
            getReportFile(parameter, parameter.getReportDescription());

        String reportFileType = parameter.getFileType();
        ReportContentType reportContentType =
            ReportContentType.parse(parameter.getReportDescription().getReportType());

        File repFile = checkRepFilePath(projectReportFile);

        // A creation date of -1 marks an unknown time and is passed on as null; only the cleanup
        // report uses this time, and only the analyze report uses the two flags below.
        long creationDate = projectReportFile.getCreationDate();
        String reportCreationTime;
        if (creationDate == -1) {
            reportCreationTime = null;
        } else {
            reportCreationTime = DateUtils.getSimpleDateTimeValue(creationDate);
        }
        boolean wordPercentages = projectReportFile.isWordPercentages();
        boolean writeFuzzyRepsAsFuzzyMatches =
            projectReportFile.isIncludeInternalMatchesAsTmMatches();

        processMonitor = processMonitor.getSubMonitor(10);

        // The reader gets the same content type that chose the stored report entry.
        List<DocumentStatistics> documentStatistics =
            getReportService().readRptFile(repFile, reportContentType);
        processMonitor = processMonitor.getSubMonitor(20);
        processMonitor.message(CREATING_REPORT_FILE);

        String contentTypeString =
            parameter.getReportDescription().getReportType();
        ReportContentType contentType =
            ReportContentType.parse(contentTypeString);

        try {
            // Only ANALYZE or CLEANUP can reach this point, since getReportFileFromBlProject
            // rejects every other type, so the else branch always writes a cleanup report.
            if (contentType == ReportContentType.ANALYZE) {
                getReportService().createAnalyzeReport(
                    documentStatistics, fileToSave.getAbsolutePath(),
                    ReportFileType.parse(reportFileType),
                    writeFuzzyRepsAsFuzzyMatches, wordPercentages);
            } else {
                getReportService().createCleanupReport(
                    documentStatistics, fileToSave.getAbsolutePath(),
                    ReportFileType.parse(reportFileType),
                    reportCreationTime);
            }

        } catch (ReportException e) {
            // Only ReportException is wrapped with the export error message from the bundle; other
            // runtime exceptions pass through unchanged.
            throw new ActionServiceException(ERROR_REPORT_EXPORT_MESSAGE, e,
                    true);
        }
    }

    private MlProject provideMlProject(ExportReportFileParameter parameter,
            ProjectManagerService projectManager) throws ActionServiceException {
        MlProject mlProject =
            projectManager.getMlProject(parameter.getMlProjectId());
        if (mlProject == null) {
            throw new ActionServiceException("MlProject not found");
        }
        return mlProject;
    }

    /**
     * An empty path is allowed only on desktop, where the user picks one in the dialog; elsewhere
     * the request fails. The file type is then given to FileUtils.appendExtension so the saved
     * name follows the chosen format.
     */
    private File provideSaveFilePath(ExportReportFileParameter parameter) {

        String filePath = parameter.getSaveFilePath();

        if (StringUtils.isEmpty(filePath)) {

            if (!ContextHolder.getContext().isDesktop()) {
                throw new ActionServiceException(EMPTY_FILE_PATH_PARAMETER);
            }

            filePath = getFileNameUsingDialog(parameter);
        }

        String filePathWithExtension =
            FileUtils.appendExtension(filePath, parameter.getFileType());
        return new File(filePathWithExtension);
    }

    private synchronized void setNativeDialog(
            NativeFileDialogService nativeDialog) {
        _nativeDialog = nativeDialog;
    }

    private void setReportService(ReportService reportService) {
        _reportService = reportService;
    }

    /**
     * Builds a save-style dialog limited to the single extension named by the requested
     * ReportFileType and preset to the last export path; it is protected, so a subclass can
     * override it.
     */
    protected NativeFileDialogConfig
        additionalConfiguration(
            ExportReportFileParameter param,
                ProjectPathsConfigurationItem projectPathsConfigurationItem) {

        NativeFileDialogConfig config = new NativeFileDialogConfig();

        config.setStyle(NativeFileDialogStyle.FILE_SAVE);

        String fileType = param.getFileType();
        ReportFileType reportType = ReportFileType.parse(fileType);
        String[] supportedExtensions = { reportType.getName() };

        ConfigUtils.setSupportedExtensions(config, supportedExtensions,
            supportedExtensions, false, false);

        ConfigUtils.setInitialFilepath(config,
            projectPathsConfigurationItem.getExportReportFilePath());

        return config;

    }

    protected void addNativeFileDialog(NativeFileDialogService service) {
        setNativeDialog(service);
    }

    protected void addReportService(ReportService service) {
        setReportService(service);
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {

        ExportReportFileParameter param =
                (ExportReportFileParameter) parameter;
        String parameterReportContentType =
            param.getReportDescription().getReportType();

        if (StringUtils.isEmpty(parameterReportContentType)) {
            throw new ActionServiceException(INVALID_REPORT_CONTENT_TYPE);
        }

        String parameterReportFileType = param.getFileType();
        if (StringUtils.isEmpty(parameterReportFileType)) {
            throw new ActionServiceException(INVALID_REPORT_FILE_TYPE);
        }

        String parameterSaveFilePath = param.getSaveFilePath();
        if (StringUtils.isNotEmpty(parameterSaveFilePath)) {
            File parentPath = new File(parameterSaveFilePath).getParentFile();

            if (parentPath == null || !parentPath.exists()) {
                throw new ActionServiceException(String.format(INVALID_EXPORT_PATH_VIEWABLE, parameterSaveFilePath), true);
            }
        }
    }

    /**
     * Read from the context on every call, never cached.
     */
    protected ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * Clears the field only when the departing service equals the bound one, so removing a service
     * that was already replaced keeps the newer binding; removeReportService follows the same
     * rule.
     */
    protected void removeNativeFileDialog(NativeFileDialogService service) {

        if (service.equals(getNativeDialog())) {
            setNativeDialog(null);
        }
    }

    protected void removeReportService(ReportService service) {

        if (service.equals(getReportService())) {
            setReportService(null);
        }
    }

}
