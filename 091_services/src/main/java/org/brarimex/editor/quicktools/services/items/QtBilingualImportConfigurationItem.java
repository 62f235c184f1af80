/*
 * Keeps the bilingual import choices as three booleans plus a modified flag; each setter raises
 * the flag only when a value actually changes, and clearModified lowers it.
 */
package org.brarimex.editor.quicktools.services.items;

import org.brarimex.editor.project.services.QtApplicationConfigurationItem;

public class QtBilingualImportConfigurationItem implements QtApplicationConfigurationItem {

    private boolean _acceptTrackedChanges;
    private boolean _createMergedFile;
    private boolean _modified;
    /**
     * True through its initializer; the constructor does not set it.
     */
    private boolean _openReportAfterImport = true;

    public QtBilingualImportConfigurationItem() {
        _acceptTrackedChanges = true;
        _createMergedFile = true;
        // The fields above are assigned directly, not through setters, so the flag was never
        // raised; this call only makes the unmodified starting state explicit.
        setModified(false);
    }

    @Override
    public void clearModified() {
        setModified(false);
    }

    public boolean isAcceptTrackedChanges() {
        return _acceptTrackedChanges;
    }

    public boolean isCreateMergedFile() {
        return _createMergedFile;
    }

    @Override
    public boolean isModified() {
        return _modified;
    }

    public boolean isOpenReportAfterImport() {
        return _openReportAfterImport;
    }

    public void setAcceptTrackedChanges(boolean acceptTrackedChanges) {
        // Passing the current value is a no-op: setAcceptTrackedChanges(true) on a new item leaves
        // isModified() false.
        if (isAcceptTrackedChanges() != acceptTrackedChanges) {
            setModified(true);

            _acceptTrackedChanges = acceptTrackedChanges;
        }
    }

    public void setCreateMergedFile(boolean createMergedFile) {
        if (isCreateMergedFile() != createMergedFile) {
            setModified(true);

            _createMergedFile = createMergedFile;
        }
    }

    public void setModified(boolean modified) {
        _modified = modified;
    }

    public void setOpenReportAfterImport(boolean openReportAfterImport) {
        if (isOpenReportAfterImport() != openReportAfterImport) {
            setModified(true);

            _openReportAfterImport = openReportAfterImport;
        }
    }
}
