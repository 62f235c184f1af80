/*
 * Mutable parameter bundle for a transcheck run: a progress monitor, project transcheck data, the
 * report file path, the tests configuration and the XLIFF file paths. Every field starts as null
 * until its setter is called, and nothing here checks that a field was set. Getters return the
 * stored references as they are, so objects passed in stay shared with whoever set them.
 */
package org.brarimex.editor.transcheck.services;

import java.util.List;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.transcheck.services.config.ProjectTranscheckData;
import org.brarimex.editor.transcheck.services.config.TranscheckTestsConfiguration;

public class TranscheckServiceConfiguration {

    private ProcessMonitor _monitor;

    private ProjectTranscheckData _projectTranscheckData;

    /**
     * Where the report is to be written; no check is made that the path is present or usable.
     */
    private String _reportFilePath;

    private TranscheckTestsConfiguration _transcheckTestsConfiguration;

    /**
     * Paths of the XLIFF files to check; the list is stored and returned without copying, so later
     * changes made by the caller show up here.
     */
    private List<String> _xliffFilePaths;

    public ProcessMonitor getMonitor() {
        return _monitor;
    }

    public ProjectTranscheckData getProjectTranscheckData() {
        return _projectTranscheckData;
    }

    public String getReportFilePath() {
        return _reportFilePath;
    }

    public TranscheckTestsConfiguration getTranscheckTestsConfiguration() {
        return _transcheckTestsConfiguration;
    }

    public List<String> getXliffFilePaths() {
        return _xliffFilePaths;
    }

    public void setMonitor(ProcessMonitor monitor) {
        _monitor = monitor;
    }

    public void setProjectTranscheckData(ProjectTranscheckData projectTranscheckData) {
        _projectTranscheckData = projectTranscheckData;
    }

    public void setReportFilePath(String reportFilePath) {
        _reportFilePath = reportFilePath;
    }

    public void setTranscheckTestsConfiguration(TranscheckTestsConfiguration transcheckTestsConfiguration) {
        _transcheckTestsConfiguration = transcheckTestsConfiguration;
    }

    public void setXliffFilePaths(List<String> xliffFilePaths) {
        _xliffFilePaths = xliffFilePaths;
    }

}
