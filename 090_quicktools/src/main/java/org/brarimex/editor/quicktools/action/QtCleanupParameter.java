/*
 * Carries the inputs of a cleanup action: a mode string, the cleanup options, lists of file and TM
 * ids, a report location and a translated-files folder. It has plain accessors and does no
 * validation. The lists are stored by reference, not copied.
 */
package org.brarimex.editor.quicktools.action;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class QtCleanupParameter extends AbstractProgressActionParameter {

    private String _cleanUpMode;

    private QtCleanupOptions _cleanupOptions;

    private List<String> _fileIds;

    private String _reportLocation;

    private List<String> _tmIds;

    private String _translatedFilesDir;

    /**
     * The field is spelled _cleanUpMode, and setCleanupMode's argument is named cleanupType, but
     * the getter and setter pair on the same value.
     */
    public String getCleanupMode() {
        return _cleanUpMode;
    }

    public QtCleanupOptions getCleanupOptions() {
        return _cleanupOptions;
    }

    public List<String> getFileIds() {
        return _fileIds;
    }

    public String getReportLocation() {
        return _reportLocation;
    }

    public List<String> getTmIds() {
        return _tmIds;
    }

    public String getTranslatedFilesDir() {
        return _translatedFilesDir;
    }

    public void setCleanupMode(final String cleanupType) {
        this._cleanUpMode = cleanupType;
    }

    public void setCleanupOptions(final QtCleanupOptions options) {
        this._cleanupOptions = options;
    }

    public void setFileIds(final List<String> fileIds) {
        _fileIds = fileIds;
    }

    public void setReportLocation(final String reportLocation) {
        this._reportLocation = reportLocation;
    }

    public void setTmIds(final List<String> tmIds) {
        _tmIds = tmIds;
    }

    public void setTranslatedFilesDir(final String translatedFilesDir) {
        this._translatedFilesDir = translatedFilesDir;
    }

}
