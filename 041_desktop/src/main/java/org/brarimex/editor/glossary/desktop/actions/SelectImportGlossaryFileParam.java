/*
 * Dialog parameter holding the import type name, which the import action resolves through
 * GlossaryImportType.getType.
 */
package org.brarimex.editor.glossary.desktop.actions;

import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;

public class SelectImportGlossaryFileParam extends AbstractSingleFileDialogActionParam {

    /**
     * An empty value is rejected by the import action's checkParameter.
     */
    private String _importType;

    /**
     * @return the _importType
     */
    public String getImportType() {
        return _importType;
    }

    /**
     * @param importType
     *            the importType to set
     */
    public void setImportType(String importType) {
        _importType = importType;
    }
}
