/*
 * Carries the fields of a TM import request. ImportTmAction reads and validates them.
 * ImportIntoNewTmSequencer rewrites several of them before re-running the import.
 */
package org.brarimex.editor.tm.desktop.actions;

import org.brarimex.editor.tm.actions.AbstractImportExportTmActionParameter;

public class ImportTmActionParameter extends AbstractImportExportTmActionParameter {

    /**
     * Path of the file to import; it must exist and have the extension of the import type.
     */
    private String _importPath;

    /**
     * Parsed by ETuImportOption.getType; the sequencer sets it to the string form of
     * UpdateOption.APPEND.
     */
    private String _importPolicy;

    /**
     * Parsed by ETmImportType.parse, whose result also gives the file extension that is allowed.
     */
    private String _importType;

    /**
     * Passed unchanged to the TM service's importTUs.
     */
    private boolean _clearBeforeImport;

    /**
     * When true, the action starts the new-TM sequence and skips the tmId, blProjectId and
     * importPolicy checks.
     */
    private boolean _importToNewTm;

    /**
     * Id of the target TM descriptor in the project configuration.
     */
    private String _tmId;

    @Deprecated
    private String _sourceLocale;

    @Deprecated
    private String _tmName;

    @Deprecated
    private String _tmPath;

    @Deprecated
    private boolean _readOnly;

    /**
     * When true, a read-only target TM is made writable for the import and set read-only again
     * afterwards.
     */
    private boolean _allowImportToReadonlyTm;

    public ImportTmActionParameter() {
        super();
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

    public String getSourceLocale() {
        return _sourceLocale;
    }

    public String getTmId() {
        return _tmId;
    }

    public String getTmName() {
        return _tmName;
    }

    public String getTmPath() {
        return _tmPath;
    }

    public boolean isAllowImportToReadonlyTm() {
        return _allowImportToReadonlyTm;
    }

    public boolean isClearBeforeImport() {
        return _clearBeforeImport;
    }

    public boolean isImportToNewTm() {
        return _importToNewTm;
    }

    public boolean isReadOnly() {
        return _readOnly;
    }

    public void setAllowImportToReadonlyTm(final boolean allowImportToReadonlyTm) {
        _allowImportToReadonlyTm = allowImportToReadonlyTm;
    }

    public void setClearBeforeImport(final boolean clearBeforeImport) {
        _clearBeforeImport = clearBeforeImport;
    }

    public void setImportPath(final String importPath) {
        _importPath = importPath;
    }

    public void setImportPolicy(final String importPolicy) {
        _importPolicy = importPolicy;
    }

    public void setImportToNewTm(final boolean importToNewTm) {
        _importToNewTm = importToNewTm;
    }

    public void setImportType(final String importType) {
        _importType = importType;
    }

    public void setReadOnly(final boolean readOnly) {
        _readOnly = readOnly;
    }

    public void setSourceLocale(final String sourceLocale) {
        _sourceLocale = sourceLocale;
    }

    public void setTmId(final String tmId) {
        _tmId = tmId;
    }

    public void setTmName(final String tmName) {
        _tmName = tmName;
    }

    public void setTmPath(final String tmPath) {
        _tmPath = tmPath;
    }

}
