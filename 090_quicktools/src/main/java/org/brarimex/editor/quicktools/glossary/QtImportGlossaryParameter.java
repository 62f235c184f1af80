/*
 * Carries one glossary-import request, from the client to QtImportGlossaryAction, as a mutable
 * bean. QtImportIntoNewGlossarySequencer also rewrites it in place so that it can be resubmitted.
 * Each field starts as null or false until its setter is called.
 */
package org.brarimex.editor.quicktools.glossary;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class QtImportGlossaryParameter extends AbstractProgressActionParameter {

    /**
     * When true, the action clears a read-only glossary's flag only for the length of the import
     * and then sets it back.
     */
    private boolean _allowImportToReadonlyGlossary;

    private boolean _clearBeforeImport;

    private String  _dialogId;

    /**
     * When true, glossaryId and importPolicy may be empty, and longProcess hands the request to
     * the sequencer instead of importing.
     */
    private boolean _importIntoNewGlossary;

    private String  _importPath;

    /**
     * Converted with TermImportPolicy.getType during the import. The sequencer sets it to the
     * string form of UpdateOption.APPEND.
     */
    private String  _importPolicy;

    /**
     * Converted with GlossaryImportType.getType. The type's supported extensions decide which
     * files checkParameter accepts.
     */
    private String  _importType;

    private String _glossaryId;

    public String getDialogId() {
        return _dialogId;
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

    public String getGlossaryId() {
        return _glossaryId;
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

    public void setAllowImportToReadonlyGlossary(final boolean allowImportToReadonlyGlossary) {
        _allowImportToReadonlyGlossary = allowImportToReadonlyGlossary;
    }

    public void setClearBeforeImport(final boolean clearBeforeImport) {
        _clearBeforeImport = clearBeforeImport;
    }

    public void setDialogId(final String dialogId) {
        _dialogId = dialogId;
    }

    public void setImportIntoNewGlossary(final boolean importIntoNewGlossary) {
        _importIntoNewGlossary = importIntoNewGlossary;
    }

    public void setImportPath(final String importPath) {
        _importPath = importPath;
    }

    public void setImportPolicy(final String importPolicy) {
        _importPolicy = importPolicy;
    }

    public void setImportType(final String importType) {
        _importType = importType;
    }

    public void setGlossaryId(final String glossaryId) {
        _glossaryId = glossaryId;
    }
}
