/*
 * Carries the import type name that SelectImportBlacklistFileAction requires to be non-empty and
 * maps to extension filters.
 */
package org.brarimex.editor.blacklist.desktop.actions;

import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;

public class SelectImportBlacklistFileParam extends
        AbstractSingleFileDialogActionParam {

    private String _importType;

    public String getImportType() {
        return _importType;
    }

    public void setImportType(String importType) {
        _importType = importType;
    }
}
