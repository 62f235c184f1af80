/*
 * Mutable request bean for the glossary import action, filled field by field through setters.
 * Which fields matter depends on `importIntoNewGlossary`. An existing-glossary import needs the
 * glossary id, path, type and policy. A new-glossary import also carries the project locales and
 * the already added glossary ids, which go to the creation dialog.
 * `PcImportIntoNewGlossarySequencer` keeps this same instance and rewrites several fields to
 * re-run the action against the glossary it created.
 */
package org.brarimex.editor.project.desktop.creation.glossary.imports;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcImportGlossaryParameter extends AbstractProgressActionParameter {

    /**
     * When true, the action temporarily makes a read-only target glossary writable for the import.
     * The sequencer sets it for the glossary it created.
     */
    private boolean _allowImportToReadonlyGlossary;

    /**
     * Only forwarded to the new-glossary dialog data under `alreadyAddedGlossaryIds`.
     */
    private List<String> _alreadyAddedGlossaryIds;

    /**
     * Passed as the clear flag to `GlossaryService.importGlossary`.
     */
    private boolean _clearBeforeImport;

    /**
     * Identifies the import dialog, which is closed after a direct import or when the new-glossary
     * sequence starts.
     */
    private String _dialogId;

    /**
     * Required unless importing into a new glossary. The sequencer fills it with the id of the
     * glossary it created.
     */
    private String _glossaryId;

    /**
     * Selects the sequencer path in `longProcess`. The sequencer resets it to false before
     * re-running the action.
     */
    private boolean _importIntoNewGlossary;

    /**
     * Must be non-empty, have an extension supported by the import type, and name an existing file
     * inside an existing directory.
     */
    private String _importPath;

    /**
     * Resolved through `TermImportPolicy.getType`. The sequencer sets it to the `APPEND` value.
     */
    private String _importPolicy;

    /**
     * Resolved through `GlossaryImportType.getType`. A string that resolves to null is rejected.
     */
    private String _importType;

    /**
     * The source locale and target locales are only forwarded to the new-glossary dialog data.
     */
    private String _projectSourceLocale;

    private List<String> _projectTargetLocales;

    public List<String> getAlreadyAddedGlossaryIds() {
        return _alreadyAddedGlossaryIds;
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

    public String getProjectSourceLocale() {
        return _projectSourceLocale;
    }

    public List<String> getProjectTargetLocales() {
        return _projectTargetLocales;
    }

    public boolean isAllowImportToReadonlyGlossary() {
        return _allowImportToReadonlyGlossary;
    }

    public boolean isClearBeforeImport() {
        return _clearBeforeImport;
    }

    public boolean isImportIntoNewGlossary() {
        return _importIntoNewGlossary;
    }

    public void setAllowImportToReadonlyGlossary(boolean allowImportToReadonlyGlossary) {
        _allowImportToReadonlyGlossary = allowImportToReadonlyGlossary;
    }

    public void setAlreadyAddedGlossaryIds(List<String> alreadyAddedGlossaryIds) {
        _alreadyAddedGlossaryIds = alreadyAddedGlossaryIds;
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

    public void setImportIntoNewGlossary(boolean importIntoNewGlossary) {
        _importIntoNewGlossary = importIntoNewGlossary;
    }

    public void setImportPath(String importPath) {
        _importPath = importPath;
    }

    public void setImportPolicy(String value) {
        _importPolicy = value;
    }

    public void setImportType(String importType) {
        _importType = importType;
    }

    public void setProjectSourceLocale(String projectSourceLocale) {
        this._projectSourceLocale = projectSourceLocale;
    }

    public void setProjectTargetLocales(List<String> projectTargetLocales) {
        this._projectTargetLocales = projectTargetLocales;
    }
}
