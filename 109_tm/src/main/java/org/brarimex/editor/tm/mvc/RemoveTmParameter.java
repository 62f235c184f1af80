/*
 * Carries a remove-TM request: the MlProject id, an array of target-locale and TM-id pairs naming
 * the TMs to remove, and a force flag. RemoveTmController's confirmation dialog sets that flag so
 * it does not ask again.
 */
package org.brarimex.editor.tm.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class RemoveTmParameter extends AbstractWuiControllerParameter {

	/**
	 * Names one TM within the project; checkParams requires both the locale and the id to be
	 * non-empty.
	 */
	public static class TmPath {

		private String _targetLocale;
		private String _tmId;

		public String getTargetLocale() {
			return _targetLocale;
		}

		public String getTmId() {
			return _tmId;
		}

		public void setTargetLocale(String targetLocale) {
			this._targetLocale = targetLocale;
		}

		public void setTmId(String tmId) {
			this._tmId = tmId;
		}
	}

	/**
	 * Set to true by the dialog preprocessor only when the user presses Yes.
	 */
	private boolean _forceDeleteTm;

	private String _mlProjectId;

	private TmPath[] _tmPathList;

	public String getMlProjectId() {
		return _mlProjectId;
	}

	public TmPath[] getTmPathList() {
		return _tmPathList;
	}

	public boolean isForceDeleteTm() {
		return _forceDeleteTm;
	}

	public void setForceDeleteTm(boolean forceDeleteTm) {
		this._forceDeleteTm = forceDeleteTm;
	}

	public void setMlProjectId(String mlProjectId) {
		this._mlProjectId = mlProjectId;
	}

	public void setTmPathList(TmPath[] tmPathList) {
		this._tmPathList = tmPathList;
	}
}
