/*
 * Mutable set of flags choosing which resource checks a ProjectResourceValidator performs; each of
 * the seven booleans has a getter and a setter.
 */
package org.brarimex.editor.project.services.validation;

public class ProjectResourceValidatorConfiguration {
	private boolean _checkBlacklists;

	private boolean _checkGlossaries;

	/**
	 * Unlike the other flags, this one has no matching list in ProjectResourceValidationResult.
	 */
	private boolean _checkLastSavedDate;

	private boolean _checkReferenceFiles;

	private boolean _checkSourceFiles;

	private boolean _checkTms;

	private boolean _checkXliffs;

	/**
	 * Fields keep Java's default of false, so a new configuration enables no check until setters
	 * turn them on.
	 */
	public ProjectResourceValidatorConfiguration() {
	}

	public boolean isCheckBlacklists() {
		return _checkBlacklists;
	}

	public boolean isCheckGlossaries() {
		return _checkGlossaries;
	}

	public boolean isCheckLastSavedDate() {
		return _checkLastSavedDate;
	}

	public boolean isCheckReferenceFiles() {
		return _checkReferenceFiles;
	}

	public boolean isCheckSourceFiles() {
		return _checkSourceFiles;
	}

	public boolean isCheckTms() {
		return _checkTms;
	}

	public boolean isCheckXliffs() {
		return _checkXliffs;
	}

	/**
	 * Setters only store the value and no flag depends on another, so they can be called in any
	 * order.
	 */
	public void setCheckBlacklists(boolean checkBlacklists) {
		_checkBlacklists = checkBlacklists;
	}

	public void setCheckGlossaries(boolean checkGlossaries) {
		_checkGlossaries = checkGlossaries;
	}

	public void setCheckLastSavedDate(boolean checkLastSavedDate) {
		_checkLastSavedDate = checkLastSavedDate;
	}

	public void setCheckReferenceFiles(boolean checkReferenceFiles) {
		_checkReferenceFiles = checkReferenceFiles;
	}

	public void setCheckSourceFiles(boolean checkSourceFiles) {
		_checkSourceFiles = checkSourceFiles;
	}

	public void setCheckTms(boolean checkTms) {
		_checkTms = checkTms;
	}

	public void setCheckXliffs(boolean checkXliffs) {
		_checkXliffs = checkXliffs;
	}
}
