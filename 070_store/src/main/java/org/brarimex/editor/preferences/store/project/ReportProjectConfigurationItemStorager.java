/*
 * Saves a ReportProjectConfigurationItem under a reports element below the project configuration
 * root. Analysis reports and cleanup reports go into two child lists of report entries, and the
 * default report path becomes a property of the reports element. Each stored report holds a path
 * and a UTC creation date, and analysis reports add two boolean flags that cleanup reports lack.
 * Loading rebuilds ProjectReportFile objects from those entries, derives each name from its path
 * and adds them back by category. copyItemData duplicates both report maps and the default path
 * between in-memory items.
 */
package org.brarimex.editor.preferences.store.project;

import java.io.File;
import java.util.Set;

import org.brarimex.editor.commons.utils.DateUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.configuration.services.StorePathUtil;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.project.services.configuration.ProjectReportFile;
import org.brarimex.editor.project.services.configuration.ReportProjectConfigurationItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportProjectConfigurationItemStorager
        extends AbstractStorager<ReportProjectConfigurationItem> {

    // ---------------------- Constants

    private static final String ANALYZE_REPORTS = "analyzeReports";

    private static final String CLEANUP_REPORTS = "cleanupReports";

    private static final String CREATION_DATE = "creationDate";

    private static final Logger LOG = LoggerFactory
            .getLogger(ReportProjectConfigurationItemStorager.class);

    private static final String REPORT = "report";

    /**
     * This key holds the same string as REPORT_LOCATION, so the default path sits under the same
     * key name on the reports element as each report's path does on its own entry.
     */
    private static final String REPORT_DEFAULT_PATH = "reportLocation";

    private static final String REPORT_LOCATION = "reportLocation";

    private static final String REPORTS = "reports";

    private static final String WORD_PERCENTAGES = "wordPercentages";

    private static final String WRITE_FUZZY_REPS_AS_FUZZY_MATCHES = "writeFuzzyRepsAsFuzzyMatches";

    // ---------------------- Local methods

    private ProjectReportFile copyFile(ProjectReportFile projectReportFile) {
        // Builds a new ProjectReportFile carrying both dates, the name, the path and both flags,
        // so the target item never shares a ProjectReportFile instance with the source.
        ProjectReportFile copy = new ProjectReportFile();
        copy.setCreationDate(projectReportFile.getCreationDate());
        copy.setLastUpdate(projectReportFile.getLastUpdate());
        copy.setName(projectReportFile.getName());
        copy.setPath(projectReportFile.getPath());
        copy.setIncludeInternalMatchesAsTmMatches(projectReportFile
                .isIncludeInternalMatchesAsTmMatches());
        copy.setWordPercentages(projectReportFile.isWordPercentages());

        return copy;
    }

    private void loadAnalyzerReports(ConfigurationStoreService store,
            ReportProjectConfigurationItem item,
            ElementReference reportsElement) throws ConfigurationStoreException {
        ElementReference analyzeReportsElement = store.getElement(reportsElement,
                ANALYZE_REPORTS);
        // Entries are addressed by position through StorePathUtil.arrayElement, with the loop
        // running from 1 to count; for example, three stored reports are read as positions 1, 2
        // and 3.
        int count = store.countElements(analyzeReportsElement, REPORT);
        for (int i = 1; i <= count; i++) {
            ElementReference report = store.getElement(analyzeReportsElement,
                    StorePathUtil.arrayElement(REPORT, i));
            String reportPathValue = store.getProperty(report, REPORT_LOCATION);
            String reportCreationDateValue = store.getProperty(report,
                    CREATION_DATE);
            // An entry missing either its location or its creation date is skipped with an error
            // log rather than added half-filled, because both values are needed to build the
            // report.
            if (!StringUtils.isEmpty(reportPathValue)
                    && !StringUtils.isEmpty(reportCreationDateValue)) {
                ProjectReportFile projectReportFile = new ProjectReportFile();
                projectReportFile.setPath(reportPathValue);
                Long creationDate = DateUtils
                        .convertUTCDateToTimestamp(reportCreationDateValue);
                projectReportFile.setCreationDate(creationDate);
                // The display name is the last path segment; for example, a location of
                // reports/analysis.html gives analysis.html.
                String name = new File(reportPathValue).getName();
                projectReportFile.setName(name);
                // Both flags default to the values a new ProjectReportFile already has, so an
                // entry written without them loads with those defaults.
                Boolean booleanIncludeInternalMatchesAsTmMatches = store
                        .getBooleanProperty(report,
                                WRITE_FUZZY_REPS_AS_FUZZY_MATCHES,
                                projectReportFile
                                        .isIncludeInternalMatchesAsTmMatches());
                projectReportFile.setIncludeInternalMatchesAsTmMatches(
                        booleanIncludeInternalMatchesAsTmMatches);
                Boolean booleanPropertyWordPercentages = store
                        .getBooleanProperty(report, WORD_PERCENTAGES,
                                projectReportFile.isWordPercentages());
                projectReportFile
                        .setWordPercentages(booleanPropertyWordPercentages);
                item.addAnalyzeReportFile(projectReportFile);
            } else {
                LOG.error("Null parameters");
            }
        }
    }

    private void loadCleanupReports(ConfigurationStoreService store,
            ReportProjectConfigurationItem item,
            ElementReference reportsElement) throws ConfigurationStoreException {
        ElementReference cleanupReportsElement = store.getElement(reportsElement,
                CLEANUP_REPORTS);
        // Cleanup entries are read the same way as analysis entries, but only the path, the
        // creation date and the derived name are set; no flags are read for them.
        int count = store.countElements(cleanupReportsElement, REPORT);
        for (int i = 1; i <= count; i++) {
            ElementReference report = store.getElement(cleanupReportsElement,
                    StorePathUtil.arrayElement(REPORT, i));
            String reportPathValue = store.getProperty(report, REPORT_LOCATION);
            String reportCreationDateValue = store.getProperty(report,
                    CREATION_DATE);
            if (!StringUtils.isEmpty(reportPathValue)
                    && !StringUtils.isEmpty(reportCreationDateValue)) {
                ProjectReportFile projectReportFile = new ProjectReportFile();
                projectReportFile.setPath(reportPathValue);
                projectReportFile.setCreationDate(
                        DateUtils.convertUTCDateToTimestamp(reportCreationDateValue));
                String name = new File(reportPathValue).getName();
                projectReportFile.setName(name);
                item.addCleanupReportFile(projectReportFile);
            } else {
                LOG.error("Null parameters");
            }
        }
    }

    private void storeAnalyzeReports(ConfigurationStoreService store,
            ReportProjectConfigurationItem item,
            ElementReference reprotsElement) throws ConfigurationStoreException {
        // A new analyzeReports child is added under the reports element, with one report child for
        // each ID in the item.
        ElementReference analyzeReprotsElement = store.addProperty(reprotsElement,
                ANALYZE_REPORTS, null);
        for (String fileIds : item.getAnalyzeReportIds()) {
            ElementReference report = store.addProperty(analyzeReprotsElement,
                    REPORT, null);
            // Each ID is resolved to its ProjectReportFile through the item, and that file's path
            // is written as the report location.
            ProjectReportFile projectReportFile = item
                    .getAnalyzeReportFile(fileIds);
            store.addProperty(report, REPORT_LOCATION,
                    projectReportFile.getPath());
            // A creation date of -1 is replaced by the current time, so every stored entry has a
            // date and the loader, which skips entries without one, will read it back.
            if (projectReportFile.getCreationDate() != -1) {
                store.addProperty(report, CREATION_DATE,
                        DateUtils.convertTimestamptToUTCDate(
                                projectReportFile.getCreationDate()));
            } else {
                store.addProperty(report, CREATION_DATE,
                        DateUtils.convertTimestamptToUTCDate(
                                System.currentTimeMillis()));
            }

            // The flags are written as "true" or "false" under the keys that loadAnalyzerReports
            // reads.
            store.addProperty(report, WRITE_FUZZY_REPS_AS_FUZZY_MATCHES,
                    Boolean.valueOf(
                            projectReportFile.isIncludeInternalMatchesAsTmMatches())
                            .toString());
            store.addProperty(report, WORD_PERCENTAGES, Boolean
                    .valueOf(projectReportFile.isWordPercentages()).toString());
        }
    }

    private void storeCleanupReports(ConfigurationStoreService store,
            ReportProjectConfigurationItem item,
            ElementReference reprotsElement) throws ConfigurationStoreException {
        ElementReference cleanupReprotsElement = store.addProperty(reprotsElement,
                CLEANUP_REPORTS, null);
        // Cleanup entries are written with only a location and a creation date, the two values
        // that loadCleanupReports uses.
        for (String fileId : item.getCleanupReportIds()) {
            ElementReference report = store.addProperty(cleanupReprotsElement,
                    REPORT, null);
            ProjectReportFile projectReportFile = item.getCleanupReportFile(fileId);
            store.addProperty(report, REPORT, null);
            store.addProperty(report, REPORT_LOCATION,
                    projectReportFile.getPath());
            // As for analysis reports, an unset date of -1 is stored as the time of this call.
            if (projectReportFile.getCreationDate() != -1) {
                store.addProperty(report, CREATION_DATE,
                        DateUtils.convertTimestamptToUTCDate(
                                projectReportFile.getCreationDate()));
            } else {
                store.addProperty(report, CREATION_DATE,
                        DateUtils.convertTimestamptToUTCDate(
                                System.currentTimeMillis()));
            }
        }
    }

    // ---------------------- Override methods

    @Override
    protected void copyItemData(ReportProjectConfigurationItem sourceItem,
            ReportProjectConfigurationItem targetItem) {
        // Both report categories are walked by ID, and each report is duplicated through copyFile
        // before it is added to the target.
        Set<String> analyzeKeys = sourceItem.getAnalyzeReportIds();
        for (String key : analyzeKeys) {
            ProjectReportFile projectReportFile = sourceItem
                    .getAnalyzeReportFile(key);
            targetItem.addAnalyzeReportFile(copyFile(projectReportFile));
        }
        Set<String> cleanupKeys = sourceItem.getCleanupReportIds();
        for (String key : cleanupKeys) {
            ProjectReportFile projectReportFile = sourceItem.getCleanupReportFile(
                    key);
            targetItem.addCleanupReportFile(copyFile(projectReportFile));
        }
        targetItem.setDefaultPath(sourceItem.getDefaultPath());
    }

    @Override
    protected ReportProjectConfigurationItem createFactoryItem(MlProjectOptionsType mlProjectOptionsType) {
        return new ReportProjectConfigurationItem();
    }

    protected Logger getLog() {
        return LOG;
    }

    protected String getStoragerRootElementName() {
        return REPORTS;
    }

    @Override
    protected void loadProjectConfigurationItem(
            ConfigurationStoreService store, String storeConfigurationPath,
            ReportProjectConfigurationItem targetItem) {
        ElementReference projectConfigurationElement = getRootElement(store,
                storeConfigurationPath);
        ElementReference reportsElement = store.getElement(
                projectConfigurationElement, getStoragerRootElementName());
        if (reportsElement != null) {
            loadAnalyzerReports(store, targetItem, reportsElement);
            loadCleanupReports(store, targetItem, reportsElement);
            // The default path is set only when its key is present, so otherwise the item keeps
            // its existing default.
            if (store.containsElement(reportsElement, REPORT_DEFAULT_PATH)) {
                targetItem.setDefaultPath(
                        store.getProperty(reportsElement, REPORT_DEFAULT_PATH));
            }
        }
    }

    @Override
    protected void storeProjectConfigurationItem(
            ReportProjectConfigurationItem projectConfigurationItem,
            ConfigurationStoreService store, String storeConfigurationPath)
            throws ProjectConfigurationItemStoragerException {
        ElementReference projectConfigurationElementReference = getRootElement(
                store, storeConfigurationPath);
        try {
            // The analysis reports, the cleanup reports and the default path are all written
            // beneath the element returned by recreateStoragerRootElement.
            ElementReference reprotsElement = recreateStoragerRootElement(store,
                    projectConfigurationElementReference);
            storeAnalyzeReports(store, projectConfigurationItem, reprotsElement);
            storeCleanupReports(store, projectConfigurationItem, reprotsElement);
            // The default path is written unconditionally here, while the loader reads it only
            // when the key exists.
            store.addProperty(reprotsElement, REPORT_DEFAULT_PATH,
                    projectConfigurationItem.getDefaultPath());
        } catch (ConfigurationStoreException e) {
            // A store error from any of these steps is wrapped in
            // ProjectConfigurationItemStoragerException.
            throw new ProjectConfigurationItemStoragerException(e);
        }
    }

}
