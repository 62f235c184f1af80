/*
 * Holds the options of one glossary import, set through setters and read by ImportGlossaryAction
 * for validation and the import itself. When importToNewGlossary is true, the glossary id, BL
 * project id and import policy are not validated, and the action hands the parameter to the
 * new-glossary sequencer.
 */
package org.brarimex.editor.glossary.desktop.actions;

import org.brarimex.editor.glossary.actions.AbstractGlossaryActionParameter;

public class ImportGlossaryActionParameter extends AbstractGlossaryActionParameter {
    
    private boolean _allowImportToReadonlyGlossary;
    /**
     * Parsed as a locale; it both selects the BL project and serves as the target language when
     * the glossary descriptor is looked up.
     */
    private String _blProjectId;
    private boolean _clearBeforeImport;
    private String _dialogId;
    private String _glossaryId;
    private String _importPath;
    /**
     * Converted by TermImportPolicy.getType; it must be non-empty unless importing into a new
     * glossary.
     */
    private String _importPolicy;
    private boolean _importToNewGlossary;
    /**
     * Converted by GlossaryImportType.getType, whose supported extensions the import path must
     * match.
     */
    private String _importType;
    /**
     * Parsed by ResourceAncestorsEnum.parse; PROJECT and QUICKTOOLS decide where the descriptor is
     * looked up and whether the read-only revert is saved.
     */
    private String _terminologyAncestorType;

    public String getBlProjectId() {
        return _blProjectId;
    }

    public String getDialogId() {
        return _dialogId;
    }

    public String getGlossaryId() {
        return _glossaryId;
    }

    public String getImportPath() {
        return _importPath;
    }

    public String getImportPolicy() {
        return _importPolicy;
    }

    public String getImportType() {
        return _importType;
    }

    public String getTerminologyAncestorType() {
        return _terminologyAncestorType;
    }

    public boolean isAllowImportToReadonlyGlossary() {
        return _allowImportToReadonlyGlossary;
    }

    public boolean isClearBeforeImport() {
        return _clearBeforeImport;
    }

    public boolean isImportToNewGlossary() {
        return _importToNewGlossary;
    }

    public void setAllowImportToReadonlyGlossary(boolean allowImportToReadonlyGlossary) {
        _allowImportToReadonlyGlossary = allowImportToReadonlyGlossary;
    }

    public void setBlProjectId(String blProjectId) {
        _blProjectId = blProjectId;
    }

    public void setClearBeforeImport(boolean clearBeforeImport) {
        _clearBeforeImport = clearBeforeImport;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    public void setGlossaryId(String glossaryId) {
        _glossaryId = glossaryId;
    }

    public void setImportPath(String importPath) {
        _importPath = importPath;
    }

    public void setImportPolicy(String importPolicy) {
        _importPolicy = importPolicy;
    }

    public void setImportToNewGlossary(boolean importToNewGlossary) {
        _importToNewGlossary = importToNewGlossary;
    }

    public void setImportType(String importType) {
        _importType = importType;
    }

    public void setTerminologyAncestorType(String terminologyAncestorType) {
        _terminologyAncestorType = terminologyAncestorType;
    }
}
