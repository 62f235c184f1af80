/*
 * Carries the fields of an import request to QtImportTmAction. It holds no logic of its own:
 * checkParameter and longProcess in that action decide which fields are required, depending on
 * whether the target is a new TM.
 */
package org.brarimex.editor.quicktools.tm;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class QtImportTmParameter extends AbstractProgressActionParameter {

	/**
	 * When true and the target descriptor is read-only, the action makes it writable just for this
	 * import.
	 */
	private boolean _allowImportToReadonlyTm;
	private boolean _clearBeforeImport;
	private String _dialogId;
	/**
	 * When true, the TM id and import policy are not required, and the import runs through the
	 * new-TM sequencer.
	 */
	private boolean _importIntoNewTm;
	private String _importPath;
	/**
	 * Mapped to an ETuImportOption by getType; checked only for existing TMs.
	 */
	private String _importPolicy;
	/**
	 * Parsed with ETmImportType.parse, and must match the file's extension.
	 */
	private String _importType;
	private String _tmId;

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

	public String getTmId() {
		return _tmId;
	}

	public boolean isAllowImportToReadonlyTm() {
		return _allowImportToReadonlyTm;
	}

	public boolean isClearBeforeImport() {
		return _clearBeforeImport;
	}

	public boolean isImportIntoNewTm() {
		return _importIntoNewTm;
	}

	public void setAllowImportToReadonlyTm(boolean allowImportToReadonlyTm) {
		_allowImportToReadonlyTm = allowImportToReadonlyTm;
	}

	public void setClearBeforeImport(boolean clearBeforeImport) {
		_clearBeforeImport = clearBeforeImport;
	}

	public void setDialogId(String dialogId) {
		_dialogId = dialogId;
	}

	public void setImportIntoNewTm(boolean importIntoNewTm) {
		_importIntoNewTm = importIntoNewTm;
	}

	public void setImportPath(String importPath) {
		_importPath = importPath;
	}

	public void setImportPolicy(String importPolicy) {
		_importPolicy = importPolicy;
	}

	public void setImportType(String importType) {
		_importType = importType;
	}

	public void setTmId(String tmId) {
		_tmId = tmId;
	}

}
