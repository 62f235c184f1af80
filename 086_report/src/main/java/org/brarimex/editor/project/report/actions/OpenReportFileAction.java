/*
 * Renders a stored project report as HTML and shows it in a dialog. checkParameter rejects a
 * missing project id, report description, type, target locale or id. longProcess then creates a
 * temporary HTML file and finds the report entry through the project, its per-locale BlProject and
 * the type and id. It reads the stored file into document statistics, renders an analyze or
 * cleanup report into the temp file and turns that into dialog data. Finally it deletes the temp
 * file and opens the dialog. The app resources and report services are set and cleared through the
 * add and remove methods.
 */
package org.brarimex.editor.project.report.actions;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.DateUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.report.action.commons.ReportDescription;
import org.brarimex.editor.project.report.services.ReportException;
import org.brarimex.editor.project.report.services.ReportService;
import org.brarimex.editor.project.report.services.commons.ReportContentType;
import org.brarimex.editor.project.report.services.commons.ReportFileType;
import org.brarimex.editor.project.report.services.commons.ReportHtmlHelper;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.configuration.ProjectReportFile;
import org.brarimex.editor.project.services.configuration.ReportProjectConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.statistics.DocumentStatistics;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenReportFileAction extends AbstractWuiAction {

    private static final Logger LOG = LoggerFactory.getLogger(OpenReportFileAction.class);

    /**
     * Base name and extension handed to the temp resources provider, so the rendered preview is
     * written to an .html temp file.
     */
    protected static final String REPORT_EXTENSION = ".html";
    protected static final String REPORT_NAME = "report";

    /**
     * Must be set through addAppResourcesService before longProcess runs, because longProcess uses
     * it directly to create the temp file.
     */
    private AppResourcesService _appResourcesService;

    /**
     * Reads stored report files into statistics and renders them as HTML; set by addReportService
     * and cleared by removeReportService.
     */
    private ReportService _reportService;

    @Override
    public Class<?> getParameterClass() {
        return OpenReportFileParameter.class;
    }

    /**
     * Turns the configured report entry into a File. It rejects a null entry (an unknown report
     * id), an empty path or a path that no longer exists on disk, all with the same message.
     */
    private File checkRepFilePath(ProjectReportFile reportFile) {
        if (reportFile == null) {
            throw new ActionServiceException("Bad rpt file path parameter", false);
        }
        String rptFilePath = reportFile.getPath();
        if (StringUtils.isEmpty(rptFilePath)) {
            throw new ActionServiceException("Bad rpt file path parameter", false);
        }
        File repFile = new File(rptFilePath);
        if (!repFile.exists()) {
            throw new ActionServiceException("Bad rpt file path parameter", false);
        }
        return repFile;
    }

    private synchronized AppResourcesService getAppResourcesService() {
        return _appResourcesService;
    }

    /**
     * Resolves the entry in three lookups: the MlProject by the parameter's id, the BlProject for
     * the report's target locale, then the entry by type and id in that project's report
     * configuration.
     */
    private ProjectReportFile getReportFile(OpenReportFileParameter parameter,
            ReportDescription reportDescriptionHolder) {
        ProjectManagerService projectManager = getProjectManager();
        if (projectManager == null) {
            throw new ActionServiceException("ProjectManagerService unavailable", false);
        }
        MlProject mlProject = provideMlProject(parameter, projectManager);

        Locale reportTargetLocale = getTargetLocale(reportDescriptionHolder);
        BlProject blProject = mlProject.getBlProject(reportTargetLocale);
        return getReportFileFromBlProject(reportDescriptionHolder, blProject);
    }

    /**
     * Only ANALYZE and CLEANUP are served; a type that parses to any other constant is rejected
     * like an unparseable one. The id is looked up as a string, so report id 7 is looked up as
     * "7". A missing entry comes back null and is rejected later by checkRepFilePath.
     */
    private ProjectReportFile getReportFileFromBlProject(ReportDescription reportDescriptionHolder,
            BlProject blProject) {
        ReportProjectConfigurationItem reportProjectConfigurationItem = blProject
                .getProjectConfigurationItem(ReportProjectConfigurationItem.class);
        ProjectReportFile projectReportFile = null;
        ReportContentType reportContentType = ReportContentType.parse(reportDescriptionHolder.getReportType());
        if (reportContentType == null) {
            throw new ActionServiceException(Messages.getString("OpenReportFileAction.0"), true); //$NON-NLS-1$
        }
        if (reportContentType == ReportContentType.ANALYZE) {
            projectReportFile = reportProjectConfigurationItem
                    .getAnalyzeReportFile(reportDescriptionHolder.getReportId().toString());
        } else if (reportContentType == ReportContentType.CLEANUP) {
            projectReportFile = reportProjectConfigurationItem
                    .getCleanupReportFile(reportDescriptionHolder.getReportId().toString());
        } else {
            throw new ActionServiceException(Messages.getString("OpenReportFileAction.0"), true); //$NON-NLS-1$
        }
        return projectReportFile;
    }

    private ReportService getReportService() {
        return _reportService;
    }

    /**
     * Any failure while building the locale from its string form, runtime ones included, is
     * rewrapped as an ActionServiceException so callers see only that type.
     */
    private Locale getTargetLocale(ReportDescription reportDescription) {
        try {
            return Locale.makeLocale(reportDescription.getTargetLocale());
        } catch (Exception e) {
            throw new ActionServiceException(e, false);
        }
    }

    private MlProject provideMlProject(OpenReportFileParameter parameter, ProjectManagerService projectManager)
            throws ActionServiceException {
        MlProject mlProject = projectManager.getMlProject(parameter.getMlProjectId());
        if (mlProject == null) {
            throw new ActionServiceException("MlProject not found");
        }
        return mlProject;
    }

    private String provideTempUserDirName() {
        return ContextHolder.getContext().getTempUserDir();
    }

    private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
        _appResourcesService = appResourcesService;
    }

    private void setReportService(ReportService reportService) {
        _reportService = reportService;
    }

    protected void addAppResourcesService(AppResourcesService service) {
        setAppResourcesService(service);
    }

    protected void addReportService(ReportService service) {
        setReportService(service);
    }

    /**
     * Checks only presence and parseability; whether the project, locale, entry and file exist is
     * found out later in longProcess. A type that parses but is neither ANALYZE nor CLEANUP passes
     * here and is rejected in getReportFileFromBlProject.
     */
    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        OpenReportFileParameter param = (OpenReportFileParameter) parameter;
        String mlProjectId = param.getMlProjectId();
        if (StringUtils.isEmpty(mlProjectId)) {
            throw new ActionServiceException("Invalid mlProjectId", false);
        }
        ReportDescription reportDescription = param.getReportDescription();
        if (reportDescription == null) {
            throw new ActionServiceException("Invalid reportDescription", false);
        }
        String parameterReportContentType = reportDescription.getReportType();
        if (StringUtils.isEmpty(parameterReportContentType)) {
            throw new ActionServiceException("Invalid report type", false);
        }
        ReportContentType reportContentType = ReportContentType.parse(parameterReportContentType);
        if (reportContentType == null) {
            throw new ActionServiceException("Invalid report type", false);
        }
        String targetLocale = reportDescription.getTargetLocale();
        if (StringUtils.isEmpty(targetLocale)) {
            throw new ActionServiceException("Invalid targetLocale", false);
        }
        Integer reportId = reportDescription.getReportId();
        if (reportId == null) {
            throw new ActionServiceException("Invalid reportId", false);
        }
    }

    protected ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {

        OpenReportFileParameter parameter = (OpenReportFileParameter) progressActionData.getActionParam();

        File tempReportFile;
        // The temp file is created before notifyStart, so a failure here throws before any
        // progress is reported.
        try {
            String tempUserDirName = provideTempUserDirName();

            tempReportFile = getAppResourcesService().getTempResourcesProvider().createTempFile(tempUserDirName,
                    "previewReportFile", REPORT_NAME, REPORT_EXTENSION);
        } catch (IOException e) {
            throw new ActionServiceException(Messages.getString("OpenReportFileAction.1"), e, true); //$NON-NLS-1$
        }

        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

        notifyStart(progressActionData);

        monitor.message(Messages.getString("OpenReportFileAction.2")); //$NON-NLS-1$

        // From here an unknown project, bad locale, unsupported type or missing file throws after
        // notifyStart has already run.
        ProjectReportFile projectReportFile = getReportFile(parameter, parameter.getReportDescription());

        File repFile = checkRepFilePath(projectReportFile);

        // Parsed again rather than returned from the lookup; it cannot be null here because
        // getReportFileFromBlProject already rejected unparseable types.
        ReportContentType reportContentType = ReportContentType.parse(parameter.getReportDescription().getReportType());

        // Progress is split as 10 after the lookup, a sub-monitor of 40 for reading and another 40
        // for rendering, 10 + 40 + 40 = 90, and monitor.finished() ends the whole monitor after
        // rendering.
        monitor.donePerc(10);

        ProcessMonitor processMonitor = monitor.getSubMonitor(40);

        // Parses the stored file according to its content type into per-document statistics, which
        // feed whichever renderer runs below.
        List<DocumentStatistics> documentStatistics = getReportService().readRptFile(repFile, reportContentType);

        long creationDate = projectReportFile.getCreationDate();
        String reportCreationTime = null;
        // -1 means no creation date is stored; the time stays null then
        if (creationDate != -1) {
            reportCreationTime = DateUtils.getSimpleDateTimeValue(creationDate);
        }

        // Both flags come from the stored entry and affect only the analyze report; the cleanup
        // report uses only the creation time.
        boolean wordPercentages = projectReportFile.isWordPercentages();
        boolean writeFuzzyRepsAsFuzzyMatches = projectReportFile.isIncludeInternalMatchesAsTmMatches();

        processMonitor.finished();

        processMonitor = monitor.getSubMonitor(40);
        processMonitor.message(Messages.getString("OpenReportFileAction.3")); //$NON-NLS-1$

        try {

            // The else branch handles CLEANUP, the only other type that can reach this point.
            if (reportContentType == ReportContentType.ANALYZE) {
                getReportService().createAnalyzeReport( //
                        documentStatistics, //
                        tempReportFile.getAbsolutePath(), //
                        ReportFileType.HTML, //
                        writeFuzzyRepsAsFuzzyMatches, //
                        wordPercentages);
            } else {
                getReportService().createCleanupReport( //
                        documentStatistics, //
                        tempReportFile.getAbsolutePath(), //
                        ReportFileType.HTML, //
                        reportCreationTime);
            }

        } catch (ReportException e) {
            throw new ActionServiceException(Messages.getString("OpenReportFileAction.4"), e, true); //$NON-NLS-1$
        }

        monitor.finished();

        // Built from the temp file's path, so it has to run before that file is deleted below.
        Map<String, Object> updateDialogMap = ReportHtmlHelper.prepareReportHtml(tempReportFile.getAbsolutePath());

        // A failed delete is only logged, so the dialog still opens with the already prepared
        // data.
        try {
            FileUtils.forceDelete(tempReportFile);
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
        }

        // The dialog kind follows the same analyze or cleanup split as the rendering.
        InitDialogData initDialogData;
        if (reportContentType == ReportContentType.ANALYZE) {
            initDialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.ANALYZE_REPORT);
        } else {
            initDialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.CLEANUP_REPORT);
        }

        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        atomicOpenDialog(dialog, initDialogData);
        atomicUpdateDialog(dialog, updateDialogMap, initDialogData);
    }

    /**
     * Clears the field only when it still holds an equal instance, so removing an older service
     * does not drop a newer one that was already added.
     */
    protected void removeAppResourcesService(AppResourcesService service) {
        if (service.equals(getAppResourcesService())) {
            setAppResourcesService(null);
        }
    }

    /**
     * Same equality guard as removeAppResourcesService, applied to the report service.
     */
    protected void removeReportService(ReportService service) {
        if (service.equals(getReportService())) {
            setReportService(null);
        }
    }
}
