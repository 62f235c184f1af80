/*
 * Parameter object for a progress action that removes terms from one blacklist: it carries the
 * blacklist id and an array of the selected terms, each wrapped in a nested holder that stores
 * only the term id as a string.
 */
package org.brarimex.editor.blacklistadmin.actions;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class RemoveBlacklistAdminTermParam extends AbstractProgressActionParameter {

	public static class SelectedBlacklistTerm {
		private String _termId;

		public String getTermId() {
			return _termId;
		}

		public void setTermId(String termId) {
			this._termId = termId;
		}
	}

	private String _blacklistId;

	/**
	 * The setter stores the caller's array as given, so its order and any duplicates are kept. It
	 * stays null until set.
	 */
	private SelectedBlacklistTerm[] _selectedBlacklistTerms;

	public String getBlacklistId() {
		return _blacklistId;
	}

	public SelectedBlacklistTerm[] getSelectedBlacklistTerms() {
		return _selectedBlacklistTerms;
	}

	public void setBlacklistId(String blacklistId) {
		this._blacklistId = blacklistId;
	}

	public void setSelectedBlacklistTerms(SelectedBlacklistTerm[] selectedBlacklistTerms) {
		this._selectedBlacklistTerms = selectedBlacklistTerms;
	}

}
