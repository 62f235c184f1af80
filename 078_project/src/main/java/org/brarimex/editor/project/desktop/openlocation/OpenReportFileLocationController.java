/*
 * Opens the folder containing an analyze or cleanup report file for one target language.
 * checkParameter requires a report description with an entity id, a type accepted by
 * ReportContentType.isValid and a non-empty target locale. getLocation converts the locale, takes
 * that language's project, picks the report by type and id, and returns its parent directory. When
 * no report matches, it returns an empty string, which makes the base class show the not-found
 * message.
 */
package org.brarimex.editor.project.desktop.openlocation;

import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.desktop.openlocation.OpenReportFileLocationParameter.OpenReportDescription;
import org.brarimex.editor.project.report.services.commons.ReportContentType;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.configuration.ProjectReportFile;
import org.brarimex.editor.project.services.configuration.ReportProjectConfigurationItem;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenReportFileLocationController extends AbstractOpenLocationController<OpenReportFileLocationParameter> {

    private static final Logger LOG = LoggerFactory.getLogger(OpenReportFileLocationController.class);

    /**
     * Developer messages for the description-level checks, used alongside the inherited ones.
     */
    protected static final String REPORT_DESCRIPTION_EMPTY = "Report description empty";
    protected static final String SENT_INVALID_REPORT_TYPE = "Sent invalid report content type";

    /**
     * Chooses the getter from the parsed content type and passes the integer id as its decimal
     * string, so 42 becomes "42"; any type other than ANALYZE or CLEANUP leaves the result null.
     */
    private ProjectReportFile getProjectReportFile(OpenReportDescription openReportDescription, BlProject blProject) {

        ReportProjectConfigurationItem reportProjectConfigurationItem = blProject
                .getProjectConfigurationItem(ReportProjectConfigurationItem.class);

        ReportContentType reportContentType = ReportContentType.parse(openReportDescription.getReportType());

        ProjectReportFile projectReportFile = null;

        if (reportContentType == ReportContentType.ANALYZE) {
            projectReportFile = reportProjectConfigurationItem
                    .getAnalyzeReportFile(openReportDescription.getEntityId().toString());
        }

        // A separate if rather than else-if; the two constants cannot both match, so the result is
        // the same.
        if (reportContentType == ReportContentType.CLEANUP) {
            projectReportFile = reportProjectConfigurationItem
                    .getCleanupReportFile(openReportDescription.getEntityId().toString());
        }

        return projectReportFile;
    }

    /**
     * Converts the description's locale string with Locale.get; checkParameter has already
     * rejected an empty one.
     */
    private Locale getTargetLanguage(OpenReportDescription reportDescription) {

        String targetLocale = reportDescription.getTargetLocale();

        return Locale.get(targetLocale);
    }

    @Override
    protected void checkParameter(OpenReportFileLocationParameter parameter) {

        OpenReportDescription openReportDescription = parameter.getOpenReportDescription();

        // Checked first, since every later check reads from the description.
        if (openReportDescription == null) {
            throw new ControllerServiceException(REPORT_DESCRIPTION_EMPTY);
        }

        Integer reportId = openReportDescription.getEntityId();

        if (reportId == null) {
            throw new ControllerServiceException(ENTITY_ID_NOT_SENT);
        }

        String reportType = openReportDescription.getReportType();

        // Validating here means the parse in getProjectReportFile only ever sees a type that
        // isValid accepted.
        if (!ReportContentType.isValid(reportType)) {
            throw new ControllerServiceException(SENT_INVALID_REPORT_TYPE);
        }

        String targetLocale = openReportDescription.getTargetLocale();

        if (StringUtils.isEmpty(targetLocale)) {
            throw new ControllerServiceException(TARGET_LOCALE_NOT_SENT);
        }
    }

    @Override
    protected String getLocation(MlProject mlProject, OpenReportFileLocationParameter parameter) {

        OpenReportDescription openReportDescription = parameter.getOpenReportDescription();

        Locale targetLanguage = getTargetLanguage(openReportDescription);

        BlProject blProject = mlProject.getBlProject(targetLanguage);

        ProjectReportFile reportFile = getProjectReportFile(openReportDescription, blProject);

        // Starts as an empty string, so a missing report yields "" rather than null;
        // internalHandle treats both as not found.
        String reportFileLocation = "";

        if (reportFile != null) {
            reportFileLocation = FilePathUtils.provideParentDir(reportFile.getPath());
        }

        return reportFileLocation;
    }

    @Override
    protected Logger getLog() {
        return LOG;
    }

}
