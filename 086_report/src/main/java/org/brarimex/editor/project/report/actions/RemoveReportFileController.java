/*
 * Removes report entries from a project's report configuration and can also delete their files
 * from disk. internalHandle resolves the MlProject, then handles each report description in turn.
 * For each one it picks the BlProject of the target locale and removes the analyze or cleanup
 * entry with that id. It deletes the file when requested and writes the configuration item back
 * only if something was removed. Afterwards it flags the project grid for a report refresh and
 * returns an empty model with the simple view.
 */
package org.brarimex.editor.project.report.actions;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.report.action.commons.ReportDescription;
import org.brarimex.editor.project.report.services.commons.ReportContentType;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.configuration.ProjectReportFile;
import org.brarimex.editor.project.services.configuration.ReportProjectConfigurationItem;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.foundation.locale.Locale;

public class RemoveReportFileController extends AbstractWuiController {

    /**
     * Used as a String.format pattern, with the exception text as its argument, when a disk delete
     * fails.
     */
    protected static final String ERROR_OCURRED_VIEWABLE = Messages.getString("RemoveReportFileController.0"); //$NON-NLS-1$
    protected static final String ML_PROJECT_NOT_FOUND = "MlProject not found"; //$NON-NLS-1$
    protected static final String PROJECT_MANAGER_SERVICE_UNAVAILABLE = "ProjectManagerService unavailable"; //$NON-NLS-1$
    protected static final String UNKNOWN_REPORT_DESCR_VIEWABLE = Messages.getString("RemoveReportFileController.1"); //$NON-NLS-1$
    protected static final String UNKNOWN_REPORT_TYPE_VIEWABLE = Messages.getString("RemoveReportFileController.2"); //$NON-NLS-1$

    @Override
    public Class<?> getParameterClass() {
        return RemoveReportFileParameter.class;
    }

    /**
     * By the time this runs the entry is already gone from the configuration item; if the delete
     * throws, the exception leaves removeFileFromBlProject before the item is written back.
     */
    private void deleteReport(ProjectReportFile projectReportFile) {
        File reportFile = new File(projectReportFile.getPath());
        try {
            FileUtils.forceDelete(reportFile);
        } catch (IOException e) {
            String message = String.format(ERROR_OCURRED_VIEWABLE, e.toString());
            throw new ControllerServiceException(message, e, true);
        }
    }

    /**
     * Descriptions are handled in order with no rollback. If one fails on a null entry, bad
     * locale, unknown type or delete error, the earlier ones stay removed and the later ones are
     * skipped. An empty array removes nothing.
     */
    private void doRemoveFiles(ReportDescription[] reportDescription, MlProject mlProject, boolean deleteAlso) {
        for (ReportDescription reportDescriptionHolder : reportDescription) {
            if (reportDescriptionHolder == null) {
                throw new ControllerServiceException(UNKNOWN_REPORT_DESCR_VIEWABLE, true);
            }

            Locale reportTargetLocale = getTargetLocale(reportDescriptionHolder);
            BlProject blProject = mlProject.getBlProject(reportTargetLocale);
            removeFileFromBlProject(reportDescriptionHolder, blProject, deleteAlso);
        }

    }

    /**
     * Any failure to build the locale from its string is rewrapped as a
     * ControllerServiceException.
     */
    private Locale getTargetLocale(ReportDescription reportDescription) {
        try {
            return Locale.makeLocale(reportDescription.getTargetLocale());
        } catch (Exception e) {
            throw new ControllerServiceException(e);
        }
    }

    private MlProject provideMlProject(RemoveReportFileParameter parameter, ProjectManagerService projectManager)
            throws ControllerServiceException {
        MlProject mlProject = projectManager.getMlProject(parameter.getMlProjectId());
        if (mlProject == null) {
            throw new ControllerServiceException(ML_PROJECT_NOT_FOUND);
        }
        return mlProject;
    }

