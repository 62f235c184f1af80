/*
 * Dialog parameter naming the glossary export type, which is resolved by name through
 * GlossaryExportType.getType.
 */
package org.brarimex.editor.glossary.desktop.actions;

import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;

public class SelectExportGlossaryFileParam extends AbstractSingleFileDialogActionParam {

    private String _exportType;

    public String getExportType() {
        return _exportType;
    }

    public void setExportType(String exportType) {
        _exportType = exportType;
    }
}
