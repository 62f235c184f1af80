/*
 * Carries the export request as plain strings set through setters and read by
 * ExportGlossaryAction. Each value is parsed only there: blProjectId as a locale, exportType via
 * GlossaryExportType.getType, and terminologyAncestorType via ResourceAncestorsEnum.parse. The ML
 * project id comes from the superclass.
 */
package org.brarimex.editor.glossary.desktop.actions;

import org.brarimex.editor.glossary.actions.AbstractGlossaryActionParameter;

public class ExportGlossaryActionParameter extends AbstractGlossaryActionParameter {
    /**
     * Holds a locale code: checkParameter validates it with Locale.checkLocale, and longProcess
     * turns it into the target language.
     */
    private String _blProjectId;

    private String _dialogId;

    /**
     * Full path of the output file; its parent directory must already exist.
     */
    private String _exportPath;

    private String _exportType;

    private String _glossaryId;

    private String _terminologyAncestorType;

    public String getBlProjectId() {
        return _blProjectId;
    }

    public String getDialogId() {
        return _dialogId;
    }

    public String getExportPath() {
        return _exportPath;
    }

    public String getExportType() {
        return _exportType;
    }

    public String getGlossaryId() {
        return _glossaryId;
    }

    public String getTerminologyAncestorType() {
        return _terminologyAncestorType;
    }

    public void setBlProjectId(String blProjectId) {
        _blProjectId = blProjectId;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    public void setExportPath(String exportPath) {
        _exportPath = exportPath;
    }

    public void setExportType(String exportType) {
        _exportType = exportType;
    }

    public void setGlossaryId(String glossaryId) {
        _glossaryId = glossaryId;
    }

    public void setTerminologyAncestorType(String terminologyAncestorType) {
        _terminologyAncestorType = terminologyAncestorType;
    }
}
