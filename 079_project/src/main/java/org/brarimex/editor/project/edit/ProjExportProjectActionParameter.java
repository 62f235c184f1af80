/*
 * Carries an export request from the dialog to ProjExportProjectAction as a mutable bean with
 * plain getters and setters. The action reads it in checkParameter, createConfig and
 * exportFileLocationExists. OverwriteFilePreprocessor writes the overwrite flag into the same
 * instance after the user confirms.
 */
package org.brarimex.editor.project.edit;

import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;

public class ProjExportProjectActionParameter extends
        AbstractProjectActionParameter {

    /**
     * Id of the export dialog, which the action closes after a finished export.
     */
    private String _dialogId;
    private boolean _exportBlacklist;
    private boolean _exportRef;
    private boolean _exportSource;
    private boolean _exportTerm;
    private boolean _exportTm;
    private boolean _exportTxlf;
    /**
     * When true, the languages and the per-item flags below are ignored and every content type is
     * exported.
     */
    private boolean _exportWholeProject;
    /**
     * Index into ExportProjectNamingScheme.values(); checkParameter rejects values outside that
     * range.
     */
    private int _fileNameScheme;
    /**
     * Base file name. Language suffixes are appended to it, and forbidden characters are replaced
     * before the existence check.
     */
    private String _filePrefix;
    /**
     * Target locale strings passed to Locale.makeLocale; only read for a partial export.
     */
    private String[] _languages;
    /**
     * Export directory path; it must name an existing directory.
     */
    private String _location;
    /**
     * Starts false and is set true only by the YES answer in the overwrite dialog, which lets
     * longProcess skip the existence check.
     */
    private boolean _overwriteFile;

    public String getDialogId() {
        return _dialogId;
    }

    public int getFileNameScheme() {
        return _fileNameScheme;
    }

    public String getFilePrefix() {
        return _filePrefix;
    }

    public String[] getLanguages() {
        return _languages;
    }

    public String getLocation() {
        return _location;
    }

    public boolean isExportBlacklist() {
        return _exportBlacklist;
    }

    public boolean isExportRef() {
        return _exportRef;
    }

    public boolean isExportSource() {
        return _exportSource;
    }

    public boolean isExportTerm() {
        return _exportTerm;
    }

    public boolean isExportTm() {
        return _exportTm;
    }

    public boolean isExportTxlf() {
        return _exportTxlf;
    }

    public boolean isExportWholeProject() {
        return _exportWholeProject;
    }

    public boolean isOverwriteFile() {
        return _overwriteFile;
    }

    public void setDialogId(String dialogId) {
        this._dialogId = dialogId;
    }

    public void setExportBlacklist(boolean exportBlacklist) {
        this._exportBlacklist = exportBlacklist;
    }

    public void setExportRef(boolean exportRef) {
        this._exportRef = exportRef;
    }

    public void setExportSource(boolean exportSource) {
        this._exportSource = exportSource;
    }

    public void setExportTerm(boolean exportTerm) {
        this._exportTerm = exportTerm;
    }

    public void setExportTm(boolean exportTm) {
        this._exportTm = exportTm;
    }

    public void setExportTxlf(boolean exportTxlf) {
        this._exportTxlf = exportTxlf;
    }

    public void setExportWholeProject(boolean exportWholeProject) {
        this._exportWholeProject = exportWholeProject;
    }

    public void setFileNameScheme(int fileNameScheme) {
        this._fileNameScheme = fileNameScheme;
    }

    public void setFilePrefix(String filePrefix) {
        this._filePrefix = filePrefix;
    }

    public void setLanguages(String[] languages) {
        this._languages = languages;
    }

    public void setLocation(String location) {
        this._location = location;
    }

    public void setOverwriteFile(boolean overwriteFile) {
        this._overwriteFile = overwriteFile;
    }
}
