/*
 * Keeps two insertion-ordered lists of report files, one for analyze and one for cleanup, each
 * keyed by the string form of its own counter, plus a default path. Adding a report stamps it with
 * its file's last-modified time before storing it. The item counts as modified when its own flag
 * is set or any stored report says it is modified, and clearModified resets both levels.
 */
package org.brarimex.editor.project.services.configuration;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.services.BlProjectConfigurationItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportProjectConfigurationItem implements BlProjectConfigurationItem {

    private static final Logger LOG = LoggerFactory.getLogger(ReportProjectConfigurationItem.class);

    private static final String NULL_PROJECT_REPORT_FILE = "Null ProjectReportFile";

    /**
     * Next key for the analyze map. It starts at 0 and only grows, so the first report gets key
     * "0", the next "1", and a removed key is never handed out again.
     */
    private Integer _analyzeId;

    private final Map<String, ProjectReportFile> _analyzeReportFiles = new LinkedHashMap<String, ProjectReportFile>();

    /**
     * Same counter scheme for the cleanup map, advanced through getNextCleanupId.
     */
    private Integer _cleanupId;

    private final Map<String, ProjectReportFile> _cleanupReportFiles = new LinkedHashMap<String, ProjectReportFile>();

    private String _defaultPath;

    private boolean _modified;

    public ReportProjectConfigurationItem() {
        _analyzeId = 0;
        _cleanupId = 0;
    }

    public void addAnalyzeReportFile(ProjectReportFile projectReportFile) {
        if (projectReportFile != null) {
            String reportPath = projectReportFile.getPath();
            // File.lastModified returns 0 when the path does not exist or cannot be read, so a
            // missing report is stored with a last update of 0.
            long lastModifed = new File(reportPath).lastModified();
            projectReportFile.setLastUpdate(lastModifed);

            // The post-increment stores the report under the current counter value and then
            // advances it: with _analyzeId at 2 the key is "2" and the counter becomes 3.
            getAnalyzeReportFiles().put((_analyzeId++).toString(), projectReportFile);
            setModified(true);
        } else {
            LOG.error(NULL_PROJECT_REPORT_FILE);
        }
    }

    public void addCleanupReportFile(ProjectReportFile projectReportFile) {
        if (projectReportFile != null) {
            String reportPath = projectReportFile.getPath();
            long lastModifed = new File(reportPath).lastModified();
            projectReportFile.setLastUpdate(lastModifed);

            getCleanupReportFiles().put(getNextCleanupId().toString(), projectReportFile);
            setModified(true);
        } else {
            LOG.error(NULL_PROJECT_REPORT_FILE);
        }
    }

    @Override
    public void clearModified() {
        setModified(false);
        // The report flags are cleared too, since isModified would otherwise stay true while any
        // stored report is still marked modified.
        clearReportsModifed();
    }

    public ProjectReportFile getAnalyzeReportFile(String reportId) {
        return getAnalyzeReportFiles().get(reportId);
    }

    public Set<String> getAnalyzeReportIds() {
        // The returned set is the live key view of the map, so it reflects later adds and removes.
        return getAnalyzeReportFiles().keySet();
    }

    public ProjectReportFile getCleanupReportFile(String reportId) {
        return getCleanupReportFiles().get(reportId);
    }

    public Set<String> getCleanupReportIds() {
        return getCleanupReportFiles().keySet();
    }

    public String getDefaultPath() {
        return _defaultPath;
    }

    @Override
    public boolean isModified() {
        // Combines the item's own flag with the per-report flags, so editing a stored report marks
        // the configuration modified without touching _modified.
        return _modified || isAnyReportModified();
    }

    /**
     * The Integer id is turned into the same string form as the map key, e.g. 3 becomes "3".
     * Removing a report sets the modified flag.
     */
    public void removeAnalayzeProjectReportFile(Integer projectReportId) {
        if (projectReportId != null) {
            getAnalyzeReportFiles().remove(projectReportId.toString());
            setModified(true);
        } else {
            LOG.error(NULL_PROJECT_REPORT_FILE);
        }
    }

    public void removeCleanupProjectReportFile(Integer projectReportId) {
        if (projectReportId != null) {
            getCleanupReportFiles().remove(projectReportId.toString());
            setModified(true);
        } else {
            LOG.error(NULL_PROJECT_REPORT_FILE);
        }
    }

    public void setDefaultPath(String defaultPath) {
        // Null or empty paths are ignored, as is the current value, so only a real change sets the
        // flag.
        if (StringUtils.isNotEmpty(defaultPath) && !defaultPath.equals(_defaultPath)) {
            _defaultPath = defaultPath;
            setModified(true);
        }
    }

    private void clearAnalyzeReportsModifed() {
        getAnalyzeReportFiles().values().forEach(report -> report.clearModified());
    }

    private void clearCleanupReportsModifed() {
        getCleanupReportFiles().values().forEach(report -> report.clearModified());
    }

    private void clearReportsModifed() {
        clearAnalyzeReportsModifed();
        clearCleanupReportsModifed();
    }

    private Map<String, ProjectReportFile> getAnalyzeReportFiles() {
        return _analyzeReportFiles;
    }

    private Map<String, ProjectReportFile> getCleanupReportFiles() {
        return _cleanupReportFiles;
    }

    private Integer getNextCleanupId() {
        // Returns the current value, then advances the counter.
        return _cleanupId++;
    }

    private boolean isAnyAnalyzeReportModified() {
        return getAnalyzeReportFiles().values().stream().anyMatch(ProjectReportFile::isModified);
    }

    private boolean isAnyCleanupReportModified() {
        return getCleanupReportFiles().values().stream().anyMatch(ProjectReportFile::isModified);
    }

    private boolean isAnyReportModified() {
        return isAnyAnalyzeReportModified() || isAnyCleanupReportModified();
    }

    private void setModified(boolean modified) {
        _modified = modified;
    }
}
