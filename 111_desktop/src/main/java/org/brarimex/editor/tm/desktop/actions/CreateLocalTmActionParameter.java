/*
 * Mutable bean carrying a create-local-TM request from the dialog to CreateLocalTmAction, plus two
 * flags that the dialog preprocessors set between runs of the action so a repeated run skips
 * questions already answered.
 */
package org.brarimex.editor.tm.desktop.actions;

import org.brarimex.editor.tm.actions.AbstractTmActionParameter;

public class CreateLocalTmActionParameter extends AbstractTmActionParameter {

	/**
	 * Set when the user agrees to add a new primary TM while one already exists.
	 */
	private boolean _overwritePrimaryTm;

	/**
	 * Converted by TmPriorityProvider.convertToBooleanValue into the descriptor's primary flag.
	 */
	private String _priority;

	/**
	 * Set when the user confirms a TM folder other than the default memories directory.
	 */
	private boolean _proceed;

	private boolean _readOnly;

	private boolean _selected;

	private String _sourceLocale;

	private String _targetLocale;

	private String _tmName;

	/**
	 * Folder for the new TM; it is compared with the default memories directory and saved as the
	 * application's TM directory.
	 */
	private String _tmPath;

	public String getPriority() {
		return _priority;
	}

	public String getSourceLocale() {
		return _sourceLocale;
	}

	public String getTargetLocale() {
		return _targetLocale;
	}

	public String getTmName() {
		return _tmName;
	}

	public String getTmPath() {
		return _tmPath;
	}

	public boolean isOverwritePrimaryTm() {
		return _overwritePrimaryTm;
	}

	public boolean isProceed() {
		return _proceed;
	}

	public boolean isReadOnly() {
		return _readOnly;
	}

	public boolean isSelected() {
		return _selected;
	}

	public void setOverwritePrimaryTm(boolean overwritePrimaryTm) {
		_overwritePrimaryTm = overwritePrimaryTm;
	}

	public void setPriority(String priority) {
		_priority = priority;
	}

	public void setProceed(boolean proceed) {
		_proceed = proceed;
	}

	public void setReadOnly(boolean readOnly) {
		_readOnly = readOnly;
	}

	public void setSelected(boolean selected) {
		this._selected = selected;
	}

	public void setSourceLocale(String sourceLocale) {
		_sourceLocale = sourceLocale;
	}

	public void setTargetLocale(String targetLocale) {
		_targetLocale = targetLocale;
	}

	public void setTmName(String tmName) {
		_tmName = tmName;
	}

	public void setTmPath(String tmPath) {
		_tmPath = tmPath;
	}
}