    /**
     * Runs after every request that gets this far, even when nothing was removed, so the grid
     * reloads its report list.
     */
    private void refreshProjectReferenceGrid() {
        ProjectGrid projectGrid = getWuiElementHolder().getElement(ProjectGrid.class);
        projectGrid.setReportsRefreshNeeded(true);
        createState(projectGrid);
    }

    /**
     * Returns true once an entry with the report id exists and is removed; otherwise it passes the
     * incoming flag through unchanged. An unknown id is not an error and deletes nothing.
     */
    private boolean removeAnalyzeReportFile(ReportDescription reportDescriptionHolder, boolean deleteFromDisk,
            ReportProjectConfigurationItem reportProjectConfigurationItem, boolean blProjectChanged) {
        ProjectReportFile analyzeProjectReportFile = reportProjectConfigurationItem
                .getAnalyzeReportFile(reportDescriptionHolder.getReportId().toString());
        if (analyzeProjectReportFile != null) {

            reportProjectConfigurationItem.removeAnalayzeProjectReportFile(reportDescriptionHolder.getReportId());
            blProjectChanged = true;
            if (deleteFromDisk) {
                deleteReport(analyzeProjectReportFile);
            }
        }
        return blProjectChanged;
    }

    /**
     * Same as removeAnalyzeReportFile, but for the cleanup entries.
     */
    private boolean removeCleanupReportFile(ReportDescription reportDescriptionHolder, boolean deleteFromDisk,
            ReportProjectConfigurationItem reportProjectConfigurationItem, boolean blProjectChanged) {
        ProjectReportFile cleanupProjectreportFile = reportProjectConfigurationItem
                .getCleanupReportFile(reportDescriptionHolder.getReportId().toString());
        if (cleanupProjectreportFile != null) {

            reportProjectConfigurationItem.removeCleanupProjectReportFile(reportDescriptionHolder.getReportId());
            blProjectChanged = true;
            if (deleteFromDisk) {
                deleteReport(cleanupProjectreportFile);
            }
        }
        return blProjectChanged;
    }

    private void removeFileFromBlProject(ReportDescription reportDescriptionHolder, BlProject blProject,
            boolean deleteFromDisk) {
        ReportProjectConfigurationItem reportProjectConfigurationItem = blProject
                .getProjectConfigurationItem(ReportProjectConfigurationItem.class);
        boolean blProjectChanged = false;
        // A type that parses but is neither ANALYZE nor CLEANUP is not an error here; neither
        // branch runs and nothing changes.
        ReportContentType reportContentType = ReportContentType.parse(reportDescriptionHolder.getReportType());
        if (reportContentType == null) {
            throw new ControllerServiceException(UNKNOWN_REPORT_TYPE_VIEWABLE, true);
        }
        if (reportContentType == ReportContentType.ANALYZE) {
            blProjectChanged = removeAnalyzeReportFile(reportDescriptionHolder, deleteFromDisk,
                    reportProjectConfigurationItem, blProjectChanged);
        }
        if (reportContentType == ReportContentType.CLEANUP) {
            blProjectChanged = removeCleanupReportFile(reportDescriptionHolder, deleteFromDisk,
                    reportProjectConfigurationItem, blProjectChanged);
        }
        // Written back only when an entry was removed, so a request for unknown ids leaves the
        // project configuration untouched.
        if (blProjectChanged) {
            blProject.updateProjectConfigurationItem(reportProjectConfigurationItem);
        }
    }

    protected ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {
        RemoveReportFileParameter param = (RemoveReportFileParameter) parameter;

        ProjectManagerService projectManager = getProjectManager();
        if (projectManager == null) {
            throw new ControllerServiceException(PROJECT_MANAGER_SERVICE_UNAVAILABLE);
        }
        MlProject mlProject = provideMlProject(param, projectManager);

        ReportDescription[] reportDescriptorList = param.getReportList();

        doRemoveFiles(reportDescriptorList, mlProject, param.isDeleteAlso());

        refreshProjectReferenceGrid();

        // The model stays empty; the grid refresh above is the visible result.
        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");

    }

}
