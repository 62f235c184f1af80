/*
 * Parameter object for TranscheckService.checkFiles that gathers a file-level check run into one
 * value: the progress monitor, project and report naming, source and target locales, the XLIFF
 * files to check, repositories, terminology URLs, and the batching and next-gen settings. Each
 * field has a plain getter and setter pair. No setter validates or copies its argument, so the
 * object carries exactly what the caller put in. Fields that are never set stay null, 0 or false.
 */
package org.brarimex.editor.transcheck.services;

import java.util.List;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.transcheck.services.config.TranscheckRepositoriesHolder;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;
import org.brarimex.foundation.locale.Locale;

public class TranscheckFilesServiceConfiguration {

    private ProcessMonitor _monitor;

    private String _projectName;

    private String _reportFilePath;

    /**
     * Primitive int, so it reads 0 until setNextGenTranscheckConfigId is called. It has the same
     * type as the int configId parameter of runNextGenTranscheck.
     */
    private int _nextGenTranscheckConfigId;

    /**
     * Null until set; the list given to the setter is stored and returned by reference, so later
     * changes made by the caller show through.
     */
    private List<String> _terminologyUrls;

    private String _reportNameWithExtension;

    private TranscheckRepositoriesHolder _repositoriesHolder;

    private Locale _sourceLocale;

    private Locale _targetLocale;

    /**
     * Defaults to false when never set.
     */
    private boolean _hideMtScore;

    private TranscheckConfigurationItem _transcheckItem;

    /**
     * Each entry pairs a parsed XliffDocument with its path and file name. The field is null until
     * setXliffFilesData is called.
     */
    private List<XliffFileData> _xliffFilesData;

    /**
     * Defaults to 0 when never set; nothing here checks that the value is positive.
     */
    private int _segmentBatchSize;

    public ProcessMonitor getMonitor() {
        return _monitor;
    }

    public String getProjectName() {
        return _projectName;
    }

    public String getReportFilePath() {
        return _reportFilePath;
    }

    public String getReportNameWithExtension() {
        return _reportNameWithExtension;
    }

    public TranscheckRepositoriesHolder getRepositoriesHolder() {
        return _repositoriesHolder;
    }

    public int getSegmentBatchSize() {
        return _segmentBatchSize;
    }

    public Locale getSourceLocale() {
        return _sourceLocale;
    }

    public Locale getTargetLocale() {
        return _targetLocale;
    }

    public TranscheckConfigurationItem getTranscheckItem() {
        return _transcheckItem;
    }

    public List<XliffFileData> getXliffFilesData() {
        return _xliffFilesData;
    }

    public boolean isHideMtScore() {
        return _hideMtScore;
    }

    public void setHideMtScore(final boolean hideMtScore) {
        _hideMtScore = hideMtScore;
    }

    public void setMonitor(final ProcessMonitor monitor) {
        _monitor = monitor;
    }

    public void setProjectName(final String projectName) {
        _projectName = projectName;
    }

    public void setReportFilePath(final String reportFilePath) {
        _reportFilePath = reportFilePath;
    }

    public void setReportNameWithExtension(final String reportNameWithExtension) {
        _reportNameWithExtension = reportNameWithExtension;
    }

    public void setRepositoriesHolder(final TranscheckRepositoriesHolder repositoriesHolder) {
        _repositoriesHolder = repositoriesHolder;
    }

    public void setSegmentBatchSize(final int segmentBatchSize) {
        _segmentBatchSize = segmentBatchSize;
    }

    public void setSourceLocale(final Locale sourceLocale) {
        _sourceLocale = sourceLocale;
    }

    public void setTargetLocale(final Locale targetLocale) {
        _targetLocale = targetLocale;
    }

    public void setTranscheckItem(final TranscheckConfigurationItem transcheckItem) {
        _transcheckItem = transcheckItem;
    }

    public void setXliffFilesData(final List<XliffFileData> xliffFilesData) {
        _xliffFilesData = xliffFilesData;
    }

    public int getNextGenTranscheckConfigId() {
        return _nextGenTranscheckConfigId;
    }

    /**
     * Accepts any int, including 0 or a negative value, without a check.
     */
    public void setNextGenTranscheckConfigId(final int nextGenTranscheckConfigId) {
        _nextGenTranscheckConfigId = nextGenTranscheckConfigId;
    }

    public List<String> getTerminologyUrls() {
        return _terminologyUrls;
    }

    public void setTerminologyUrls(final List<String> terminologyUrls) {
        _terminologyUrls = terminologyUrls;
    }
}
