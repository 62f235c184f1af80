/*
 * Carries the export type name that SelectExportBlacklistFileAction requires and resolves into
 * save-dialog filters.
 */
package org.brarimex.editor.blacklist.desktop.actions;

import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;

public class SelectExportBlacklistFileParam extends
        AbstractSingleFileDialogActionParam {

    /**
     * Stays null until set, which the action rejects.
     */
    private String _exportType;

    public String getExportType() {
        return _exportType;
    }

    public void setExportType(String exportType) {
        _exportType = exportType;
    }
}
