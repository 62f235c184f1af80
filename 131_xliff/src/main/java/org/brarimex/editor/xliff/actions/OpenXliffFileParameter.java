/*
 * Mutable parameter bean for opening XLIFF files in an editor window. It carries the editor window
 * id, the grid items to open, the project id, whether to open them merged, the previously visible
 * segment ranges, the previous document id, and two flags about restoring unsaved XLIFF content
 * and showing a dialog. Each accessor reads or writes one field with no checks. Arrays are stored
 * and returned as the same references, with no copy made.
 */
package org.brarimex.editor.xliff.actions;

import org.brarimex.editor.project.services.model.GridItem;
import org.brarimex.editor.xliff.commons.actions.AbstractXliffActionParameter;

public class OpenXliffFileParameter extends AbstractXliffActionParameter {

    private String _editorWindowId;

    private GridItem[] _files;

    private String _mlProjectId;

    private boolean _openMerged;

    private VisibleSegmentsRangeParameter[] _previoslyVisibleSegmentsRange;

    private String _previousDocId;

    /**
     * Boxed, unlike the other two flags, so it stays null when never set; the primitive flags
     * default to false instead.
     */
    private Boolean _restoreNonSavedXliff;

    private boolean _showMandatoryCnRDialog;

    public String getEditorWindowId() {
        return _editorWindowId;
    }

    public GridItem[] getFiles() {
        return _files;
    }

    public String getMlProjectId() {
        return _mlProjectId;
    }

    public VisibleSegmentsRangeParameter[] getPrevioslyVisibleSegmentsRange() {
        return _previoslyVisibleSegmentsRange;
    }

    public String getPreviousDocId() {
        return _previousDocId;
    }

    public Boolean getRestoreNonSavedXliff() {
        return _restoreNonSavedXliff;
    }

    public boolean isOpenMerged() {
        return _openMerged;
    }

    public boolean isShowMandatoryCnRDialog() {
        return _showMandatoryCnRDialog;
    }

    public void setEditorWindowId(String editorWindowId) {
        _editorWindowId = editorWindowId;
    }

    public void setFiles(GridItem[] files) {
        _files = files;
    }

    public void setMlProjectId(String mlProjectId) {
        _mlProjectId = mlProjectId;
    }

    public void setOpenMerged(boolean openMerged) {
        _openMerged = openMerged;
    }

    public void setPrevioslyVisibleSegmentsRange(
            VisibleSegmentsRangeParameter[] previoslyVisibleSegmentsRange) {
        _previoslyVisibleSegmentsRange = previoslyVisibleSegmentsRange;
    }

    public void setPreviousDocId(String previousDocId) {
        _previousDocId = previousDocId;
    }

    public void setRestoreNonSavedXliff(Boolean restoreNonSavedXliff) {
        _restoreNonSavedXliff = restoreNonSavedXliff;
    }

    public void setShowMandatoryCnRDialog(boolean showMandatoryCnRDialog) {
        _showMandatoryCnRDialog = showMandatoryCnRDialog;
    }
}
