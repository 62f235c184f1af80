/*
 * Mutable holder of the bilingual import settings, with no validation of its own. longProcess and
 * its helpers copy the tracked-changes and merged-file flags into the import config. They check
 * the open-report flag after a successful import and use the TXLF location as the fallback search
 * root. The booleans start false and the location starts null until set.
 */
package org.brarimex.editor.quicktools.action;

public class QtBilingualImportOptions {

    private boolean _acceptTrackedChanges;
    private boolean _openReportAfterImport;
    private boolean _createMergedFile;
    private String _txlfFilesLocation;

    public String getTxlfFilesLocation() {
        return this._txlfFilesLocation;
    }

    public boolean isAcceptTrackedChanges() {
        return this._acceptTrackedChanges;
    }

    public boolean isCreateMergedFile() {
        return this._createMergedFile;
    }

    public boolean isOpenReportAfterImport() {
        return this._openReportAfterImport;
    }

    public void setAcceptTrackedChanges(final boolean acceptTrackedChanges) {
        this._acceptTrackedChanges = acceptTrackedChanges;
    }

    public void setCreateMergedFile(final boolean createMergedFile) {
        this._createMergedFile = createMergedFile;
    }

    public void setOpenReportAfterImport(final boolean openReportAfterImport) {
        this._openReportAfterImport = openReportAfterImport;
    }

    public void setTxlfFilesLocation(final String txlfFilesLocation) {
        this._txlfFilesLocation = txlfFilesLocation;
    }

}
