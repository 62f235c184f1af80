/*
 * Carries one cell-update request; the controller saves the edited content, maps the integer
 * navigation and jump scope to enums, and may replay this object after an empty-content warning.
 */
package org.brarimex.editor.blacklistadmin.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

/**
 * Blacklist task parameter, handling field cell content update.
 */
public class UpdateBlacklistAdminParam extends AbstractWuiControllerParameter {

	/**
	 * Required: a null id makes the controller throw before any lookup.
	 */
	private String _blacklistId;

	/**
	 * Null or whitespace-only content counts as empty.
	 */
	private String _editedCellContent;

	private Long _jumpFilterOrdinal;

	/**
	 * Index into BlacklistAdminScope.sortedValues(), read only for a jump; values not below the
	 * scope count are rejected.
	 */
	private int _jumpScope;

	private int _navigation;

	/**
	 * Set true once the warning dialog's first key is pressed, so the replay skips the warning and
	 * refreshes the active cell.
	 */
	private boolean _repeatedCallAfterMessage;

	private String _termId;

	public String getBlacklistId() {
		return _blacklistId;
	}

	public String getEditedCellContent() {
		return _editedCellContent;
	}

	public Long getJumpFilterOrdinal() {
		return _jumpFilterOrdinal;
	}

	public int getJumpScope() {
		return _jumpScope;
	}

	/**
	 * Returns <b>int</b> representation of {@link BlacklistTermNavigation} enum,
	 * corresponding to the intended navigation after the current update.
	 * 
	 * @return - the int representation of the navigation direction.
	 */
	public int getNavigation() {
		return _navigation;
	}

	public String getTermId() {
		return _termId;
	}

	public boolean isRepeatedCallAfterMessage() {
		return _repeatedCallAfterMessage;
	}

	public void setBlacklistId(String blacklistId) {
		_blacklistId = blacklistId;
	}

	public void setEditedCellContent(String editedCellContent) {
		_editedCellContent = editedCellContent;
	}

	public void setJumpFilterOrdinal(Long jumpFilterOrdinal) {
		_jumpFilterOrdinal = jumpFilterOrdinal;
	}

	public void setJumpScope(int jumpScope) {
		_jumpScope = jumpScope;
	}

	public void setNavigation(int navigation) {
		_navigation = navigation;
	}

	public void setRepeatedCallAfterMessage(boolean repeatedCallAfterMessage) {
		_repeatedCallAfterMessage = repeatedCallAfterMessage;
	}

	public void setTermId(String termId) {
		_termId = termId;
	}
}
